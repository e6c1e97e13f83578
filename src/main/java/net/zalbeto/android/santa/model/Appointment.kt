package net.zalbeto.android.santa.model

import java.io.Serializable
import java.util.Date

/**
 * One scheduled service of the guide. Serializable: every Event in events, with its Service and
 * Pax, must be serializable too.
 */
class Appointment(
    val id: Int,
    val fk_codItemEscala: Int,
    val dateTime: Date?,
    val showUpDateTime: Date?,
    val events: List<Event>?
) : Serializable
