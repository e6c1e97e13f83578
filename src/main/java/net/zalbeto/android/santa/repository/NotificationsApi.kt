/*
 * Fetches the messages for the logged-in token and exposes them as a LiveData of Model. The
 * request is enqueued, so get returns before the server answers. modelCallback then replaces the
 * loading value with the list, or with an error carrying the HTTP status (0 when no response
 * arrived).
 */
package net.zalbeto.android.santa.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import net.zalbeto.android.santa.livedata.AuthenticationLiveData
import net.zalbeto.android.santa.model.Message
import net.zalbeto.android.santa.repository.request.AnnouncementsRequest
import net.zalbeto.android.santa.repository.retrofit.ApiClient
import net.zalbeto.android.utils.Model

/**
 * The messages the guide has sent.
 */
class NotificationsApi {

    /**
     * Each call returns a new LiveData that starts with loading.
     */
    fun get(): LiveData<Model<List<Message>>> {
        val liveData: MutableLiveData<Model<List<Message>>> = MutableLiveData()
        // setValue must run on the main thread, so get must be called from it.
        liveData.value = Model.loading()

        ApiClient.getClient()
            .create(AnnouncementsRequest::class.java)
            .getMessages(AuthenticationLiveData.getToken())
            .enqueue(modelCallback(liveData))

        return liveData
    }
}
