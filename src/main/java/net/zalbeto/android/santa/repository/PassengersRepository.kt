package net.zalbeto.android.santa.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import net.zalbeto.android.santa.livedata.AuthenticationLiveData
import net.zalbeto.android.santa.model.Observation
import net.zalbeto.android.santa.model.Passenger
import net.zalbeto.android.santa.repository.request.PassengersRequest
import net.zalbeto.android.santa.repository.request.PassengersRequest.PassengerJSON
import net.zalbeto.android.santa.repository.retrofit.ApiClient
import net.zalbeto.android.santa.repository.retrofit.ApiError
import net.zalbeto.android.utils.Model

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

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
            .enqueue(object : Callback<List<PassengerJSON>> {
                override fun onFailure(call: Call<List<PassengerJSON>>, t: Throwable) {
                    liveData.value = Model.error(ApiError(0, t.message, t.message))
                }

                override fun onResponse(call: Call<List<PassengerJSON>>, response: Response<List<PassengerJSON>>) {
                    liveData.value = if (response.isSuccessful) {
                        Model.success(response.body())
                    } else {
                        Model.error(ApiError.from(response))
                    }
                }
            })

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
            .enqueue(object : Callback<Void> {
                override fun onFailure(call: Call<Void>, t: Throwable) {
                    liveData.value = Model.error(ApiError(0, t.message, t.message))
                }

                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    liveData.value = if (response.isSuccessful) {
                        Model.success(response.body())
                    } else {
                        Model.error(ApiError.from(response))
                    }
                }
            })

        return liveData
    }

    private fun request(): PassengersRequest = ApiClient.getClient().create(PassengersRequest::class.java)
}
