/*
 * Feeds the observations screen. Appointments come from AppointmentsRepository, mapped into a
 * Model of the appointment list, and selecting one publishes the distinct observations found
 * across its events' groups. The chosen appointment is kept in a field so that onReload can swap
 * it for the newly loaded copy with the same id and rebuild the list. New observations are handed
 * to ObservationsRepository, and its LiveData is returned unchanged.
 */
package net.zalbeto.android.santa.guide.viewmodel.integrations

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import net.zalbeto.android.santa.model.Appointment
import net.zalbeto.android.santa.model.AppointmentWrapper
import net.zalbeto.android.santa.model.Observation
import net.zalbeto.android.santa.repository.AppointmentsRepository
import net.zalbeto.android.santa.repository.ObservationsRepository
import net.zalbeto.android.santa.view.observations.ObservationsFragment
import net.zalbeto.android.utils.Model

class IObservationsViewModel : ObservationsFragment.ViewModel() {

    /**
     * The last appointment given to setAppointment, which onReload reads to find its fresh copy.
     */
    private var appointment: Appointment? = null

    /**
     * LiveData that holds the list of appointments related to the user
     */
    private val appointmentsLiveData: LiveData<Model<List<Appointment>>> =
        Transformations.map(AppointmentsRepository.getAppointments()) { input: Model<AppointmentWrapper>? ->
            when {
                // No repository value is reported as an error with no apiError.
                input == null -> Model.error()
                Model.isSuccess(input) -> Model.success(input.data?.appointments)
                else -> Model.error(input.apiError)
            }
        }


    /**
     * LiveData that holds the list of observations by the selected appointment.
     */
    private val observationsLiveData = MutableLiveData<Model<List<Observation>>>()

    override fun getObservationsByAppointments(): LiveData<Model<List<Appointment>>> {
        return appointmentsLiveData
    }

    /**
     * A null appointment, or one with no events, groups or observations, publishes a success that
     * holds an empty list rather than an error.
     */
    override fun setAppointment(appointment: Appointment?) {
        this.appointment = appointment

        // The observations of the appointment's passengers, each once.
        val observations = appointment?.events.orEmpty()
            .flatMap { it.group.orEmpty() }
            .flatMap { it.observations.orEmpty() }
            .distinct()
        observationsLiveData.value = Model.success(observations)
    }

    override fun getObservations(): LiveData<Model<List<Observation>>> = observationsLiveData


    override fun add(observation: Observation): LiveData<Model<Void>> = ObservationsRepository.add(observation)

    /**
     * The mapped appointments only hold a value after they have been observed and received data,
     * so until then, or with nothing selected, this returns without publishing.
     */
    override fun onReload() {
        val appointments = appointmentsLiveData.value?.data
        if (appointment == null || appointments == null) return
        for (appointment in appointments) {
            val id = appointment.id
            // The match is by id. For example, if ids 1 and 2 are loaded and id 2 was selected,
            // the new id-2 object replaces the old one. If no id matches, the old appointment
            // stays selected.
            if (this.appointment?.let { id == it.id } == true) {
                this.appointment = appointment
                break
            }
        }
        // The observations are rebuilt from whichever appointment is now held, so a reload with no
        // matching id still publishes the old appointment's observations again.
        setAppointment(this.appointment)
    }
}
