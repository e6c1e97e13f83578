/*
 * Keeps a static list of guide announcements as Notification models and lets the guide send, edit
 * and delete them. After each emission of a write, the mapped result calls loadNotifications,
 * which swaps the mediator's announcements source so the shared list is fetched again.
 * getNotifications builds the mediator on first use. translateMessages filters that list down to
 * one appointment's passengers and publishes the result through onMessagesTranslated.
 * getMessagesByAppointment and reload read the appointments repository instead.
 */
package net.zalbeto.android.santa.guide.viewmodel;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import net.zalbeto.android.santa.guide.model.Notification;
import net.zalbeto.android.santa.model.Appointment;
import net.zalbeto.android.santa.model.AppointmentWrapper;
import net.zalbeto.android.santa.model.Event;
import net.zalbeto.android.santa.model.Passenger;
import net.zalbeto.android.santa.model.Pax;
import net.zalbeto.android.santa.repository.AnnouncementsRepository;
import net.zalbeto.android.santa.repository.AppointmentsRepository;
import net.zalbeto.android.santa.repository.request.AnnouncementsRequest;
import net.zalbeto.android.santa.view.notifications.NotificationsFragment;
import net.zalbeto.android.utils.Model;

public class NotificationsViewModel extends NotificationsFragment.ViewModel {

  /**
   * Static, so all instances of this view model share one list and one source, and both outlive
   * any single instance.
   */
  private static MediatorLiveData<Model<List<Notification>>> mNotifications;
  private static LiveData<Model<List<AnnouncementsRequest.AnnouncementJSON>>> mAnnouncements;
  /**
   * Unlike the two static fields, this is per instance, so each view model publishes its own
   * filtered messages.
   */
  private final MutableLiveData<List<Notification>> mTranslatedNotifications = new MutableLiveData<>();

  @Override
  public LiveData<Model<List<Notification>>> getNotifications() {
    if (mNotifications == null) {
      loadNotifications();
    }
    return mNotifications;
  }

  /**
   * Each call attaches the LiveData returned by getGuideAnnouncements as the source, in place of
   * the one from the previous call.
   */
  public void loadNotifications() {
    if (mNotifications == null) {
      mNotifications = new MediatorLiveData<>();
    }
    if (mAnnouncements != null) {
      // The old source is removed before the new one is added. MediatorLiveData.addSource throws
      // IllegalArgumentException when a LiveData that is already a source is added again with a
      // different observer, and each call here creates a new observer.
      mNotifications.removeSource(mAnnouncements);
    }
    LiveData<Model<List<AnnouncementsRequest.AnnouncementJSON>>> announcements = AnnouncementsRepository.getGuideAnnouncements();
    mAnnouncements = announcements;
    mNotifications.addSource(announcements, new Observer<Model<List<AnnouncementsRequest.AnnouncementJSON>>>() {
      @Override
      public void onChanged(Model<List<AnnouncementsRequest.AnnouncementJSON>> announcements) {
        if (Model.isSuccess(announcements)) {
          // Null data yields a success holding a null list, not an empty one.
          List<Notification> target = null;
          if (announcements.data != null) {
            target = new ArrayList<>();
            for (AnnouncementsRequest.AnnouncementJSON source : announcements.data) {
              // Each notification carries exactly one passenger, its recipient, with only id and
              // name filled.
              List<Passenger> passengers = new ArrayList<>();
              passengers.add(new Passenger(
                  source.to.getId(),
                  source.to.getName(),
                  null,
                  null
              ));
              // The creation date is formatted in the default locale's date-only style, so the
              // time of day is lost.
              target.add(new Notification(
                  String.valueOf(source.id),
                  DateFormat.getDateInstance().format(source.createdAt),
                  source.status,
                  source.text,
                  passengers
              ));
            }
          }
          mNotifications.setValue(Model.success(target));
        } else {
          mNotifications.setValue(Model.error(announcements.apiError));
        }
      }
    });
  }

  public LiveData<Model<Void>> onSendNotification(Notification notification) {
    AnnouncementsRequest.PostAnnouncementJSON postAnnouncement = new AnnouncementsRequest.PostAnnouncementJSON();
    postAnnouncement.text = notification.getMessage();
    if (notification.getPassengers() != null) {
      // Each passenger id must parse as an int, or Integer.parseInt throws NumberFormatException
      // before any request is made. With no passenger list, users stays unset.
      postAnnouncement.users = new int[notification.getPassengers().size()];
      for (int i = 0; i < notification.getPassengers().size(); i++) {
        postAnnouncement.users[i] = Integer.parseInt(notification.getPassengers().get(i).getId());
      }
    }
    LiveData<Model<Void>> post = AnnouncementsRepository.postAnnouncement(postAnnouncement);
    return Transformations.map(post, new Function<Model<Void>, Model<Void>>() {
      @Override
      public Model<Void> apply(Model<Void> input) {
        // This runs on every value the post emits while the returned LiveData is observed, so each
        // emission triggers a fresh announcements fetch.
        loadNotifications();
        return input;
      }
    });
  }

