/*
 * Feeds the check-in editor screen with two LiveData streams: a list of check-ins that this view
 * model sets itself, and the appointments from AppointmentsRepository. The appointment stream maps
 * each repository result into a Model of the appointment list, and because it comes from
 * Transformations.map it is only computed while it has an active observer.
 */
package net.zalbeto.android.santa.guide.viewmodel.integrations

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import net.zalbeto.android.santa.guide.model.CheckIn
import net.zalbeto.android.santa.model.Appointment
import net.zalbeto.android.santa.model.AppointmentWrapper
import net.zalbeto.android.santa.repository.AppointmentsRepository
import net.zalbeto.android.santa.view.checkin.CheckInEditorFragment
import net.zalbeto.android.utils.Model

class ICheckInViewModel : CheckInEditorFragment.ViewModel() {

    /**
     * LiveData that holds the list of check ins related to a appointment.
     */
    private val checkInLiveData = MutableLiveData<Model<List<CheckIn>>>()

    /**
     * LiveData that holds the list of appointments that the user can select to edit a check ins list.
     */
    private val appointmentsLiveData: LiveData<Model<List<Appointment>>> =
        Transformations.map(AppointmentsRepository.getAppointments()) { input: Model<AppointmentWrapper>? ->
            when {
                // A null input is reported as an error built with no arguments, since there is no
                // apiError to pass on.
                input == null -> Model.error()
                // On success the wrapper's appointments are passed on as they are, so null data
                // gives a success that holds null.
                Model.isSuccess(input) -> Model.success(input.data?.appointments)
                else -> Model.error(input.apiError)
            }
        }

    override fun getCheckIns(): LiveData<Model<List<CheckIn>>> = checkInLiveData

    override fun getCheckInsByAppointment(): LiveData<Model<List<Appointment>>> =
        appointmentsLiveData

    override fun setAppointmentForCheckIns(appointment: Appointment?) {
        val mockedPassengersCheckIn = mutableListOf<CheckIn>()
        checkInLiveData.value = Model.success(mockedPassengersCheckIn)
    }

}
