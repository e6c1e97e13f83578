package net.zalbeto.android.utils

import net.zalbeto.android.santa.repository.retrofit.ApiError

/**
 * The state of one request as repositories post it: loading, success with its data (which may be
 * null), or error with an optional ApiError.
 *
 * Kotlin rather than Java for the out variance: a Kotlin branch yielding Model<MutableList<X>> and
 * one yielding Model<List<X>> must meet in Model<List<X>> (IPassengerSearchViewModel). Java reads
 * the fields directly and calls the factories as statics.
 */
class Model<out T> private constructor(
    @JvmField val status: Status,
    @JvmField val data: T?,
    @JvmField val apiError: ApiError?
) {

    enum class Status {
        LOADING, SUCCESS, ERROR
    }

    companion object {
        @JvmStatic
        fun <T> success(): Model<T> = Model(Status.SUCCESS, null, null)

        @JvmStatic
        fun <T> success(data: T?): Model<T> = Model(Status.SUCCESS, data, null)

        @JvmStatic
        fun <T> error(): Model<T> = Model(Status.ERROR, null, null)

        @JvmStatic
        fun <T> error(apiError: ApiError?): Model<T> = Model(Status.ERROR, null, apiError)

        @JvmStatic
        fun <T> loading(): Model<T> = Model(Status.LOADING, null, null)

        /**
         * The three checks are false for a null model, so callers can pass a LiveData value as it
         * is.
         */
        @JvmStatic
        fun isSuccess(model: Model<*>?): Boolean = model?.status == Status.SUCCESS

        @JvmStatic
        fun isLoading(model: Model<*>?): Boolean = model?.status == Status.LOADING

        @JvmStatic
        fun isError(model: Model<*>?): Boolean = model?.status == Status.ERROR
    }
}
