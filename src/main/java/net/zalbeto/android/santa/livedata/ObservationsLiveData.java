/*
 * Keeps a shared in-memory list of observations, changed only through static add and remove calls.
 * Each call waits 700 ms on a Handler of the calling thread and answers through a fresh LiveData.
 * On first activation without a value it stores a success whose list is null, and add then starts
 * a new list. Each change edits the stored list in place and posts it again so observers are told.
 */
package net.zalbeto.android.santa.livedata;

import android.os.Handler;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import net.zalbeto.android.santa.model.Observation;
import net.zalbeto.android.utils.Model;

public class ObservationsLiveData extends LiveData<Model<List<Observation>>> {

    private final static ObservationsLiveData singleton = new ObservationsLiveData();

    public static ObservationsLiveData get(){
        return singleton;
    }

    private ObservationsLiveData(){}

    /**
     * Replaces the stored observation with the same id at its position; any other is appended, one
     * without an id under the next number. The result always carries the passed observation.
     */
    public static LiveData<Model<Observation>> add(final Observation observation) {
        final MutableLiveData<Model<Observation>> mutableLiveData = new MutableLiveData<>();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Ends as the last stored observation with the same id, or null if none matches.
                Observation item = null;
                List<Observation> observationList = null;

                if (singleton.getValue() != null){
                    observationList = singleton.getValue().data;
                }

                if (observationList == null){
                    observationList = new ArrayList<>();
                }

                if (observation.getId() != null){
                    for (Observation m : observationList){
                        // Calls equals on each stored id, so every stored entry needs an id.
                        // Entries created in the else branch below always get a number.
                        if (m.getId().equals(observation.getId())){
                            item = m;
                        }
                    }

                    if (item != null){
                        int position = observationList.indexOf(item);
                        observationList.remove(item);
                        observationList.add(position, observation);
                    }
                    else {
                        observationList.add(observation);
                    }
                }
                else {
                    // Numbering follows the size: with two stored, the copy gets 3. Only the list
                    // holds this numbered copy, so the caller cannot read the assigned number from
                    // its answer.
                    observationList.add(new Observation(observationList.size() + 1, observation.getText(), observation.getPax(), observation.getDateTime()));
                }

                mutableLiveData.postValue(Model.success(observation));
                singleton.postValue(Model.success(observationList));
            }
        }, 700);

        return mutableLiveData;
    }

    /**
     * Removes by equals, and on success the answer carries the removed observation. With no stored
     * value or list nothing is posted at all, and the returned LiveData stays empty.
     */
    public static LiveData<Model<Observation>> remove(final Observation observation) {
        final MutableLiveData<Model<Observation>> mutableLiveData = new MutableLiveData<>();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (singleton != null &&
                    singleton.getValue() != null &&
                    singleton.getValue().data != null) {

                    List<Observation> items = singleton.getValue().data;

                    if (items != null && items.remove(observation)){
                        singleton.postValue(Model.success(items));
                        mutableLiveData.postValue(Model.success(observation));
                    }
                    else{
                        // A failed removal leaves the shared list as it is; only the caller sees
                        // the failure.
                        mutableLiveData.postValue(Model.error());
                    }
                }
            }
        }, 700);

        return mutableLiveData;
    }

    @Override
    protected void onActive() {
        super.onActive();

        // Seeds a success with null data rather than an empty list, so readers must allow a null
        // list. The check skips seeding once add or an earlier activation has stored a value.
        if(singleton.getValue() == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    singleton.setValue(Model.success(null));
                }
            }, 700);
        }
    }
}
