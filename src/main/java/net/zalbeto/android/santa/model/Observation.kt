package net.zalbeto.android.santa.model

import java.io.Serializable
import java.util.Date

/**
 * A note about one passenger. A new observation has a null id until the server stores it. A data
 * class, so lists find and remove an observation by its values.
 */
data class Observation(
    val id: Int?,
    var text: String?,
    var pax: Passenger?,
    val dateTime: Date?
) : Serializable
