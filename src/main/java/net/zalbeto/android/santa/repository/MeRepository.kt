/*
 * Sends the logged-in guide's password change to the server, with the token read at call time, and
 * returns a LiveData that receives the outcome. The request runs asynchronously through Retrofit.
 * modelCallback then sets a success or an error on the main thread.
 */
package net.zalbeto.android.santa.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import net.zalbeto.android.santa.livedata.AuthenticationLiveData
import net.zalbeto.android.santa.repository.request.MeRequest
import net.zalbeto.android.santa.repository.retrofit.ApiClient
import net.zalbeto.android.utils.Model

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
            .enqueue(modelCallback(liveData))

        return liveData
    }
}
