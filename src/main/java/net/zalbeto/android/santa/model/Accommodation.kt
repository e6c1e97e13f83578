/*
 * Holds one lodging stay with optional dates and contact details; id defaults to 0.
 */
package net.zalbeto.android.santa.model

import java.util.Date

class Accommodation (
    val id: Int = 0,
    val startDate: Date?,
    val endDate: Date?,
    val name: String?,
    val phone: String?,
    val address: String?
)
