package net.zalbeto.android.santa.model

import java.io.Serializable

/**
 * A passenger inside an appointment event. The locator finds the passenger's trip.
 */
class Pax(
    val id: Int,
    val name: String?,
    val locator: String?,
    val checkin: CheckIn?,
    val observations: List<Observation>?
) : Serializable
