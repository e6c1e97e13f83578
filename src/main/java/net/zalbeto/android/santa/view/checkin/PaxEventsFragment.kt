/*
 * Shows one passenger's trip as a single scrolling list. The fragment reads a Pax from its
 * arguments, puts its name and locator in the header, then observes TripViewModel.get(pax) and
 * reacts to each Model<Trip> it emits. A loading state shows the progress bar, a success installs
 * a new Adapter over the Trip, and an error raises an alert. The Adapter turns the trip into one
 * run of positions, with all accommodations first and all events after, and binds both kinds into
 * the same row layout held by ViewHolder.
 */
package net.zalbeto.android.santa.view.checkin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.text.DateFormat
import java.util.Locale

import net.zalbeto.android.santa.R
import net.zalbeto.android.santa.model.Accommodation
import net.zalbeto.android.santa.model.Pax
import net.zalbeto.android.santa.model.Trip
import net.zalbeto.android.santa.model.TripEvent
import net.zalbeto.android.santa.repository.TripViewModel
import net.zalbeto.android.utils.AlertHelper
import net.zalbeto.android.utils.Model

class PaxEventsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_all_events, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<Toolbar>(R.id.toolbar).run {
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
        // The progress bar starts hidden; the observer below shows it only while the model reports
        // loading.
        requireView().findViewById<ProgressBar>(R.id.progress_bar).run {
            visibility = View.GONE
        }
        // Requires a Pax stored under the "pax" argument key; if it is absent or not a Pax, the
        // cast throws before anything is observed.
        val pax = arguments?.getSerializable("pax") as Pax
        requireView().findViewById<TextView>(R.id.text_title).run { text = pax.name }
        requireView().findViewById<TextView>(R.id.text_subtitle).run {
            text = "Localizador: ${pax.locator}"
        }
        // ViewModelProviders.of(this) scopes the view model to this fragment, and the observer is
        // tied to viewLifecycleOwner, so it stops receiving updates when the view is destroyed.
        val viewModel: TripViewModel = ViewModelProviders.of(this).get(TripViewModel::class.java)
        viewModel.get(pax).observe(viewLifecycleOwner, object : Observer<Model<Trip>> {
            override fun onChanged(model: Model<Trip>?) {
                // Each emission runs the loading, success and error checks independently; any
                // state other than loading hides the bar.
                if (Model.isLoading(model)) {
                    requireView().findViewById<ProgressBar>(R.id.progress_bar).run {
                        visibility = View.VISIBLE
                    }
                } else {
                    requireView().findViewById<ProgressBar>(R.id.progress_bar).run {
                        visibility = View.GONE
                    }
                }
                if (Model.isSuccess(model)) {
                    model?.data?.let { trip ->
                        requireView().findViewById<RecyclerView>(R.id.recycler_view).run {
                            layoutManager = LinearLayoutManager(this@PaxEventsFragment.context)
                            // Each successful emission replaces the adapter with one built from
                            // the new Trip, so the list always shows the latest data.
                            adapter = Adapter(trip)
                        }
                    }
                }
                if (Model.isError(model)) {
                    AlertHelper.with(context).show(model?.apiError?.message)
                }
            }
        })
    }

    class Adapter(private val trip: Trip) : RecyclerView.Adapter<Adapter.ViewHolder>() {

        /**
         * Either list may be null; every size check below counts a null list as zero items.
         */
        private val events: List<TripEvent>? = trip.events
        private val accomodations: List<Accommodation>? = trip.accomodations

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.listitem_all_event, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Dates and times are formatted as short Brazilian Portuguese values.
            val formatter = DateFormat.getDateInstance(DateFormat.SHORT, Locale("pt", "br"))
            holder.run {
                // Holders are recycled, so every field is reset first; otherwise a row could keep
                // text or a visible subtitle from the item it showed before.
                subtitle.visibility = View.GONE
                title.text = ""
                date.text = ""
                time.text = ""
                showUpAt.text = ""
                // Accommodation rows put the start date in the date slot and the end date,
                // formatted as a date, in the time slot, with the phone as a visible subtitle.
                if (position < (accomodations?.size ?: 0)) {
                    accomodations?.run {
                        get(position).run {
                            title.text = name
                            startDate?.let{ date.text = formatter.format(it) }
                            endDate?.let { time.text = formatter.format(it) }
                            subtitle.text = phone
                            subtitle.visibility = View.VISIBLE
                        }
                    }
                } else {
                    // Example: with 2 accommodations and 3 events, position 3 gives pos 1, which
                    // is the second event.
                    val pos = position - (accomodations?.size ?: 0)
                    events?.run {
                        val event = get(pos)
                        title.text = event.name
                        // A null flight leaves the subtitle hidden from the reset above; because
                        // isBlank is checked first, the trimmed text is never empty when
                        // substring(0, 1) runs.
                        event.flight?.run {
                            // Blank flight text, or text starting with "-" after trimming, hides
                            // the subtitle.
                            if (isBlank() || trim().substring(0, 1) == "-") {
                                subtitle.visibility = View.GONE
                            } else {
                                subtitle.visibility = View.VISIBLE
                                subtitle.text = this
                            }
                        }
                        // The event's start date fills both the date slot and the time slot.
                        event.startDate?.let {
                            date.text = formatter.format(it)
                            val timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT, Locale("pt", "br"))
                            time.text = timeFormatter.format(it)
                        }
                        event.showUpAt?.let {
                            val timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT, Locale("pt", "br"))
                            val showUpTime = timeFormatter.format(it)
                            // The formatted show-up time is passed as the argument of the
                            // show_up_at string resource.
                            showUpAt.text = itemView.context.getString(R.string.show_up_at, showUpTime)
                        }
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            // Example: 2 accommodations plus 3 events gives 5 rows; if both lists are null, the
            // list is empty.
            return (events?.size ?: 0) + (accomodations?.size ?: 0)
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val title: TextView = itemView.findViewById(R.id.text_title)
            val subtitle: TextView = itemView.findViewById(R.id.text_subtitle)
            val date: TextView = itemView.findViewById(R.id.text_date)
            val time: TextView = itemView.findViewById(R.id.text_time)
            val showUpAt: TextView = itemView.findViewById(R.id.text_show_up_at)
        }
    }
}
