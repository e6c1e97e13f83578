package net.zalbeto.android.santa.guide.model

import java.io.Serializable
import net.zalbeto.android.santa.model.Passenger

/**
 * The class that represents a passenger's check-in.
 *
 * @property id An id to identify the check-in.
 * @property passenger The passenger of the check-in.
 * @property isChecked If the check-in is checked or not.
 */
class CheckIn(val id: String, val passenger: Passenger, var isChecked: Boolean) : Serializable
