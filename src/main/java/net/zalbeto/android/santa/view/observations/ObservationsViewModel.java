/*
 * A ViewModel with no state of its own: each of its three methods forwards to the matching static
 * ObservationsLiveData method, so loading, adding and removing observations all go through that
 * shared class.
 */
package net.zalbeto.android.santa.view.observations;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import net.zalbeto.android.santa.livedata.ObservationsLiveData;
import net.zalbeto.android.santa.model.Observation;
import net.zalbeto.android.utils.Model;

public class ObservationsViewModel extends ViewModel {

    public LiveData<Model<List<Observation>>> getObservations() {
        return ObservationsLiveData.get();
    }

    public LiveData<Model<Observation>> add(Observation observation) {
        return ObservationsLiveData.add(observation);
    }

    public LiveData<Model<Observation>> remove(Observation observation) {
        return ObservationsLiveData.remove(observation);
    }
}
