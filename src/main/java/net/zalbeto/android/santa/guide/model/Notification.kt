package net.zalbeto.android.santa.guide.model

import java.io.Serializable
import net.zalbeto.android.santa.model.Passenger

/**
 * The class that represents a Notification entity.
 *
 * @property id An id to identify the notification.
 * @property date The date creation of the notification.
 * @property status The status of the notification.
 * @property message The message of the notification.
 * @property passengers The list of passengers that are going to be used in the notification creation.
 */
class Notification(
    val id: String?,
    val date: String?,
    val status: String?,
    var message: String?,
    var passengers: List<Passenger>?
) : Serializable
