/*
 * Loads the trip for a passenger's locator and publishes it through the shared liveData field.
 * Each get call sets loading, then enqueues a Retrofit request with the token from
 * AuthenticationLiveData. The callback replaces that value with a success or an error.
 */
package net.zalbeto.android.santa.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import net.zalbeto.android.santa.livedata.AuthenticationLiveData
import net.zalbeto.android.santa.model.Pax
import net.zalbeto.android.santa.model.Trip
import net.zalbeto.android.santa.repository.request.LocatorRequest
import net.zalbeto.android.santa.repository.retrofit.ApiClient
import net.zalbeto.android.santa.repository.retrofit.ApiError
import net.zalbeto.android.utils.Model

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TripViewModel : ViewModel() {
    /**
     * Shared across get calls, so a second call overwrites the state the first one set.
     */
    val liveData: MutableLiveData<Model<Trip>> = MutableLiveData()

    fun get(pax: Pax): LiveData<Model<Trip>> {
        liveData.value = Model.loading()

        ApiClient.getClient()
            .create(LocatorRequest::class.java)
            .getTrip(AuthenticationLiveData.getToken(), pax.locator)
            .enqueue(object : Callback<Trip> {
                override fun onFailure(call: Call<Trip>, t: Throwable) {
                    liveData.value = Model.error(ApiError(0, t.message, t.message))
                }

                override fun onResponse(call: Call<Trip>, response: Response<Trip>) {
                    liveData.value = if (response.isSuccessful) {
                        Model.success(response.body())
                    } else {
                        // Unlike the other requests, the third field carries the raw error body
                        // text, which is null when no error body is present.
                        Model.error(ApiError(response.code(), response.message(), response.errorBody()?.string()))
                    }
                }
            })

        return liveData
    }
}
