package net.zalbeto.android.santa.model

import java.io.Serializable
import java.util.Calendar
import java.util.Date

/**
 * A period in which a travel package cannot be bought, from startDate to endDate, both days
 * included.
 */
class InvalidDate(
    val startDate: Date?,
    val endDate: Date?
) : Serializable {

    /**
     * Compares calendar days in the default time zone, so times of day do not matter. A missing
     * bound stands for the other one; a period with neither includes no day.
     */
    fun includes(day: Calendar): Boolean {
        val start = startDate ?: endDate ?: return false
        val end = endDate ?: startDate ?: return false
        val key = dayKey(day)
        return key >= dayKey(start) && key <= dayKey(end)
    }

    private fun dayKey(date: Date): Int = dayKey(Calendar.getInstance().apply { time = date })

    /**
     * Orders days: 2024-03-05 gives 20240205, since MONTH is 0-based.
     */
    private fun dayKey(calendar: Calendar): Int =
        calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH)
}
