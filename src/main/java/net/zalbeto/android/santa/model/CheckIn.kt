package net.zalbeto.android.santa.model

import java.io.Serializable

/**
 * Whether one pax of an appointment has checked in. Serializable because Pax holds one.
 */
class CheckIn(
    val pax: Pax?,
    var isChecked: Boolean
) : Serializable
