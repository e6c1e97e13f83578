/*
 * Shares one passenger list. On first activation it posts an empty list at once, without the delay
 * the other holders use. GroupsLiveData builds groups only after a non-empty list is stored.
 */
package net.zalbeto.android.santa.livedata;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

import net.zalbeto.android.santa.model.Passenger;
import net.zalbeto.android.utils.Model;

public class PassengersLiveData extends LiveData<Model<List<Passenger>>> {

    private final static PassengersLiveData singleton = new PassengersLiveData();

    public static PassengersLiveData get(){
        return singleton;
    }

    private PassengersLiveData(){}

    @Override
    protected void onActive() {
        super.onActive();

        if(getValue() == null) {
            List<Passenger> passengerList = new ArrayList<>();
            postValue(Model.success(passengerList));
        }
    }

}
