/*
 * Gives the notifications screen its list of notifications, plus remove and send operations, all
 * backed by the `NotificationsLiveData` instance from `NotificationsLiveData.get()`. `onRemove`
 * turns the remove result into the removed item's former list position so the caller can update a
 * recycler adapter. Sending simply forwards to the live data's `add`.
 */
package net.zalbeto.android.santa.view.notifications;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import java.util.List;

import net.zalbeto.android.santa.guide.model.Notification;
import net.zalbeto.android.santa.livedata.NotificationsLiveData;
import net.zalbeto.android.utils.Model;

public class NotificationsViewModel extends ViewModel {
  private final NotificationsLiveData notificationsLiveData;

  public NotificationsViewModel() {
    super();

    // Every view model created here reads and changes whatever instance `get()` returns, instead
    // of owning its own list.
    notificationsLiveData = NotificationsLiveData.get();
  }

  public LiveData<Model<List<Notification>>> getNotifications() {
    return notificationsLiveData;
  }

  /**
   * The index is read before `remove` is called, from the list as it stands now. It is null when
   * no list is loaded, and `indexOf` gives -1 when the notification is absent. For example,
   * removing b from [a, b, c] yields position 1.
   */
  public LiveData<Model<Integer>> onRemove(final Notification notification) {
    // On remove returns the position of the removed item to notify recycler
    final Integer position =
        notificationsLiveData.getValue() != null
                && notificationsLiveData.getValue().data != null
            ? notificationsLiveData.getValue().data.indexOf(notification)
            : null;

    return Transformations.map(
        notificationsLiveData.remove(notification),
        new Function<Model, Model<Integer>>() {
          @Override
          public Model<Integer> apply(Model input) {
            // Any status other than SUCCESS maps to an error carrying no position, so the caller
            // only gets a position when the removal succeeded.
            return input.status == Model.Status.SUCCESS ? Model.success(position) : Model.error();
          }
        });
  }

  public LiveData<Model> onSendNotification(Notification notification) {
    // The returned live data is the one `add` produces, passed through unchanged.
    return notificationsLiveData.add(notification);
  }
}
