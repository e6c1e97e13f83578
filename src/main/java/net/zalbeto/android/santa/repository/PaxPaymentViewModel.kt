/*
 * Fetches the current user and submits a credit-card purchase of a travel package, reporting each
 * request as LiveData of Model. getMe reuses the private meLiveData across calls, while
 * sendPayment creates a new LiveData per payment. sendPayment first maps the package, card and
 * paxes into a PackagesRequest.BuyJSON, stripping separators from card fields. It then enqueues
 * the purchase with the token from AuthenticationLiveData.
 */
package net.zalbeto.android.santa.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import net.zalbeto.android.santa.guide.model.CreditCard
import net.zalbeto.android.santa.livedata.AuthenticationLiveData
import net.zalbeto.android.santa.model.Pax
import net.zalbeto.android.santa.model.TravelPackage
import net.zalbeto.android.santa.model.User
import net.zalbeto.android.santa.repository.request.LoginRequest
import net.zalbeto.android.santa.repository.request.PackagesRequest
import net.zalbeto.android.santa.repository.retrofit.ApiClient
import net.zalbeto.android.santa.repository.retrofit.ApiError
import net.zalbeto.android.utils.Model

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaxPaymentViewModel : ViewModel() {
    /**
     * Private and reused, so repeated getMe calls share one stream and whichever reply arrives
     * last wins.
     */
    private val meLiveData: MutableLiveData<Model<User>> = MutableLiveData()

    fun getMe(): LiveData<Model<User>> {
        meLiveData.value = Model.loading()

        ApiClient.getClient()
            .create(LoginRequest::class.java)
            .getUser(AuthenticationLiveData.getToken())
            .enqueue(object : Callback<User> {
                override fun onFailure(call: Call<User>, t: Throwable) {
                    meLiveData.value = Model.error(ApiError(0, t.message, t.message))
                }

                override fun onResponse(call: Call<User>, response: Response<User>) {
                    meLiveData.value = if (response.isSuccessful) {
                        Model.success(response.body())
                    } else {
                        Model.error(ApiError(response.code(), response.message(), response.message()))
                    }
                }
            })

        return meLiveData
    }

    fun sendPayment(travelPackage: TravelPackage, creditCard: CreditCard, paxes: List<Pax>): LiveData<Model<Void>> {
        val paymentLiveData: MutableLiveData<Model<Void>> = MutableLiveData()
        // Set before the request so the caller sees loading immediately.
        paymentLiveData.value = Model.loading()

        val callback = object : Callback<Void> {
            override fun onFailure(call: Call<Void>, t: Throwable) {
                paymentLiveData.value = Model.error(ApiError(0, t.message, t.message))
            }

            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                paymentLiveData.value = if (response.isSuccessful) {
                    Model.success(response.body())
                } else {
                    Model.error(ApiError(response.code(), response.message(), response.message()))
                }
            }
        }

        val buyJSON: PackagesRequest.BuyJSON = PackagesRequest.BuyJSON()
        buyJSON.paymentForm = PackagesRequest.BuyJSON.Type.creditCard.name
        // A null id falls back to "-1", giving package id -1; a non-numeric id makes
        // Integer.parseInt throw NumberFormatException before any request is sent.
        buyJSON.packageId = Integer.parseInt(travelPackage.id ?: "-1")
        buyJSON.toDate = travelPackage.date
        buyJSON.creditCard = PackagesRequest.CreditCardJSON().apply {
            // Spaces are stripped, e.g. "1234 5678" becomes "12345678".
            card_number = creditCard.cardNumber.replace(" ", "")
            // The slash is removed, e.g. "12/29" becomes "1229".
            card_duedate = creditCard.validity.replace("/", "")
            card_cvv = creditCard.cvv
            holder_name = creditCard.holderName
            // Only dots are removed, so "123.456.789-00" becomes "123456789-00"; the dash stays.
            holder_document = creditCard.cpf.replace(".", "")
            holder_phone = creditCard.phone
        }
        buyJSON.group = paxes

        ApiClient.getClient()
            .create(PackagesRequest::class.java)
            .onBuySelfPackage(AuthenticationLiveData.getToken(), Integer.parseInt(travelPackage.id ?: "-1"), buyJSON)
            .enqueue(callback)

        return paymentLiveData
    }
}
