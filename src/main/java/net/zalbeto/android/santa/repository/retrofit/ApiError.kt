package net.zalbeto.android.santa.repository.retrofit

import com.google.gson.Gson
import com.google.gson.JsonParseException

import java.io.IOException

import retrofit2.Response

/**
 * A failed request. [code] is the HTTP status, or 0 when no response arrived; [message] is the
 * status text or the failure's message; [displayMessage] is the text meant for the user.
 */
class ApiError(val code: Int, val message: String?, val displayMessage: String?) {

    /**
     * The server's error body, {"message": "..."}.
     */
    private class ErrorBody(val message: String?)

    companion object {
        /**
         * Maps a non-2xx response. The display message is the "message" of the server's JSON
         * error body when there is one, else the status text. Reading the body consumes it.
         */
        @JvmStatic
        fun from(response: Response<*>): ApiError {
            val serverMessage = try {
                response.errorBody()?.string()?.let { Gson().fromJson(it, ErrorBody::class.java)?.message }
            } catch (e: IOException) {
                null
            } catch (e: JsonParseException) {
                // Not JSON, or JSON of another shape.
                null
            }
            return ApiError(response.code(), response.message(), serverMessage ?: response.message())
        }
    }
}
