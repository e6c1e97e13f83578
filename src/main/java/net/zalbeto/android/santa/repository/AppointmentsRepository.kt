package net.zalbeto.android.santa.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import net.zalbeto.android.santa.livedata.AuthenticationLiveData
import net.zalbeto.android.santa.model.AppointmentWrapper
import net.zalbeto.android.santa.repository.request.CheckInsRequest
import net.zalbeto.android.santa.repository.retrofit.ApiClient
import net.zalbeto.android.utils.Model

/**
 * The guide's appointments, held in one LiveData shared by every screen, so a reload from one
 * screen reaches the others.
 */
object AppointmentsRepository {
    private val liveData: MutableLiveData<Model<AppointmentWrapper>> = MutableLiveData()

    /**
     * Loads the appointments only when nothing is held yet or the last load failed; otherwise the
     * held list is returned as it is.
     */
    fun getAppointments(): LiveData<Model<AppointmentWrapper>> {
        val current = liveData.value
        if (current == null || Model.isError(current)) reload()
        return liveData
    }

    /**
     * Posts loading, then the fresh list or the error, into the shared LiveData.
     */
    fun reload(): LiveData<Model<AppointmentWrapper>> {
        liveData.value = Model.loading()

        ApiClient.getClient()
            .create(CheckInsRequest::class.java)
            .getAppointments(AuthenticationLiveData.getToken())
            .enqueue(modelCallback(liveData))

        return liveData
    }
}
