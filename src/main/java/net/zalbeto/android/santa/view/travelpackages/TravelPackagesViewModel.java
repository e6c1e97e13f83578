/*
 * Supplies the travel package list by returning the LiveData from TravelPackagesLiveData.get(),
 * holding no state of its own.
 */
package net.zalbeto.android.santa.view.travelpackages;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import net.zalbeto.android.santa.livedata.TravelPackagesLiveData;
import net.zalbeto.android.santa.model.TravelPackage;
import net.zalbeto.android.utils.Model;

public class TravelPackagesViewModel extends ViewModel {

    public LiveData<Model<List<TravelPackage>>> getTravelPackages() {
        return TravelPackagesLiveData.get();
    }
}
