/*
 * Turns the passengers fetched from the repository into check-in rows sorted by passenger name.
 * Each emission of PassengersRepository.getPassengers() is mapped: each record becomes a Passenger
 * wrapped in a CheckIn, and a failed emission becomes an error carrying the same apiError.
 */
package net.zalbeto.android.santa.guide.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.zalbeto.android.santa.guide.model.CheckIn;
import net.zalbeto.android.santa.model.Appointment;
import net.zalbeto.android.santa.model.Passenger;
import net.zalbeto.android.santa.repository.PassengersRepository;
import net.zalbeto.android.santa.repository.request.PassengersRequest;
import net.zalbeto.android.santa.view.checkin.CheckInEditorFragment;
import net.zalbeto.android.utils.Model;

public class CheckInViewModel extends CheckInEditorFragment.ViewModel {

  @Override
  public LiveData<Model<List<CheckIn>>> getCheckIns() {
    // Each call builds a new mapped LiveData. Its function runs for every value the repository
    // emits while the result is observed.
    return Transformations.map(PassengersRepository.getPassengers(), passengers -> {
      if (Model.isSuccess(passengers)) {
        List<CheckIn> checkIns = new ArrayList<>();
        if (passengers.data != null) {
          for (PassengersRequest.PassengerJSON source : passengers.data) {
            Passenger target = new Passenger(
                String.valueOf(source.id),
                source.name,
                source.username,
                source.document
            );
            // A null passenger id becomes an empty string, so CheckIn never receives null.
            String id = target.getId() != null ? target.getId() : "";
            checkIns.add(new CheckIn(id, target, false));
          }
          Collections.sort(checkIns, new Comparator<CheckIn>() {
            @Override
            public int compare(CheckIn o1, CheckIn o2) {
              // Rows without a name go after every named row.
              if (o1.getPassenger().getName() == null || o2.getPassenger().getName() == null) {
                // Worked case: o1 unnamed and o2 named gives 1 - 0 = 1, so o1 sorts later. Both
                // unnamed gives 0, and because Collections.sort is stable they keep their incoming
                // order.
                return (o1.getPassenger().getName() == null ? 1 : 0) - (o2.getPassenger().getName() == null ? 1 : 0);
              }
              // String.compareTo orders by character code, so uppercase names precede lowercase
              // ones: "Zoe" comes before "ana".
              return o1.getPassenger().getName().compareTo(o2.getPassenger().getName());
            }
          });
        }
        // A success with null data still yields an empty list, never null.
        return Model.success(checkIns);
      } else {
        return Model.error(passengers.apiError);
      }
    });
  }

  @Override
  public LiveData<Model<List<Appointment>>> getCheckInsByAppointment() {
    return null;
  }

  @Override
  public void setAppointmentForCheckIns(Appointment appointment) {

  }
}
