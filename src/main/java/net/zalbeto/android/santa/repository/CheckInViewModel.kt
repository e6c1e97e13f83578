/*
 * Loads and saves the check-ins of an appointment through Retrofit, exposing each request's state
 * as LiveData of Model. Loading reuses the shared liveData field, so every get call overwrites
 * what earlier callers observe, while save builds a fresh LiveData per call. Both first set a
 * loading value, then enqueue a request keyed by appointment.id with the token from
 * AuthenticationLiveData. The callback then replaces the loading value with a success or an error.
 */
package net.zalbeto.android.santa.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import net.zalbeto.android.santa.livedata.AuthenticationLiveData
import net.zalbeto.android.santa.model.Appointment
import net.zalbeto.android.santa.model.CheckIn
import net.zalbeto.android.santa.repository.request.CheckInsRequest
import net.zalbeto.android.santa.repository.retrofit.ApiClient
import net.zalbeto.android.santa.repository.retrofit.ApiError
import net.zalbeto.android.utils.Model

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckInViewModel : ViewModel() {
    /**
     * Shared by all get calls; public and mutable, so outside code can also write to it.
     */
    val liveData: MutableLiveData<Model<List<CheckIn>>> = MutableLiveData()

    fun get(appointment: Appointment): LiveData<Model<List<CheckIn>>> {
        // Setting value directly requires the main thread; the loading state is visible before the
        // request is even sent.
        liveData.value = Model.loading()

        ApiClient.getClient()
            .create(CheckInsRequest::class.java)
            .getCheckIn(AuthenticationLiveData.getToken(), appointment.id)
            .enqueue(object : Callback<List<CheckIn>> {
                override fun onFailure(call: Call<List<CheckIn>>, t: Throwable) {
                    // Code 0 marks a transport failure that has no HTTP status.
                    liveData.value = Model.error(ApiError(0, t.message, t.message))
                }

                override fun onResponse(call: Call<List<CheckIn>>, response: Response<List<CheckIn>>) {
                    liveData.value = if (response.isSuccessful) {
                        Model.success(response.body())
                    } else {
                        Model.error(ApiError(response.code(), response.message(), response.message()))
                    }
                }
            })

        // If get is called twice, both replies land in this same LiveData in whatever order they
        // arrive.
        return liveData
    }

    fun save(
        appointment: Appointment,
        checkIns: List<CheckIn>
    ): LiveData<Model<Void>> {
        // A new LiveData per save, so separate saves report their results separately.
        val saveLiveData: MutableLiveData<Model<Void>> = MutableLiveData()
        saveLiveData.value = Model.loading()

        val callback = object : Callback<Void> {
            override fun onFailure(call: Call<Void>, t: Throwable) {
                saveLiveData.value = Model.error(ApiError(0, t.message, t.message))
            }

            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                saveLiveData.value = if (response.isSuccessful) {
                    // A Void response carries no body, so success holds null here.
                    Model.success(response.body())
                } else {
                    Model.error(ApiError(response.code(), response.message(), response.message()))
                }
            }
        }

        ApiClient.getClient()
            .create(CheckInsRequest::class.java)
            .putCheckIns(AuthenticationLiveData.getToken(), appointment.id, checkIns)
            .enqueue(callback)

        return saveLiveData
    }
}
