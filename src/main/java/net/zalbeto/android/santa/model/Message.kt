package net.zalbeto.android.santa.model

import java.util.Date

/**
 * A notification the guide sent to one passenger.
 */
class Message(
    val to: Passenger?,
    val text: String?,
    val dateTime: Date?
)
