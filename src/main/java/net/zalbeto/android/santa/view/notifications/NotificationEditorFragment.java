/*
 * Lets the user write a notification message and pick its passengers, then submits it through the
 * activity-scoped notifications view model, either creating a new notification or changing the
 * message of one passed in through args. When arguments carry an existing notification,
 * onViewCreated fills the text field, shows that notification's passenger names on the
 * add-passenger button and hides the button, so only the message can change. Passengers are chosen
 * in PassengerMultichoiceSearchFragment, and the choice comes back through onActivityResult into
 * mPassengers, which the send handler reads. On success the host activity is finished with
 * RESULT_OK. On failure, any API error message is shown in an alert.
 */
package net.zalbeto.android.santa.view.notifications;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import net.zalbeto.android.santa.R;
import net.zalbeto.android.santa.guide.model.Notification;
import net.zalbeto.android.santa.model.Passenger;
import net.zalbeto.android.santa.view.GeneralActivity;
import net.zalbeto.android.santa.view.helpers.FormatHelper;
import net.zalbeto.android.santa.view.helpers.SnackbarHelper;
import net.zalbeto.android.santa.view.passenger.PassengerMultichoiceSearchFragment;
import net.zalbeto.android.utils.AlertHelper;
import net.zalbeto.android.utils.Model;

public class NotificationEditorFragment extends Fragment {

    /**
     * Request code that ties the passenger picker's result back to onActivityResult; only results
     * with this code replace mPassengers.
     */
    private static final int REQUEST_CODE_ADD_PASSENGER = 0;

    @BindView(R.id.button_send)
    Button           button_send;
    @BindView(R.id.button_add_passenger)
    Button           button_add_passenger;
    @BindView(R.id.edit_notification)
    EditText         edit_notification;
    @BindView(net.zalbeto.android.santa.guide.R.id.toolbar)
    Toolbar          toolbar;

    /**
     * Recipients, set from the edited notification or from the picker result and handed back to
     * the picker under "paxes". Until one of those sets it, it stays null, which the send handler
     * rejects just like an empty list.
     */
    private List<Passenger> mPassengers;
    /**
     * Read once from the fragment arguments in onViewCreated. The edit branch writes the new
     * message into this object before sending it.
     */
    private Notification    mNotification;

