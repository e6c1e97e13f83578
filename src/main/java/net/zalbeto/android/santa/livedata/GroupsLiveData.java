/*
 * Holds a shared list of check-in groups built from the passenger list, and lets callers replace a
 * group by name. On first activation it waits 700 ms and then observes PassengersLiveData forever.
 * Each non-empty passenger update rebuilds ten groups, each with one unchecked check-in per
 * passenger, and posts them. save waits the same delay, edits the stored list in place and answers
 * through a LiveData of its own.
 */
package net.zalbeto.android.santa.livedata;

import android.os.Handler;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.zalbeto.android.santa.guide.model.CheckIn;
import net.zalbeto.android.santa.guide.model.Group;
import net.zalbeto.android.santa.model.Passenger;
import net.zalbeto.android.santa.view.helpers.FormatHelper;
import net.zalbeto.android.utils.Model;

public class GroupsLiveData extends LiveData<Model<List<Group>>> {


    private final static GroupsLiveData singleton = new GroupsLiveData();

    public static GroupsLiveData get(){
        return singleton;
    }

    private GroupsLiveData(){}

    /**
     * Set before the delayed registration, so an activation during the 700 ms wait does not add a
     * second passenger observer.
     */
    private boolean observingPassengers;

    @Override
    protected void onActive() {
        super.onActive();

        // Seeds only when no value exists yet, so later activations keep changes made through
        // save, and observes the passengers only once.
        if(getValue() == null && !observingPassengers) {
            observingPassengers = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final Observer<Model<List<Passenger>>> observer = new Observer<Model<List<Passenger>>>() {
                        @Override
                        public void onChanged(Model<List<Passenger>> listModel) {
                            if (Model.isSuccess(listModel) && listModel.data != null && listModel.data.size() > 0) {
                                Date now = new Date();
                                List<Group> groupList = new ArrayList<>();
                                // With four passengers this gives groups "1" to "10", each named
                                // "Grupo n" and holding four check-ins that carry the group id,
                                // all with the same formatted timestamp.
                                for (int i = 0; i < 10; i++) {
                                    List<CheckIn> checkInList = new ArrayList<>();
                                    for (int j = 0; j < listModel.data.size(); j++) {
                                        checkInList.add(new CheckIn(String.valueOf(i + 1), listModel.data.get(j), false));
                                    }
                                    groupList.add(new Group(String.valueOf(i + 1), "Grupo " + (i + 1), FormatHelper.format(now), checkInList));
                                }
                                // Every rebuild replaces the whole stored list, including groups
                                // changed earlier through save.
                                GroupsLiveData.this.postValue(Model.success(groupList));
                            }
                        }
                    };
                    PassengersLiveData.get().observeForever(observer);
                }
            }, 700);
        }
    }

    /**
     * Only an existing group is replaced, and an unmatched name posts the list unchanged. With no
     * stored value or list, the returned LiveData never receives a value.
     */
    public LiveData<Model> save(final Group group) {
        final MutableLiveData<Model> mutableLiveData = new MutableLiveData<>();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (getValue() != null){
                    List<Group> list = getValue().data;

                    if (list != null) {

                        Group group_ = null;
                        // The loop goes on after a hit, so with duplicate names the last match is
                        // the one replaced.
                        for (Group p : list) {
                            if (p.getName().equals(group.getName())) {
                                group_ = p;
                            }
                        }

                        if (group_ != null) {
                            int position = list.indexOf(group_);
                            list.remove(group_);
                            list.add(position, group);
                        }

                        postValue(Model.success(list));
                        // The list was edited in place, so the stored model read here already
                        // holds the new group, even before the post above is delivered.
                        mutableLiveData.postValue(getValue());
                    }
                }
            }
        }, 700);

        return mutableLiveData;
    }

}
