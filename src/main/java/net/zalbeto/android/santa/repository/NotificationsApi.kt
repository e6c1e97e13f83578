package net.zalbeto.android.santa.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import net.zalbeto.android.santa.livedata.AuthenticationLiveData
import net.zalbeto.android.santa.model.Message
import net.zalbeto.android.santa.repository.request.AnnouncementsRequest
import net.zalbeto.android.santa.repository.retrofit.ApiClient
import net.zalbeto.android.santa.repository.retrofit.ApiError
import net.zalbeto.android.utils.Model

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The messages the guide has sent.
 */
class NotificationsApi {

    /**
     * Each call returns a new LiveData that starts with loading.
     */
    fun get(): LiveData<Model<List<Message>>> {
        val liveData: MutableLiveData<Model<List<Message>>> = MutableLiveData()
        liveData.value = Model.loading()

        ApiClient.getClient()
            .create(AnnouncementsRequest::class.java)
            .getMessages(AuthenticationLiveData.getToken())
            .enqueue(object : Callback<List<Message>> {
                override fun onFailure(call: Call<List<Message>>, t: Throwable) {
                    liveData.value = Model.error(ApiError(0, t.message, t.message))
                }

                override fun onResponse(call: Call<List<Message>>, response: Response<List<Message>>) {
                    liveData.value = if (response.isSuccessful) {
                        Model.success(response.body())
                    } else {
                        Model.error(ApiError.from(response))
                    }
                }
            })

        return liveData
    }
}
