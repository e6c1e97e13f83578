package net.zalbeto.android.santa.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import net.zalbeto.android.santa.livedata.AuthenticationLiveData
import net.zalbeto.android.santa.model.Observation
import net.zalbeto.android.santa.repository.request.PassengersRequest
import net.zalbeto.android.santa.repository.retrofit.ApiClient
import net.zalbeto.android.utils.Model

object ObservationsRepository {

    /**
     * Each call returns a new LiveData that starts with loading.
     */
    fun getObservations(): LiveData<Model<List<Observation>>> {
        val liveData: MutableLiveData<Model<List<Observation>>> = MutableLiveData()
        liveData.value = Model.loading()

        request()
            .getObservations(AuthenticationLiveData.getToken())
            .enqueue(modelCallback(liveData))

        return liveData
    }

    /**
     * Creates the observation, or updates it when it already has an id (the editor's edit mode).
     * No loading state is posted: the editor closes on the first value. A success reloads the
     * appointments, which carry each passenger's observations.
     */
    fun add(observation: Observation): LiveData<Model<Void>> {
        val liveData: MutableLiveData<Model<Void>> = MutableLiveData()

        val id = observation.id
        val token = AuthenticationLiveData.getToken()
        val call = if (id == null) {
            request().postObservation(token, observation)
        } else {
            request().putObservation(token, id, observation)
        }

        call.enqueue(modelCallback(liveData) { AppointmentsRepository.reload() })

        return liveData
    }

    private fun request(): PassengersRequest = ApiClient.getClient().create(PassengersRequest::class.java)
}
