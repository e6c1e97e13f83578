package net.zalbeto.android.santa.model

import java.io.Serializable

/**
 * A passenger as the screens show and pick it. The id is numeric text. A data class, so lists
 * find and remove a passenger by its values.
 */
data class Passenger(
    val id: String?,
    val name: String?,
    val username: String?,
    val document: String?
) : Serializable
