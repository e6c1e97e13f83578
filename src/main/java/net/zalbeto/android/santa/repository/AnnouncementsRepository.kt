/*
 * Wraps the announcement endpoints. Each function creates the request interface from ApiClient,
 * passes the token from AuthenticationLiveData and enqueues the call with the callback that
 * modelCallback builds around a fresh MutableLiveData. The LiveData is returned at once and
 * receives its value only when the call completes.
 */
package net.zalbeto.android.santa.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import net.zalbeto.android.santa.livedata.AuthenticationLiveData
import net.zalbeto.android.santa.repository.request.AnnouncementsRequest
import net.zalbeto.android.santa.repository.request.AnnouncementsRequest.AnnouncementJSON
import net.zalbeto.android.santa.repository.request.AnnouncementsRequest.PostAnnouncementJSON
import net.zalbeto.android.santa.repository.retrofit.ApiClient
import net.zalbeto.android.utils.Model

/**
 * Every call returns a new LiveData and posts no loading state: callers take its first value as
 * the result, and the list is added as a new source on every reload.
 */
object AnnouncementsRepository {

    @JvmStatic
    fun getGuideAnnouncements(): LiveData<Model<List<AnnouncementJSON>>> {
        val liveData: MutableLiveData<Model<List<AnnouncementJSON>>> = MutableLiveData()

        // getToken gives null when no login has succeeded, and the request is still sent with it.
        request()
            .getAnnouncements(AuthenticationLiveData.getToken())
            .enqueue(modelCallback(liveData))

        return liveData
    }

    @JvmStatic
    fun postAnnouncement(announcement: PostAnnouncementJSON): LiveData<Model<Void>> {
        val liveData: MutableLiveData<Model<Void>> = MutableLiveData()

        request()
            .postAnnouncement(AuthenticationLiveData.getToken(), announcement)
            .enqueue(modelCallback(liveData))

        return liveData
    }

    /**
     * id picks the announcement to replace; the model carries the announcement the server returns.
     */
    @JvmStatic
    fun putAnnouncement(id: Int, announcement: PostAnnouncementJSON): LiveData<Model<AnnouncementJSON>> {
        val liveData: MutableLiveData<Model<AnnouncementJSON>> = MutableLiveData()

        request()
            .putAnnouncement(AuthenticationLiveData.getToken(), id, announcement)
            .enqueue(modelCallback(liveData))

        return liveData
    }

    /**
     * The Void model carries no body, only whether the deletion succeeded.
     */
    @JvmStatic
    fun deleteAnnouncement(id: Int): LiveData<Model<Void>> {
        val liveData: MutableLiveData<Model<Void>> = MutableLiveData()

        request()
            .deleteAnnouncement(AuthenticationLiveData.getToken(), id)
            .enqueue(modelCallback(liveData))

        return liveData
    }

    /**
     * A new service proxy is created for every call; nothing is cached here.
     */
    private fun request(): AnnouncementsRequest = ApiClient.getClient().create(AnnouncementsRequest::class.java)
}
