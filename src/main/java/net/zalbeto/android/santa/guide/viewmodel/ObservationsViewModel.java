/*
 * Builds a shared list of passenger observations from the passengers fetched by
 * PassengersRepository and lets the guide add new ones. getObservations creates the static
 * mediator on first use. loadObservations swaps the mediator's passengers source, and add calls it
 * after each result of a post so the list is fetched again. Every observation returned is tagged
 * with the passenger it came from.
 */
package net.zalbeto.android.santa.guide.viewmodel;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import java.util.ArrayList;
import java.util.List;

import net.zalbeto.android.santa.model.Appointment;
import net.zalbeto.android.santa.model.Observation;
import net.zalbeto.android.santa.model.Passenger;
import net.zalbeto.android.santa.repository.PassengersRepository;
import net.zalbeto.android.santa.repository.request.PassengersRequest;
import net.zalbeto.android.santa.view.observations.ObservationsFragment;
import net.zalbeto.android.utils.Model;

public class ObservationsViewModel extends ObservationsFragment.ViewModel {

  /**
   * Static, so the list and its current source are shared by all instances and outlive any single
   * view model.
   */
  private static MediatorLiveData<Model<List<Observation>>> mObservations;
  private static LiveData<Model<List<PassengersRequest.PassengerJSON>>> mPassengers;

  @Override
  public LiveData<Model<List<Observation>>> getObservations() {
    if (mObservations == null) {
      loadObservations();
    }
    return mObservations;
  }

  /**
   * Each call replaces the previous getPassengers() source with a fresh one, whose observer
   * rebuilds the whole list on every emission.
   */
  private void loadObservations() {
    if (mObservations == null) {
      mObservations = new MediatorLiveData<>();
    }
    if (mPassengers != null) {
      // Removing the old source first keeps addSource from throwing IllegalArgumentException,
      // since each call passes a new observer.
      mObservations.removeSource(mPassengers);
    }
    mPassengers = PassengersRepository.getPassengers();
    mObservations.addSource(mPassengers, new Observer<Model<List<PassengersRequest.PassengerJSON>>>() {
      @Override
      public void onChanged(Model<List<PassengersRequest.PassengerJSON>> passengers) {
        if (Model.isSuccess(passengers)) {
          // Null data gives a success holding a null list. Passengers without observations add
          // nothing.
          List<Observation> observations = null;
          if (passengers.data != null) {
            observations = new ArrayList<>();
            for (PassengersRequest.PassengerJSON source : passengers.data) {
              if (source.observations != null) {
                // One Passenger object is built per record and shared by all of that record's
                // observations.
                Passenger passenger = new Passenger(
                    String.valueOf(source.id),
                    source.name,
                    source.username,
                    source.document
                );
                for (Observation observation : source.observations) {
                  // setPax changes the response's own Observation objects before they are added to
                  // the list.
                  observation.setPax(passenger);
                }
                observations.addAll(source.observations);
              }
            }
          }
          mObservations.setValue(Model.success(observations));
        } else {
          mObservations.setValue(Model.error(passengers.apiError));
        }
      }
    });
  }

  @Override
  public LiveData<Model<Void>> add(Observation observation) {
    // The pax id must parse as an int, or NumberFormatException is thrown before the post is made.
    LiveData<Model<Void>> post = PassengersRepository.postObservation(Integer.parseInt(observation.getPax().getId()), observation.getText());
    return Transformations.map(post, new Function<Model<Void>, Model<Void>>() {
      @Override
      public Model<Void> apply(Model<Void> input) {
        // Each emission of the post, while the result is observed, fetches the passengers again.
        loadObservations();
        return input;
      }
    });
  }

  @Override
  public LiveData<Model<List<Appointment>>> getObservationsByAppointments() {
    return null;
  }

  @Override
  public void setAppointment(Appointment appointment) {

  }

  @Override
  public void onReload() {

  }
}
