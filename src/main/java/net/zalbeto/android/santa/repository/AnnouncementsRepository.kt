package net.zalbeto.android.santa.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import net.zalbeto.android.santa.livedata.AuthenticationLiveData
import net.zalbeto.android.santa.repository.request.AnnouncementsRequest
import net.zalbeto.android.santa.repository.request.AnnouncementsRequest.AnnouncementJSON
import net.zalbeto.android.santa.repository.request.AnnouncementsRequest.PostAnnouncementJSON
import net.zalbeto.android.santa.repository.retrofit.ApiClient
import net.zalbeto.android.santa.repository.retrofit.ApiError
import net.zalbeto.android.utils.Model

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every call returns a new LiveData and posts no loading state: callers take its first value as
 * the result, and the list is added as a new source on every reload.
 */
object AnnouncementsRepository {

    @JvmStatic
    fun getGuideAnnouncements(): LiveData<Model<List<AnnouncementJSON>>> {
        val liveData: MutableLiveData<Model<List<AnnouncementJSON>>> = MutableLiveData()

        request()
            .getAnnouncements(AuthenticationLiveData.getToken())
            .enqueue(object : Callback<List<AnnouncementJSON>> {
                override fun onFailure(call: Call<List<AnnouncementJSON>>, t: Throwable) {
                    liveData.value = Model.error(ApiError(0, t.message, t.message))
                }

                override fun onResponse(call: Call<List<AnnouncementJSON>>, response: Response<List<AnnouncementJSON>>) {
                    liveData.value = if (response.isSuccessful) {
                        Model.success(response.body())
                    } else {
                        Model.error(ApiError.from(response))
                    }
                }
            })

        return liveData
    }

    @JvmStatic
    fun postAnnouncement(announcement: PostAnnouncementJSON): LiveData<Model<Void>> {
        val liveData: MutableLiveData<Model<Void>> = MutableLiveData()

        request()
            .postAnnouncement(AuthenticationLiveData.getToken(), announcement)
            .enqueue(voidCallback(liveData))

        return liveData
    }

    @JvmStatic
    fun putAnnouncement(id: Int, announcement: PostAnnouncementJSON): LiveData<Model<AnnouncementJSON>> {
        val liveData: MutableLiveData<Model<AnnouncementJSON>> = MutableLiveData()

        request()
            .putAnnouncement(AuthenticationLiveData.getToken(), id, announcement)
            .enqueue(object : Callback<AnnouncementJSON> {
                override fun onFailure(call: Call<AnnouncementJSON>, t: Throwable) {
                    liveData.value = Model.error(ApiError(0, t.message, t.message))
                }

                override fun onResponse(call: Call<AnnouncementJSON>, response: Response<AnnouncementJSON>) {
                    liveData.value = if (response.isSuccessful) {
                        Model.success(response.body())
                    } else {
                        Model.error(ApiError.from(response))
                    }
                }
            })

        return liveData
    }

    @JvmStatic
    fun deleteAnnouncement(id: Int): LiveData<Model<Void>> {
        val liveData: MutableLiveData<Model<Void>> = MutableLiveData()

        request()
            .deleteAnnouncement(AuthenticationLiveData.getToken(), id)
            .enqueue(voidCallback(liveData))

        return liveData
    }

    private fun request(): AnnouncementsRequest = ApiClient.getClient().create(AnnouncementsRequest::class.java)

    /**
     * Post and delete answer with no body, so success only signals a 2xx status.
     */
    private fun voidCallback(liveData: MutableLiveData<Model<Void>>) = object : Callback<Void> {
        override fun onFailure(call: Call<Void>, t: Throwable) {
            liveData.value = Model.error(ApiError(0, t.message, t.message))
        }

        override fun onResponse(call: Call<Void>, response: Response<Void>) {
            liveData.value = if (response.isSuccessful) {
                Model.success(response.body())
            } else {
                Model.error(ApiError.from(response))
            }
        }
    }
}
