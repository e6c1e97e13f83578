package net.zalbeto.android.santa.guide.model

import java.io.Serializable

/**
 * The class that represents a group of passenger's check-ins.
 *
 * @property id An id to identify the group.
 * @property name The name of the group.
 * @property date A date to define the day of the check-in.
 * @property checkIns A list to hold the passengers check-ins.
 */
data class Group(
    val id: String?,
    val name: String?,
    val date: String?,
    val checkIns: List<CheckIn>?
) : Serializable
