package net.zalbeto.android.santa.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import net.zalbeto.android.santa.livedata.AuthenticationLiveData
import net.zalbeto.android.santa.repository.request.MeRequest
import net.zalbeto.android.santa.repository.retrofit.ApiClient
import net.zalbeto.android.santa.repository.retrofit.ApiError
import net.zalbeto.android.utils.Model

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object MeRepository {

    /**
     * No loading state is posted: the screen takes the first value as the result.
     */
    @JvmStatic
    fun onChangePassword(changePassword: MeRequest.ChangePasswordJSON): LiveData<Model<*>> {
        val liveData: MutableLiveData<Model<*>> = MutableLiveData()

        ApiClient.getClient()
            .create(MeRequest::class.java)
            .changePassword(AuthenticationLiveData.getToken(), changePassword)
            .enqueue(object : Callback<Void> {
                override fun onFailure(call: Call<Void>, t: Throwable) {
                    liveData.value = Model.error<Void>(ApiError(0, t.message, t.message))
                }

                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    liveData.value = if (response.isSuccessful) {
                        Model.success(response.body())
                    } else {
                        Model.error<Void>(ApiError.from(response))
                    }
                }
            })

        return liveData
    }
}