    /**
     * Builds the arguments for edit mode by storing the notification as a Serializable under
     * "notification", the same key getArgumentNotification reads back. A fragment started without
     * these arguments opens empty for a new notification.
     */
    public static Bundle args(Notification notification) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("notification", notification);
        return bundle;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment adds the returned view to container itself.
        return inflater.inflate(R.layout.fragment_notification_editor,
                                container,
                                false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        // Makes the window resize rather than pan when the soft keyboard opens, so the layout
        // shrinks to fit above it.
        if (getActivity() != null)
            getActivity().getWindow()
                         .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });
        // In edit mode the form is pre-filled from the notification, and the passengers are fixed
        // because the add button is hidden below.
        mNotification = getArgumentNotification();
        if (mNotification != null) {
            if (!TextUtils.isEmpty(mNotification.getMessage())) {
                edit_notification.setText(mNotification.getMessage());
                // Places the cursor after the last character: a 12-character message gets
                // selection 12, so typing continues at the end.
                edit_notification.setSelection(mNotification.getMessage()
                                                            .length());
            }
            mPassengers = mNotification.getPassengers();
            setPassengersNames(mPassengers);
            // Only relabels the button; the click handler chooses create or edit by mNotification,
            // not by this text.
            button_send.setText(R.string.edit);
            button_add_passenger.setVisibility(View.GONE);
        }

        // The send handler is installed only when the host activity can build view models, so
        // otherwise tapping send does nothing. The view model is fetched with the activity as
        // scope and factory, so fragments in the same activity share one instance.
        if (getActivity() != null && getActivity() instanceof ViewModelProvider.Factory) {

            ViewModelProvider.Factory factory = (ViewModelProvider.Factory) getActivity();
            NotificationsFragment.ViewModel viewModel =
            ViewModelProviders.of(getActivity(), factory)
                              .get(NotificationsFragment.ViewModel.class);

            button_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null mNotification means create mode. It stays null while a new
                    // notification is sent, so after a failed send the next tap sends it anew.
                    if (mNotification == null) {
                        // Disabled at once so repeated taps can't start a second request. Every
                        // path below enables it again, either when validation fails or when the
                        // result arrives.
                        button_send.setEnabled(false);
                        // Checks run in order: passengers first, then a non-empty message. Each
                        // failure shows a snackbar and sends nothing.
                        if ((mPassengers != null) && (mPassengers.size() > 0)) {
                            String message = edit_notification.getText()
                                                              .toString();
                            if (!TextUtils.isEmpty(message)) {
                                // The new notification carries the current time formatted by
                                // FormatHelper, the typed message and the chosen passengers; the
                                // other constructor arguments are null.
                                String date = FormatHelper.formatForServer(new Date());
                                Notification notification =
                                new Notification(null, date, null, message, mPassengers);

                                // The dialog covers the screen until the observer below dismisses
                                // it on the result.
                                final ProgressDialog progressDialog =
                                ProgressDialog.show(getContext(),
                                                    null,
                                                    getString(R.string.wait));
                                // Observed with the view lifecycle owner, so the callback stops
                                // being delivered once this fragment's view is destroyed.
                                viewModel.onSendNotification(notification)
                                         .observe(getViewLifecycleOwner(),
                                                  new Observer<Model<Void>>() {
                                                      @Override
                                                      public void onChanged(Model<Void> model) {
                                                          button_send.setEnabled(true);
                                                          progressDialog.dismiss();
                                                          if (Model.isSuccess(model)) {
                                                              if (getActivity() != null) {
                                                                  // RESULT_OK is what NotificationsFragment, which
                                                                  // opens this editor, checks before reloading its
                                                                  // data.
                                                                  getActivity().setResult(Activity.RESULT_OK);
                                                                  getActivity().finish();
                                                              }
                                                          } else {
                                                              // A failure without apiError only re-enables the
                                                              // button and shows nothing.
                                                              if (model.apiError != null) {
                                                                  AlertHelper.with(
                                                                  getContext())
                                                                             .show(model.apiError.getDisplayMessage());
                                                              }
                                                          }
                                                      }
                                                  });
                            } else {
                                button_send.setEnabled(true);
                                SnackbarHelper.showShort(getView(),
                                                         getString(R.string.input_message));
                            }
                        } else {
                            button_send.setEnabled(true);
                            SnackbarHelper.showShort(getView(),
                                                     getString(R.string.choose_passengers_to_receive_notification));
                        }
                    } else {
                        // Editing needs a server id. A notification without one gets no else
                        // branch, so the tap does nothing.
                        if (mNotification.getId() != null) {
                            button_send.setEnabled(false);
                            String message = edit_notification.getText()
                                                              .toString();
                            if (!TextUtils.isEmpty(message)) {
                                // The message is written into mNotification before the request, so
                                // it stays changed even if the edit fails, and the next tap
                                // resends it.
                                mNotification.setMessage(message);

                                final ProgressDialog progressDialog =
                                ProgressDialog.show(getContext(),
                                                    null,
                                                    getString(R.string.wait));
                                viewModel.onEditNotification(mNotification)
                                         .observe(getViewLifecycleOwner(),
                                                  new Observer<Model<Void>>() {
                                                      @Override
                                                      public void onChanged(Model<Void> model) {
                                                          button_send.setEnabled(true);
                                                          progressDialog.dismiss();
                                                          if (Model.isSuccess(model)) {
                                                              if (getActivity() != null) {
                                                                  getActivity().setResult(Activity.RESULT_OK);
                                                                  getActivity().finish();
                                                              }
                                                          } else {
                                                              if (model.apiError != null) {
                                                                  AlertHelper.with(
                                                                  getContext())
                                                                             .show(model.apiError.getDisplayMessage());
                                                              }
                                                          }
                                                      }
                                                  });
                            } else {
                                button_send.setEnabled(true);
                                SnackbarHelper.showShort(getView(),
                                                         getString(R.string.input_message));
                            }
                        }
                    }
                }
            });
        }

        // Starts PassengerMultichoiceSearchFragment through GeneralActivity for a result with
        // REQUEST_CODE_ADD_PASSENGER, passing the current list under "paxes". A null list passes
        // through the cast unchanged.
        button_add_passenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putSerializable("paxes", (Serializable) mPassengers);
                GeneralActivity.startForResult(getFragment(),
                                               PassengerMultichoiceSearchFragment.class,
                                               args,
                                               REQUEST_CODE_ADD_PASSENGER);
            }
        });
    }

    /**
     * Returns null unless the arguments exist and contain the "notification" key; that null is
     * what puts the fragment in create mode.
     */
    private Notification getArgumentNotification() {
        if ((getArguments() != null) && (getArguments().containsKey("notification"))) {
            return (Notification) getArguments().getSerializable("notification");
        } else
            return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ADD_PASSENGER) {
            if (resultCode == Activity.RESULT_OK) {
                // A cancelled pick leaves the old selection untouched. An OK result replaces it
                // entirely and refreshes the button label.
                mPassengers = PassengerMultichoiceSearchFragment.result(data);
                setPassengersNames(mPassengers);
            }
        }
    }

    /**
     * Shows the chosen names on the add-passenger button, joined with ", ": names A and B give "A,
     * B". A null or empty list restores the default add_passenger label.
     */
    private void setPassengersNames(List<Passenger> passengers) {
        if (passengers != null && passengers.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (Passenger passenger : passengers) {
                // The separator goes before every name except the first, which is detected by the
                // builder still being empty.
                if (!builder.toString()
                            .isEmpty())
                    builder.append(", ");
                builder.append(passenger.getName());
            }
            button_add_passenger.setText(builder.toString());
        } else
            button_add_passenger.setText(R.string.add_passenger);

    }

    /**
     * Gives the anonymous click listener a reference to this fragment, since this inside the
     * listener means the listener itself.
     */
    private Fragment getFragment() {
        return this;
    }
}
