/*
 * Fetches the Assistance record from the API asynchronously and exposes the outcome as LiveData.
 * Each getAssistance call builds a new LiveData and enqueues a Retrofit request carrying the token
 * from AuthenticationLiveData. The callback later stores either a success holding the response
 * body or an error.
 */
package net.zalbeto.android.santa.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import net.zalbeto.android.santa.livedata.AuthenticationLiveData
import net.zalbeto.android.santa.model.Assistance
import net.zalbeto.android.santa.repository.request.AssistanceRequest
import net.zalbeto.android.santa.repository.retrofit.ApiClient
import net.zalbeto.android.santa.repository.retrofit.ApiError
import net.zalbeto.android.utils.Model

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AssistanceRepository {
    companion object {
        fun getAssistance(): LiveData<Model<Assistance>> {
            val liveData: MutableLiveData<Model<Assistance>> = MutableLiveData()
            val callback = object : Callback<Assistance> {
                override fun onFailure(call: Call<Assistance>, t: Throwable) {
                    // A transport failure has no HTTP status, so code 0 is used and the
                    // throwable's message fills both text fields.
                    liveData.value = Model.error(ApiError(0, t.message, t.message))
                }

                override fun onResponse(call: Call<Assistance>, response: Response<Assistance>) {
                    // A non-2xx reply becomes an error carrying the status code; a successful
                    // reply may still have a null body.
                    liveData.value = if (response.isSuccessful) {
                        Model.success(response.body())
                    } else {
                        Model.error(ApiError(response.code(), response.message(), response.message()))
                    }
                }
            }

             ApiClient.getClient()
                 .create(AssistanceRequest::class.java)
                 .getAssistance(AuthenticationLiveData.getToken())
                 .enqueue(callback)

            // Returned at once, before any callback runs; no loading value is set here, so
            // observers get nothing until the reply arrives.
            return liveData
        }
    }
}
