/*
 * Maps the passengers from PassengersRepository into Passenger models for the search screen and
 * caches the resulting LiveData per view model.
 */
package net.zalbeto.android.santa.guide.viewmodel;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import java.util.ArrayList;
import java.util.List;

import net.zalbeto.android.santa.model.Passenger;
import net.zalbeto.android.santa.repository.PassengersRepository;
import net.zalbeto.android.santa.repository.request.PassengersRequest;
import net.zalbeto.android.santa.view.passenger.PassengerSearchFragment;
import net.zalbeto.android.utils.Model;

public class PassengerSearchViewModel extends PassengerSearchFragment.ViewModel {

  private LiveData<Model<List<Passenger>>> mPassengers;

  @Override
  public LiveData<Model<List<Passenger>>> getPassengers(boolean reload) {
    // The mapped LiveData is reused unless reload is true. A reload builds a new one over a fresh
    // getPassengers() call, and observers of the old one do not see it, so callers must observe
    // the returned object again.
    if (mPassengers == null || reload) {
      mPassengers = Transformations.map(PassengersRepository.getPassengers(), new Function<Model<List<PassengersRequest.PassengerJSON>>, Model<List<Passenger>>>() {
        @Override
        public Model<List<Passenger>> apply(Model<List<PassengersRequest.PassengerJSON>> model) {
          if (Model.isSuccess(model)) {
            // Null data stays null in the success. The order follows the response, with no
            // sorting.
            List<Passenger> passengers = null;
            List<PassengersRequest.PassengerJSON> source = model.data;
            if (source != null) {
              passengers = new ArrayList<>();
              for (PassengersRequest.PassengerJSON passenger: source) {
                passengers.add(new Passenger(
                    String.valueOf(passenger.id),
                    passenger.name,
                    passenger.username,
                    passenger.document
                ));
              }
            }
            return Model.success(passengers);
          } else {
            // Any non-success, loading included, becomes an error carrying the same apiError.
            return Model.error(model.apiError);
          }
        }
      });
    }
    return mPassengers;
  }
}
