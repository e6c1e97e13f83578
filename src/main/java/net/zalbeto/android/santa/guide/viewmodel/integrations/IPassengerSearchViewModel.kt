/*
 * Builds the passenger list for the search screen from the appointments result in
 * AppointmentsRepository. Loading states pass through, and failures or missing data become errors.
 * On success, each entry of allGroup becomes a Passenger whose id string fills three of the four
 * constructor arguments, with the name as the second. When hidePassengersWithObservation is true,
 * only entries with an empty observations list are kept.
 */
package net.zalbeto.android.santa.guide.viewmodel.integrations

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import net.zalbeto.android.santa.model.AppointmentWrapper
import net.zalbeto.android.santa.model.Passenger
import net.zalbeto.android.santa.repository.AppointmentsRepository
import net.zalbeto.android.santa.view.passenger.PassengerSearchFragment
import net.zalbeto.android.utils.Model

class IPassengerSearchViewModel : PassengerSearchFragment.ViewModel() {

    /**
     * Returns the list of passengers, leaving out those with observations when
     * [hidePassengersWithObservation] is true.
     */
    override fun getPassengers(hidePassengersWithObservation: Boolean): LiveData<Model<List<Passenger>>> {
        // Each call makes a new mapped LiveData, so a caller should observe the one it gets back
        // rather than calling this again.
        return Transformations.map(AppointmentsRepository.getAppointments()) { input: Model<AppointmentWrapper>? ->
                when {
                    Model.isLoading(input) -> Model.loading()
                    Model.isSuccess(input) -> {
                        // A success without data is turned into an error, not an empty list.
                        if (input == null || input.data == null) return@map Model.error<List<Passenger>>()
                        val passengers = mutableListOf<Passenger>()
                        // If allGroup is null the loop is skipped and the result is a success with
                        // an empty list.
                        input.data?.allGroup?.forEach { pax ->
                            if (!hidePassengersWithObservation) {
                                passengers.add(
                                    Passenger(
                                        pax.id.toString(),
                                        pax.name,
                                        pax.id.toString(),
                                        pax.id.toString()
                                    )
                                )
                            } else {
                                // The !! requires observations to be non-null while filtering, and
                                // an entry whose observations is null throws NullPointerException.
                                if (pax.observations!!.isEmpty()) {
                                    passengers.add(
                                        Passenger(
                                            pax.id.toString(),
                                            pax.name,
                                            pax.id.toString(),
                                            pax.id.toString()
                                        )
                                    )
                                }
                            }
                        }
                        // For example, with three entries of which one has observations, hiding
                        // gives two passengers and not hiding gives three.
                        return@map Model.success(passengers)

                    }
                    else -> Model.error<List<Passenger>>()
                }
        }
    }
}
