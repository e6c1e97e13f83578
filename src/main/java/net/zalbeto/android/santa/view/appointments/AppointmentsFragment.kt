/*
 * Shows a list of appointments loaded from AppointmentsRepository, one row per appointment with
 * its first event's service name and flight, a colored check-in status and a show-up time. The
 * caller's redirect argument picks both the toolbar title and what a row's check-in button opens.
 * onStart reloads the data and observes the returned LiveData: a success replaces the adapter, an
 * error shows an alert, and the loading overlay follows the loading state. Observation and
 * notification screens are opened for a result with requestReload, and a RESULT_OK from them
 * finishes the hosting activity.
 */
package net.zalbeto.android.santa.view.appointments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import net.zalbeto.android.santa.R
import net.zalbeto.android.santa.model.Appointment
import net.zalbeto.android.santa.model.Pax
import net.zalbeto.android.santa.repository.AppointmentsRepository
import net.zalbeto.android.santa.view.GeneralActivity
import net.zalbeto.android.santa.view.checkin.CheckInActivity
import net.zalbeto.android.santa.view.notifications.NotificationsFragmentV2
import net.zalbeto.android.santa.view.observations.ObservationsFragmentV2
import net.zalbeto.android.utils.AlertHelper
import net.zalbeto.android.utils.Model

class AppointmentsFragment : Fragment() {

    /**
     * Request code 300 that the adapter passes to GeneralActivity.startForResult; onActivityResult
     * only reacts to results carrying this code.
     */
    val requestReload = 300
    /**
     * Holds a fixed list, so fresh data means a new Adapter, as onStart builds. The fragment
     * reference lets startForResult deliver results back to this fragment's onActivityResult.
     */
    class Adapter(private val appointments: List<Appointment>, private val redirect: Int?, private val fragment: AppointmentsFragment) : RecyclerView.Adapter<Adapter.AppointmentViewHolder>() {

