package net.zalbeto.android.santa.model

/**
 * The logged-in user, the body of LoginRequest.getUser.
 */
class User(
    val id: Int,
    val name: String?,
    val username: String?
)
