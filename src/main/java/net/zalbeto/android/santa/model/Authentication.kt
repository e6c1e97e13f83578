package net.zalbeto.android.santa.model

/**
 * A session: its token, the Login that opened it and the logged-in user. An authentication built
 * from a saved token has neither login nor user.
 */
class Authentication(
    val token: String?,
    val login: Login?,
    val user: User?
)
