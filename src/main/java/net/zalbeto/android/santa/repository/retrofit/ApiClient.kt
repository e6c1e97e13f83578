package net.zalbeto.android.santa.repository.retrofit

import android.os.Handler
import android.os.Looper

import com.google.gson.GsonBuilder

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the one Retrofit instance the repositories share. The base URL is read from the system
 * property "api.url" on every call, and a new instance is built when it has changed, so a test can
 * point the app at a server on any port before the next request.
 */
object ApiClient {
    private const val DEFAULT_URL = "http://127.0.0.1:8080/"

    /**
     * The server timestamp pattern of view.helpers.FormatHelper. Like that class, no time zone is
     * set, so dates are read and written in the device's default zone and the trailing Z is text.
     */
    private const val SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

    private var baseUrl: String? = null
    private var retrofit: Retrofit? = null

    @JvmStatic
    @Synchronized
    fun getClient(): Retrofit {
        val property = System.getProperty("api.url", DEFAULT_URL)
        // Retrofit only accepts a base URL that ends in a slash.
        val url = if (property.endsWith("/")) property else "$property/"

        val current = retrofit
        if (current != null && url == baseUrl) return current

        val gson = GsonBuilder()
            .setDateFormat(SERVER_DATE_FORMAT)
            .create()

        return Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create(gson))
            // Callbacks on the main thread, where the repositories set LiveData values; Retrofit
            // picks this executor itself only when it detects the Android runtime.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
            .also {
                retrofit = it
                baseUrl = url
            }
    }
}
