package net.zalbeto.android.santa.model

/**
 * The login form as sent to the server. The login screen leaves deviceId and pushToken null.
 */
class Login(
    val base: String?,
    val deviceId: String?,
    val username: String?,
    var password: String?,
    val pushToken: String?,
    val vehicle: String?,
    val category: String?,
    val licensePlate: String?
)
