package net.zalbeto.android.santa.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import net.zalbeto.android.santa.livedata.AuthenticationLiveData
import net.zalbeto.android.santa.repository.request.PackagesRequest
import net.zalbeto.android.santa.repository.request.PackagesRequest.PackageJSON
import net.zalbeto.android.santa.repository.retrofit.ApiClient
import net.zalbeto.android.santa.repository.retrofit.ApiError
import net.zalbeto.android.utils.Model

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object PackagesRepository {

    /**
     * No loading state is posted: the screen's mapper would turn it into an error.
     */
    @JvmStatic
    fun getGuidePackages(): LiveData<Model<List<PackageJSON>>> {
        val liveData: MutableLiveData<Model<List<PackageJSON>>> = MutableLiveData()

        request()
            .getPackages(AuthenticationLiveData.getToken())
            .enqueue(object : Callback<List<PackageJSON>> {
                override fun onFailure(call: Call<List<PackageJSON>>, t: Throwable) {
                    liveData.value = Model.error(ApiError(0, t.message, t.message))
                }

                override fun onResponse(call: Call<List<PackageJSON>>, response: Response<List<PackageJSON>>) {
                    liveData.value = if (response.isSuccessful) {
                        Model.success(response.body())
                    } else {
                        Model.error(ApiError.from(response))
                    }
                }
            })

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

    private fun request(): PackagesRequest = ApiClient.getClient().create(PackagesRequest::class.java)
}
