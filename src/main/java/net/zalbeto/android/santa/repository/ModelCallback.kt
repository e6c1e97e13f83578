package net.zalbeto.android.santa.repository

import androidx.lifecycle.MutableLiveData

import net.zalbeto.android.santa.repository.retrofit.ApiError
import net.zalbeto.android.utils.Model

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sets a request's result on [liveData]: the body of a 2xx answer as success, the server's error
 * otherwise, and a failure with no HTTP status as an error with code 0. [onSuccess] runs after a
 * 2xx answer.
 */
internal fun <T> modelCallback(liveData: MutableLiveData<in Model<T>>, onSuccess: () -> Unit = {}): Callback<T> = object : Callback<T> {
    override fun onFailure(call: Call<T>, t: Throwable) {
        liveData.value = Model.error(ApiError(0, t.message, t.message))
    }

    override fun onResponse(call: Call<T>, response: Response<T>) {
        liveData.value = if (response.isSuccessful) {
            Model.success(response.body())
        } else {
            Model.error(ApiError.from(response))
        }
        if (response.isSuccessful) onSuccess()
    }
}
