/*
 * Describes one scheduled item with optional time, service, group, flight and show-up time;
 * Serializable so it can travel through Java serialization.
 */
package net.zalbeto.android.santa.model

import java.io.Serializable
import java.util.Date

data class Event (
    val id: Int,
    val dateTime: Date?,
    val service: Service?,
    val group: List<Pax>?,
    val fk_nroOS: Int,
    val flight: String?,
    val showUpAt: Date?,
    val operator: String?,
) : Serializable
