package net.zalbeto.android.santa.model

import java.util.Date

/**
 * One event of a passenger's trip.
 */
class TripEvent(
    val name: String?,
    val flight: String?,
    val startDate: Date?,
    val showUpAt: Date?
)
