package net.zalbeto.android.santa.model

import java.io.Serializable
import java.util.Calendar
import java.util.Date

/**
 * A travel package that can be bought. The id is numeric text. date is the purchase date chosen
 * for it, null until one is set. Serializable: the images, amenities and invalidDates lists must be
 * serializable lists.
 */
class TravelPackage(
    val id: String?,
    val name: String?,
    val subtitle: String?,
    val price: Float?,
    val city: String?,
    val state: String?,
    val images: List<String>?,
    val description: String?,
    val schedule: String?,
    val amenities: List<String>?,
    val itinerary: String?,
    val notes: String?,
    val invalidDates: List<InvalidDate>?,
    var date: Date?
) : Serializable {

    fun setDate(calendar: Calendar?) {
        date = calendar?.time
    }

    /**
     * True when the day of [day] lies in no invalid period.
     */
    fun isAvailable(day: Calendar): Boolean = invalidDates?.none { it.includes(day) } ?: true

    /**
     * The first day from today on that lies in no invalid period, at the current time of day.
     */
    fun getNextAvailableDate(): Calendar {
        val calendar = Calendar.getInstance()
        while (!isAvailable(calendar)) {
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }
        return calendar
    }
}
