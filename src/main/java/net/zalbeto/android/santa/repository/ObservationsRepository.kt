package net.zalbeto.android.santa.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import net.zalbeto.android.santa.livedata.AuthenticationLiveData
import net.zalbeto.android.santa.model.Observation
import net.zalbeto.android.santa.repository.request.PassengersRequest
import net.zalbeto.android.santa.repository.retrofit.ApiClient
import net.zalbeto.android.santa.repository.retrofit.ApiError
import net.zalbeto.android.utils.Model

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object ObservationsRepository {

    /**
     * Each call returns a new LiveData that starts with loading.
     */
    fun getObservations(): LiveData<Model<List<Observation>>> {
        val liveData: MutableLiveData<Model<List<Observation>>> = MutableLiveData()
        liveData.value = Model.loading()

        request()
            .getObservations(AuthenticationLiveData.getToken())
            .enqueue(object : Callback<List<Observation>> {
                override fun onFailure(call: Call<List<Observation>>, t: Throwable) {
                    liveData.value = Model.error(ApiError(0, t.message, t.message))
                }

                override fun onResponse(call: Call<List<Observation>>, response: Response<List<Observation>>) {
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
     * Creates the observation, or updates it when it already has an id (the editor's edit mode).
     * No loading state is posted: the editor closes on the first value.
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

        call.enqueue(object : Callback<Void> {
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
