package net.zalbeto.android.santa.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import net.zalbeto.android.santa.livedata.AuthenticationLiveData
import net.zalbeto.android.santa.model.GuideLocation
import net.zalbeto.android.santa.repository.request.MeRequest
import net.zalbeto.android.santa.repository.retrofit.ApiClient
import net.zalbeto.android.utils.Model

object GuideRepository {

    /**
     * Sends the guide's position with [token], or with the logged-in token when it is null (the
     * location service passes the token it was started with). No loading state is posted: callers
     * act on the first value.
     */
    @JvmStatic
    fun putPosition(location: GuideLocation, token: String?): LiveData<Model<Void>> {
        val liveData: MutableLiveData<Model<Void>> = MutableLiveData()

        ApiClient.getClient()
            .create(MeRequest::class.java)
            .putPosition(token ?: AuthenticationLiveData.getToken(), location)
            .enqueue(modelCallback(liveData))

        return liveData
    }
}
