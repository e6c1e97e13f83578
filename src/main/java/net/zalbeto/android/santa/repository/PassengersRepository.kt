package net.zalbeto.android.santa.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import net.zalbeto.android.santa.livedata.AuthenticationLiveData
import net.zalbeto.android.santa.model.Observation
import net.zalbeto.android.santa.model.Passenger
import net.zalbeto.android.santa.repository.request.PassengersRequest
import net.zalbeto.android.santa.repository.request.PassengersRequest.PassengerJSON
import net.zalbeto.android.santa.repository.retrofit.ApiClient
import net.zalbeto.android.utils.Model

object PassengersRepository {

    /**
     * Each call fetches into a new LiveData with no loading state: the observations screen adds
     * every result as a new MediatorLiveData source, which a shared LiveData would not allow, and
     * the mappers turn any non-success into an error.
     */
    @JvmStatic
    fun getPassengers(): LiveData<Model<List<PassengerJSON>>> {
        val liveData: MutableLiveData<Model<List<PassengerJSON>>> = MutableLiveData()

        request()
            .getPassengers(AuthenticationLiveData.getToken())
            .enqueue(modelCallback(liveData))

        return liveData
    }

    /**
     * Adds an observation with [text] about the passenger [paxId]. No loading state is posted.
     */
    @JvmStatic
    fun postObservation(paxId: Int, text: String?): LiveData<Model<Void>> {
        val liveData: MutableLiveData<Model<Void>> = MutableLiveData()
        // Only the passenger's id is needed: the server links the observation by it.
        val observation = Observation(null, text, Passenger(paxId.toString(), null, null, null), null)

        request()
            .postObservation(AuthenticationLiveData.getToken(), observation)
            .enqueue(modelCallback(liveData))

        return liveData
    }

    private fun request(): PassengersRequest = ApiClient.getClient().create(PassengersRequest::class.java)
}