        /**
         * Looks up the row's views once per inflated item, so rebinding a recycled row needs no
         * further findViewById calls.
         */
        class AppointmentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val appointment: TextView = itemView.findViewById(R.id.text_appointment)
            val flight: TextView = itemView.findViewById(R.id.text_flight)
            val apresentation: TextView = itemView.findViewById(R.id.text_apresentation)
            val checkIn: Button = itemView.findViewById(R.id.button_check_in)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppointmentViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.listitem_appointmentv2, parent, false)
            return AppointmentViewHolder(view)
        }

        override fun onBindViewHolder(holder: AppointmentViewHolder, position: Int) {
            val context = holder.itemView.context
            val appointment = appointments[position]
            val events = appointment.events
            // Name and flight come only from the first event, while the check-in status covers all
            // events. Without events, the row shows no name or flight and pending.
            if (!events.isNullOrEmpty()) {
                val event = events[0]
                holder.appointment.text = event.service?.name
                holder.flight.text = event.flight
                // isEmpty treats both null and "" as empty, so a missing flight hides the field
                // instead of leaving a blank line.
                if (TextUtils.isEmpty(event.flight)) {
                    holder.flight.visibility = View.GONE
                } else {
                    holder.flight.visibility = View.VISIBLE
                }
                // Count checked-in passengers against all passengers of every event
                var checkedCount = 0
                var paxCount = 0
                for (eventItem in events) {
                    // An event whose group is null adds no passengers to either count.
                    eventItem.group?.forEach { pax: Pax ->
                        paxCount++
                        if (pax.checkin != null && pax.checkin!!.isChecked) {
                            checkedCount++
                        }
                    }
                }
                // Example: 3 passengers across two events give red pending with 0 checked, yellow
                // incomplete with 1 checked and green completed with 3 checked. Events with no
                // passengers give 0 of 0, which hits this first branch and reads as pending.
                if (checkedCount == 0) {
                    holder.checkIn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shape_circle_red, 0, 0, 0)
                    holder.checkIn.setText(R.string.check_in_status_pending)
                } else if (checkedCount == paxCount) {
                    holder.checkIn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shape_circle_green, 0, 0, 0)
                    holder.checkIn.setText(R.string.check_in_status_completed)
                } else {
                    holder.checkIn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shape_circle_yellow, 0, 0, 0)
                    holder.checkIn.setText(R.string.check_in_status_incomplete)
                }
            } else {
                // Rows are recycled, so this branch resets the name, flight and status rather than
                // keeping the previous appointment's values.
                holder.appointment.text = null
                holder.flight.visibility = View.GONE
                holder.checkIn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shape_circle_red, 0, 0, 0)
                holder.checkIn.setText(R.string.check_in_status_pending)
            }

            val showUpDateString: String
            val dateTime = appointment.dateTime
            if (dateTime != null) {
                val calendar = Calendar.getInstance()
                calendar.time = dateTime
                // "Today" means the same day-of-year and the same year, both taken from calendars
                // in the default time zone. Matching only the day-of-year would count the same
                // date in another year as today.
                val dayOfYear = calendar[Calendar.DAY_OF_YEAR]
                val currentDayOfYear = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
                if (dayOfYear == currentDayOfYear && calendar[Calendar.YEAR] == Calendar.getInstance()[Calendar.YEAR]) {
                    // The day and weekday come from dateTime, but the printed time always comes
                    // from showUpDateTime. Today's rows use the default time style, and other days
                    // use the short style.
                    showUpDateString = String.format("Hoje, às %s", DateFormat.getTimeInstance().format(appointment.showUpDateTime))
                } else {
                    val dateFormat = SimpleDateFormat("EEEE", Locale.getDefault())
                    // Example: a dateTime on a Wednesday with the default locale in English gives
                    // "Wednesday", then the short date, then "às" and the short show-up time on a
                    // second line.
                    val dayOfWeek = dateFormat.format(appointment.dateTime).capitalize()
                    showUpDateString = String.format("%s, %s\nàs %s", dayOfWeek, DateFormat.getDateInstance(DateFormat.SHORT).format(appointment.dateTime), DateFormat.getTimeInstance(DateFormat.SHORT).format(appointment.showUpDateTime))
                }
                holder.apresentation.text = showUpDateString
            }
            // Each bind replaces the listener, so it always captures the appointment now shown at
            // this position. The appointment travels as a Serializable under the key
            // "appointment".
            holder.checkIn.setOnClickListener(View.OnClickListener {
                val arguments = Bundle()
                arguments.putSerializable("appointment", appointment)
                if (redirect != null) {
                    when (redirect) {
                        // Check-in starts without a result, so coming back relies on onStart
                        // reloading. A null redirect or one matching no constant makes the button
                        // do nothing.
                        SERVICES -> {
                            val intent = Intent(context, CheckInActivity::class.java)
                            intent.putExtras(arguments)
                            context.startActivity(intent)
                        }
                        OBSERVATIONS -> GeneralActivity.startForResult(fragment, ObservationsFragmentV2::class.java, arguments, fragment.requestReload)
                        NOTIFICATIONS -> GeneralActivity.startForResult(fragment, NotificationsFragmentV2::class.java, arguments, fragment.requestReload)
                    }
                }
            })
        }

        override fun getItemCount(): Int {
            return appointments.size
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_appointments, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        // If arguments exist but lack the key, getInt returns 0. That matches no constant, which
        // leaves the title null and the check-in buttons inert.
        val redirect = arguments?.getInt(REDIRECT_TO)

        val title = when (redirect) {
            SERVICES -> getString(R.string.services)
            OBSERVATIONS -> getString(R.string.observations)
            NOTIFICATIONS -> getString(R.string.notifications)
            else -> null
        }

        // A null title clears any text the layout set.
        requireView().findViewById<TextView>(R.id.text_title).text = title
    }

    override fun onStart() {
        super.onStart()
        val redirect = arguments?.getInt(REDIRECT_TO)

        // reload runs every time the fragment starts, so returning from check-in refreshes the
        // counts. Each successful emission builds a new layout manager and adapter. The shared
        // LiveData keeps one observer of this fragment: the one of an earlier start is removed.
        val appointments = AppointmentsRepository.reload()
        // Removing first keeps this fragment to a single observer when reload hands back the same
        // LiveData on every start.
        appointments.removeObservers(this)
        appointments.observe(this, Observer { model ->
            if (Model.isSuccess(model)) {
                // A success without an appointments list leaves whatever the recycler showed
                // before.
                model?.data?.appointments?.let {
                    requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
                        layoutManager = LinearLayoutManager(this@AppointmentsFragment.context!!)
                        adapter = Adapter(it, redirect, this@AppointmentsFragment) }
                }
            }
            if (Model.isError(model)) {
                AlertHelper.with(context).show(model?.apiError?.message)
            }

            // Every emission that is not loading hides the overlay, including errors and
            // successes.
            if (Model.isLoading(model)) {
                requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.view_loading).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                requireView().findViewById<View>(R.id.view_loading).visibility = View.GONE
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for requestReload count. RESULT_OK closes the whole host activity, not just
        // this fragment, while any other result returns to the list, which onStart then reloads.
        if (requestCode == requestReload) {
            if (resultCode == Activity.RESULT_OK) {
                activity?.finish()
            }
        }
    }

    /**
     * REDIRECT_TO is the argument key, and the three ints are the values compared against it in
     * both onViewCreated and the adapter's click handler.
     */
    companion object {
        const val REDIRECT_TO = "redirect_to"
        const val SERVICES = 1
        const val OBSERVATIONS = 2
        const val NOTIFICATIONS = 3
    }
}
