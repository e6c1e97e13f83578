package net.zalbeto.android.santa.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import net.zalbeto.android.santa.livedata.AuthenticationLiveData
import net.zalbeto.android.santa.repository.request.PackagesRequest
import net.zalbeto.android.santa.repository.request.PackagesRequest.PackageJSON
import net.zalbeto.android.santa.repository.retrofit.ApiClient
import net.zalbeto.android.utils.Model

object PackagesRepository {

    /**
     * No loading state is posted: the screen's mapper would turn it into an error.
     */
    @JvmStatic
    fun getGuidePackages(): LiveData<Model<List<PackageJSON>>> {
        val liveData: MutableLiveData<Model<List<PackageJSON>>> = MutableLiveData()

        request()
            .getPackages(AuthenticationLiveData.getToken())
            .enqueue(modelCallback(liveData))

        return liveData
    }

    /**
     * Loading is set at once, so the payment screen shows its dialog until the result arrives.
     */
    @JvmStatic
    fun buyPackage(buyJSON: PackagesRequest.BuyJSON): LiveData<Model<*>> {
        val liveData: MutableLiveData<Model<*>> = MutableLiveData()
        liveData.value = Model.loading<Void>()

        request()
            .buyPackage(AuthenticationLiveData.getToken(), buyJSON)
            .enqueue(modelCallback(liveData))

        return liveData
    }

    private fun request(): PackagesRequest = ApiClient.getClient().create(PackagesRequest::class.java)
}
