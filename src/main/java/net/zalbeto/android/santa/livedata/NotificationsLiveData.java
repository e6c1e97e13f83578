/*
 * Keeps a shared in-memory list of notifications and changes it through delayed requests, each of
 * which answers on its own LiveData. The first activation with no value seeds an empty list after
 * 700 ms. remove and add wait the same time, edit the stored list in place and post it again so
 * observers see the change. Callers read the outcome from the returned LiveData, not from a return
 * value.
 */
package net.zalbeto.android.santa.livedata;

import android.os.Handler;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import net.zalbeto.android.santa.guide.model.Notification;
import net.zalbeto.android.utils.Model;

public class NotificationsLiveData extends LiveData<Model<List<Notification>>> {

    private static final NotificationsLiveData singleton = new NotificationsLiveData();

    public static NotificationsLiveData get(){
        return singleton;
    }

    private NotificationsLiveData(){}

    @Override
    protected void onActive() {
        super.onActive();

        // Skipping a value that is already present keeps notifications added earlier across later
        // activations.
        if(singleton.getValue() == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    List<Notification> notificationList = new ArrayList<>();

                    singleton.setValue(Model.success(notificationList));
                }
            }, 700);
        }
    }

    /**
     * Matches through List.remove, which uses equals. On success the same model object is posted
     * again only to notify observers, and the caller gets an empty success. Otherwise the caller
     * gets an error, which also covers the case where no list is stored.
     */
    public LiveData<Model> remove(final Notification notification) {
        final MutableLiveData<Model> data = new MutableLiveData<>();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                List<Notification> notificationList = null;

                if (singleton.getValue() != null){
                    notificationList = singleton.getValue().data;
                }

                if (notificationList != null && notificationList.remove(notification)){
                    singleton.postValue(singleton.getValue());
                    data.postValue(Model.success());
                }
                else {
                    data.postValue(Model.error());
                }
            }
        }, 700);

        return data;
    }

    /**
     * A notification whose id matches a stored one replaces it at the same position; any other is
     * appended, one without an id under the next number.
     */
    public LiveData<Model> add(final Notification notification) {
        final MutableLiveData<Model> data = new MutableLiveData<>();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Ends as the last stored notification whose id equals the incoming one, or null
                // if none does.
                Notification notification_ = null;

                List<Notification> notificationList = null;

                if (singleton.getValue() != null) {
                    notificationList = singleton.getValue().data;
                }

                // A missing value or list starts a fresh list, and the post below makes it the
                // stored one.
                if (notificationList == null) {
                    notificationList = new ArrayList<>();
                }

                if (notification.getId() == null) {
                    // Numbering follows the list size: with three stored, the new copy gets id
                    // "4". Its other fields are copied from the passed notification.
                    String id = String.valueOf(notificationList.size() + 1);
                    notificationList.add(new Notification(id, notification.getDate(), notification.getStatus(), notification.getMessage(), notification.getPassengers()));
                }
                else {
                    for (Notification p : notificationList) {
                        if (p.getId().equals(notification.getId())) {
                            notification_ = p;
                        }
                    }

                    if (notification_ != null) {
                        int position = notificationList.indexOf(notification_);
                        notificationList.remove(notification_);
                        notificationList.add(position, notification);
                    }
                    else {
                        notificationList.add(notification);
                    }
                }
                // The stored LiveData and the caller get the same model object, so both see the
                // same list.
                Model<List<Notification>> model = Model.success(notificationList);
                singleton.postValue(model);
                data.postValue(model);
            }
        }, 700);

        return data;
    }

}