  public LiveData<Model<Void>> onEditNotification(Notification notification) {
    AnnouncementsRequest.PostAnnouncementJSON postAnnouncement = new AnnouncementsRequest.PostAnnouncementJSON();
    // Only the text goes into the request body; no recipients are included.
    postAnnouncement.text = notification.getMessage();
    LiveData<Model<AnnouncementsRequest.AnnouncementJSON>> post = AnnouncementsRepository.putAnnouncement(Integer.parseInt(notification.getId()), postAnnouncement);
    return Transformations.map(post, new Function<Model<AnnouncementsRequest.AnnouncementJSON>, Model<Void>>() {
      @Override
      public Model<Void> apply(Model<AnnouncementsRequest.AnnouncementJSON> input) {
        loadNotifications();
        // Any non-success result, loading included, is reported as an error carrying the input's
        // apiError.
        return Model.isSuccess(input) ? Model.success() : Model.error(input.apiError);
      }
    });
  }

  public LiveData<Model<Void>> onRemove(Notification notification) {
    // The id must parse as an int. The list is reloaded after each emission, the same way as after
    // a send.
    LiveData<Model<Void>> remove = AnnouncementsRepository.deleteAnnouncement(Integer.parseInt(notification.getId()));
    return Transformations.map(remove, new Function<Model<Void>, Model<Void>>() {
      @Override
      public Model<Void> apply(Model<Void> input) {
        loadNotifications();
        return input;
      }
    });
  }

  /**
   * Exposes the appointments held by AppointmentsRepository.INSTANCE as a plain list.
   */
  @Override
  public LiveData<Model<List<Appointment>>> getMessagesByAppointment() {
    LiveData<Model<AppointmentWrapper>> appointments = AppointmentsRepository.INSTANCE.getAppointments();
    return Transformations.map(appointments, new Function<Model<AppointmentWrapper>, Model<List<Appointment>>>() {
      @Override
      public Model<List<Appointment>> apply(Model<AppointmentWrapper> input) {
        // Loading passes as it is. Success without data is reported as an error carrying
        // input.apiError, which may be null here.
        if (Model.isSuccess(input) && input.data != null) {
          return Model.success(input.data.getAppointments());
        } else if (Model.isLoading(input)) {
          return Model.loading();
        } else {
          return Model.error(input.apiError);
        }
      }
    });
  }

  /**
   * The messages of an appointment are the sent notifications addressed to one of its passengers.
   * They are published once the notifications are at hand; a failed load publishes none.
   */
  @Override
  public void translateMessages(final Appointment appointment) {
    // Pax ids are turned into strings because the Passenger ids they are compared with below are
    // strings.
    final List<String> paxIds = new ArrayList<>();
    if (appointment.getEvents() != null) {
      for (Event event : appointment.getEvents()) {
        if (event.getGroup() != null) {
          for (Pax pax : event.getGroup()) {
            paxIds.add(String.valueOf(pax.getId()));
          }
        }
      }
    }
    final LiveData<Model<List<Notification>>> notifications = getNotifications();
    // observeForever makes the shared mediator active, so it observes its announcements source,
    // and delivers the mediator's current value at once if it already holds one.
    notifications.observeForever(new Observer<Model<List<Notification>>>() {
      @Override
      public void onChanged(Model<List<Notification>> model) {
        // Removing itself on the first value makes this a one-shot read. The mediator only ever
        // holds success or error, so that first value is never a loading state.
        notifications.removeObserver(this);
        List<Notification> messages = new ArrayList<>();
        if (Model.isSuccess(model) && model.data != null) {
          for (Notification notification : model.data) {
            for (Passenger passenger : notification.getPassengers()) {
              if (paxIds.contains(passenger.getId())) {
                messages.add(notification);
                // The break adds a notification only once, even if it names several of the
                // appointment's passengers.
                break;
              }
            }
          }
        }
        // An error publishes an empty list, so each call ends by giving onMessagesTranslated
        // observers a value.
        mTranslatedNotifications.setValue(messages);
      }
    });
  }

  @Override
  public LiveData<List<Notification>> onMessagesTranslated() {
    return mTranslatedNotifications;
  }

  @Override
  public LiveData<Model<Void>> reload() {
    LiveData<Model<AppointmentWrapper>> reload = AppointmentsRepository.INSTANCE.reload();
    return Transformations.map(reload, new Function<Model<AppointmentWrapper>, Model<Void>>() {
      @Override
      public Model<Void> apply(Model<AppointmentWrapper> input) {
        // Every emission of the reload, errors and loading included, is reported as success().
        return Model.success();
      }
    });
  }
}
