/*
 * Shows a list of appointments and, after one is tapped, that appointment's notifications, by
 * swapping adapters on one RecyclerView. Appointments come from getMessagesByAppointment on the
 * activity-scoped ViewModel. Tapping a row calls translateMessages, and the onMessagesTranslated
 * observer then replaces the list with a NotificationsAdapter and shows the add button. A back
 * press while notifications are on screen returns to the appointment list. Both add buttons open
 * NotificationEditorFragment for a result, and a RESULT_OK from it triggers reload.
 */
package net.zalbeto.android.santa.view.notifications;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import net.zalbeto.android.santa.R;
import net.zalbeto.android.santa.guide.model.Notification;
import net.zalbeto.android.santa.model.Appointment;
import net.zalbeto.android.santa.view.GeneralActivity;
import net.zalbeto.android.utils.AlertHelper;
import net.zalbeto.android.utils.Model;
import net.zalbeto.android.utils.OnClickListener;

/**
 * Responsável pelo exibição das notificações enviadas para um determinado procedimento.
 */
public class NotificationsFragment extends Fragment
implements GeneralActivity.OnBackPressedListener {


  /**
   * Request code for the editor; onActivityResult calls reload only for this code together with
   * RESULT_OK.
   */
  private static final int REQUEST_MESSAGE_EDITOR = 101;
  @BindView(net.zalbeto.android.santa.guide.R.id.image_button_add_notification)
  ImageButton       imageButtonAddNotification;
  @BindView(R.id.view_empty)
  View              viewEmpty;
  @BindView(net.zalbeto.android.santa.guide.R.id.progress_bar)
  ProgressBar       progressBar;
  @BindView(net.zalbeto.android.santa.guide.R.id.toolbar)
  Toolbar           toolbar;
  @BindView(net.zalbeto.android.santa.guide.R.id.recycler_view)
  RecyclerView      recyclerView;
  @BindView(R.id.button_add_notification)
  Button buttonAddNotification;
  /**
   * Obtained from the activity in onViewCreated. It stays null when the activity isn't a
   * ViewModelProvider.Factory, in which case nothing loads.
   */
  private ViewModel         mViewModel;
  /**
   * Last non-empty appointment list received, kept so onBackPressed can rebuild the appointment
   * adapter.
   */
  private List<Appointment> mAppointments;
  /**
   * Appointment whose notifications were last requested, set on each row tap and matched by id
   * against fresh appointment data.
   */
  private Appointment       mClickedAppointment;

  /**
   * Classe abstrata referente ao ViewModel da tela.
   */
  public abstract static class ViewModel extends androidx.lifecycle.ViewModel {
    //region MESSAGES
    // Carrega os serviços relacionados a um procedimento.
    public abstract LiveData<Model<List<Appointment>>> getMessagesByAppointment();

    // Obtem todas as mensagens salvas.
    public abstract LiveData<Model<List<Notification>>> getNotifications();

    //Traduz as mensagens do procedimento informado.
    public abstract void translateMessages(Appointment appointment);

    //Seta um listener chamado quando a tradução for concluída.
    public abstract LiveData<List<Notification>> onMessagesTranslated();

    /**
     * Each operation returns a LiveData that the caller observes for a Model result, tested with
     * Model.isSuccess.
     */
    public abstract LiveData<Model<Void>> onRemove(Notification notification);
    //endregion MESSAGES

    public abstract LiveData<Model<Void>> onSendNotification(Notification notification);

    /**
     * Called by NotificationEditorFragment for a notification that has an id, with the new message
     * already set on it.
     */
    public abstract LiveData<Model<Void>> onEditNotification(Notification notification);

    /**
     * Observed after the editor returns RESULT_OK. This fragment only uses the result to dismiss
     * its progress dialog.
     */
    public abstract LiveData<Model<Void>> reload();
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_notifications, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view,
                        savedInstanceState);

    ButterKnife.bind(this,
                     view);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (getActivity() != null) getActivity().onBackPressed();
      }
    });
    // Starting state: only the spinner shows until the first appointment result arrives. The add
    // image button stays hidden until a notification list is shown.
    progressBar.setVisibility(View.VISIBLE);
    viewEmpty.setVisibility(View.GONE);
    imageButtonAddNotification.setVisibility(View.GONE);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

    // Without a factory activity no view model is obtained, so the spinner is never hidden and no
    // list appears.
    if (getActivity() != null && getActivity() instanceof ViewModelProvider.Factory) {
      ViewModelProvider.Factory factory = (ViewModelProvider.Factory) getActivity();
      mViewModel = ViewModelProviders.of(getActivity(), factory)
                                     .get(ViewModel.class);
      mViewModel.getMessagesByAppointment()
                .observe(getViewLifecycleOwner(), new Observer<Model<List<Appointment>>>() {
                  @Override
                  public void onChanged(Model<List<Appointment>> model) {
                    // Hidden on every emission, whether success, loading or failure.
                    progressBar.setVisibility(View.GONE);
                    if (Model.isSuccess(model)) {
                      if (model.data != null && model.data.size() > 0) {

                        // A NotificationsAdapter in place means one appointment's notifications
                        // are on screen. The fresh data is then used to request that same
                        // appointment's notifications again, found by getId, instead of going back
                        // to the appointment list.
                        if (recyclerView.getAdapter() instanceof NotificationsAdapter) {
                          for (Appointment appointment : model.data) {
                            if (appointment.getId() == mClickedAppointment.getId()) {
                              mViewModel.translateMessages(appointment);
                              break;
                            }
                          }
                        } else {
                          // First data, or data arriving while the appointment list is shown:
                          // build the appointment list. Tapping a row stores that appointment and
                          // requests its notifications.
                          recyclerView.setAdapter(new AppointmentsAdapter(model.data,
                                                                          new View.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(View v) {
                                                                              if (v.getTag() instanceof Appointment) {
                                                                                mClickedAppointment =
                                                                                    (Appointment) v.getTag();
                                                                                mViewModel.translateMessages(mClickedAppointment);
                                                                              }
                                                                            }
                                                                          }));
                        }
                        // Kept in both branches so back navigation rebuilds from the latest list.
                        mAppointments = model.data;
                        viewEmpty.setVisibility(View.GONE);
                      } else{
                        // A null or empty list shows the empty view and leaves mAppointments as it
                        // was.
                        viewEmpty.setVisibility(View.VISIBLE);
                        imageButtonAddNotification.setVisibility(View.GONE);
                      }
                    } else if (!Model.isLoading(model)) {
                      // Only a failed load alerts, not a reload under way. The model itself may
                      // be null here, so both it and apiError are checked.
                      if (model != null && model.apiError != null) {
                        AlertHelper.with(getContext())
                                   .show(model.apiError.getDisplayMessage());
                      } else {
                        // No apiError to show, so the generic error_notifications text is used.
                        AlertHelper.with(getContext())
                                   .show(getString(R.string.error_notifications));
                      }
                    }
                  }
                });
      mViewModel.onMessagesTranslated()
                .observe(getViewLifecycleOwner(), new Observer<List<Notification>>() {
                  @Override
                  public void onChanged(List<Notification> notifications) {

                    // Each translation result replaces the adapter wholesale, so switching
                    // appointments never mixes rows. A zero-size list also shows the empty view.
                    recyclerView.setAdapter(new NotificationsAdapter(notifications, null, null));
                    imageButtonAddNotification.setVisibility(View.VISIBLE);
                    if(notifications.size()== 0)
                        viewEmpty.setVisibility(View.VISIBLE);
                  }
                });
    }

    // One listener is shared by the image button and the regular button. It opens the editor with
    // no arguments, which means create mode.
    View.OnClickListener onClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        GeneralActivity.startForResult(getFragment(),
                                       NotificationEditorFragment.class,
                                       REQUEST_MESSAGE_EDITOR);
      }
    };
    imageButtonAddNotification.setOnClickListener(onClickListener);
    buttonAddNotification.setOnClickListener(onClickListener);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_MESSAGE_EDITOR && resultCode == Activity.RESULT_OK) {
      // The dialog covers the reload and is dismissed on any emission, without checking the
      // result. It is observed with the fragment itself as lifecycle owner.
      final ProgressDialog progressDialog = ProgressDialog.show(getContext(),
                                                                null,
                                                                getString(R.string.wait));
      mViewModel.reload()
                .observe(this, new Observer<Model<Void>>() {
                         @Override
                         public void onChanged(Model<Void> model) {
                           progressDialog.dismiss();
                         }
                       });
    }

  }

  @Override
  public boolean onBackPressed() {
    // Returns true only when it moved back from notifications to appointments. Otherwise it
    // returns false and leaves the back press unhandled.
    if (recyclerView.getAdapter() instanceof NotificationsAdapter) {
      // Rebuilds the appointment list from mAppointments, with the same tap behaviour as on first
      // load, and hides the add button and the empty view.
      recyclerView.setAdapter(new AppointmentsAdapter(mAppointments,
                                                      new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                          if (v.getTag() instanceof Appointment) {
                                                            Appointment appointment =
                                                                (Appointment) v.getTag();
                                                            mClickedAppointment = appointment;
                                                            mViewModel.translateMessages(appointment);
                                                          }
                                                        }
                                                      }));
      imageButtonAddNotification.setVisibility(View.GONE);
      viewEmpty.setVisibility(View.GONE);
      return true;
    }
    return false;
  }

  /**
   * position must be the row's index when removal started. notifyItemRemoved is called on any
   * result, success or failure.
   */
  private void removeNotification(final Notification notification, final int position) {
    // The spinner shows for the duration of the call and is hidden again on the result.
    progressBar.setVisibility(View.VISIBLE);
    mViewModel.onRemove(notification)
              .observe(this, new Observer<Model<Void>>() {
                       @Override
                       public void onChanged(Model<Void> model) {
                         progressBar.setVisibility(View.GONE);
                         recyclerView.getAdapter()
                                     .notifyItemRemoved(position);
                       }
                     });
  }

  /**
   * Lets the anonymous listener pass this fragment to GeneralActivity.startForResult.
   */
  private Fragment getFragment() {
    return this;
  }

  /**
   * Shows one row per notification. A null list counts as zero rows.
   */
  public static class NotificationsAdapter
  extends RecyclerView.Adapter<NotificationsAdapter.NotificationViewHolder> {

    private OnClickListener<Notification> onEditClickListener;
    private OnClickListener<Notification> onRemoveClickListener;
    private List<Notification> notificationList;

    public NotificationsAdapter(List<Notification> notificationList,
                                OnClickListener<Notification> onEditClickListener,
                                OnClickListener<Notification> onRemoveClickListener) {
      this.onEditClickListener = onEditClickListener;
      this.onRemoveClickListener = onRemoveClickListener;
      this.notificationList = notificationList;
    }


    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return NotificationViewHolder.instance(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
      Notification notification = notificationList.get(position);
      // The title is the first passenger's name, so each notification needs at least one
      // passenger; an empty passenger list throws here.
      holder.text_title.setText(notification.getPassengers()
                                            .get(0)
                                            .getName());
      holder.text_notification.setText(notification.getMessage());
      // text_status is not bound to any view
      if (holder.text_status != null)
        holder.text_status.setText(notification.getStatus());
    }

    @Override
    public int getItemCount() {
      return (notificationList != null) ? notificationList.size() : 0;
    }

    public static class NotificationViewHolder extends RecyclerView.ViewHolder {

      @BindView(net.zalbeto.android.santa.guide.R.id.text_title)
      TextView text_title;
      @BindView(net.zalbeto.android.santa.guide.R.id.text_notification)
      TextView text_notification;
      TextView text_status;

      public NotificationViewHolder(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
      }

      /**
       * Inflates the row using parent for layout parameters but without attaching it; RecyclerView
       * attaches it itself.
       */
      public static NotificationViewHolder instance(ViewGroup parent) {
        View view =
            LayoutInflater.from(parent.getContext())
                          .inflate(R.layout.listitem_notification, parent, false);
        return new NotificationViewHolder(view);
      }
    }
  }

  /**
   * Declared as an inner, non-static class so that binding can call the fragment's getString.
   */
  public class AppointmentsAdapter
  extends RecyclerView.Adapter<AppointmentsAdapter.AppointmentViewHolder> {

    private final List<Appointment>   appointments;
    private final View.OnClickListener onClickListener;

    public AppointmentsAdapter(List<Appointment> appointments,
                               View.OnClickListener onClickListener) {
      this.appointments = appointments;
      this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public AppointmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.listitem_appointment, parent, false);
      return new AppointmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppointmentViewHolder holder, int position) {
      Appointment appointment = appointments.get(position);
      // The tag carries the appointment to the shared click listener, which reads it back with
      // getTag and an instanceof check.
      holder.itemView.setTag(appointment);
      holder.itemView.setOnClickListener(onClickListener);

      holder.text_service_name.setText(R.string.appointment);
      // The row text is the appointment_d string filled with getFk_codItemEscala().
      holder.text_appointment.setText(getString(R.string.appointment_d, appointment.getFk_codItemEscala()));
      // Message counts are not shown.
      holder.text_messages.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() { return appointments.size(); }

    public class AppointmentViewHolder extends RecyclerView.ViewHolder {

      TextView text_service_name;
      TextView text_messages;
      TextView text_appointment;

      /**
       * Looks views up directly by id, taking two ids from the app's R and text_appointment from
       * the guide module's R.
       */
      public AppointmentViewHolder(@NonNull View view) {
        super(view);
        text_service_name = view.findViewById(R.id.text_service_name);
        text_messages = view.findViewById(R.id.text_messages);
        text_appointment = view.findViewById(net.zalbeto.android.santa.guide.R.id.text_appointment);
      }
    }
  }
}
