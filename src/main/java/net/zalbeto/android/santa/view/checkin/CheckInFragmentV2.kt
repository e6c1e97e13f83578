/*
 * Shows and edits the passenger check-ins for one Appointment, which the fragment reads from its
 * host activity's intent extras. The header comes from the first event, and the existing check-ins
 * are loaded through CheckInViewModel into the checkIns list. Events are shown as an outer list,
 * and each event holds a nested list of its passengers. Every checkbox change and every "more" tap
 * comes back to this fragment. A checkbox change updates the shared checkIns list, recounts the
 * header and reveals the save button, and saving sends the appointment together with the whole
 * list.
 */
package net.zalbeto.android.santa.view.checkin

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import net.zalbeto.android.santa.R
import net.zalbeto.android.santa.model.Appointment
import net.zalbeto.android.santa.model.CheckIn
import net.zalbeto.android.santa.model.Event
import net.zalbeto.android.santa.model.Pax
import net.zalbeto.android.santa.repository.CheckInViewModel
import net.zalbeto.android.santa.view.GeneralActivity
import net.zalbeto.android.santa.view.helpers.SnackbarHelper
import net.zalbeto.android.utils.AlertHelper
import net.zalbeto.android.utils.Model

class CheckInFragmentV2 : Fragment(), CompoundButton.OnCheckedChangeListener,
    View.OnClickListener {
    companion object {
        /**
         * Key under which the host activity's intent extras carry the serialized Appointment.
         */
        const val APPOINTMENT = "appointment"
    }

    /**
     * One dialog slot shared by the load and save requests: a loading emission fills it, and the
     * next emission from the same observer dismisses it.
     */
    lateinit var progressDialog: Dialog
    lateinit var appointment: Appointment
    /**
     * Assigned only after a successful load. The adapters receive this same list instance, so
     * CheckIns added in onCheckedChanged are also seen by later binds.
     */
    lateinit var checkIns: MutableList<CheckIn>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_checkin_editor, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { this.activity?.onBackPressed() }
        // Save stays hidden until a checkbox changes, and onCheckedChanged is what shows it.
        requireView().findViewById<Button>(R.id.button_save).visibility = View.GONE

        // The cast needs the host activity to have been started with an Appointment stored under
        // APPOINTMENT.
        appointment = activity?.intent?.extras?.getSerializable(APPOINTMENT) as Appointment
        val events = appointment.events
        if (events != null) {
            if (events.isNotEmpty()) {
                // Only the first event supplies the title and subtitle, even when the appointment
                // has several events.
                val event: Event = events[0]

                requireView().findViewById<TextView>(R.id.text_title).text = event.service?.name
                requireView().findViewById<TextView>(R.id.text_subtitle).text = event.flight
                // The total is the sum of group sizes over all events, with null groups skipped.
                // For example, groups of 2 and 3 plus one null group give 5, and the checked count
                // starts at 0.
                var paxes = 0
                events.forEach {
                    if (null != it.group) {
                        paxes += it.group.size
                    }
                }

                requireView().findViewById<TextView>(R.id.text_checked_passengers).text =
                    getString(R.string.checked_paxes, 0, paxes)
            }

            // The view model is scoped to this fragment, and observing with viewLifecycleOwner
            // ties each observer to the fragment's view.
            val viewModel = ViewModelProviders.of(this).get(CheckInViewModel::class.java)
            viewModel.get(appointment).observe(viewLifecycleOwner, Observer { result ->
                if (Model.isLoading(result)) {
                    progressDialog = ProgressDialog.show(context, null, getString(R.string.wait))
                    return@Observer
                }
                progressDialog.dismiss()

                if (Model.isSuccess(result)) {
                    result?.data?.let {
                        // The loaded data is copied into a new ArrayList, so the fragment owns a
                        // list it can change.
                        checkIns = arrayListOf<CheckIn>().apply { addAll(it) }
                        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
                            LinearLayoutManager(context)
                        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter =
                            EventsAdapter(events, this, checkIns, this)

                        // Binding the checkboxes fires onCheckedChanged, which shows the save button; hide it again
                        Handler().postDelayed(Runnable {
                            view?.findViewById<Button>(R.id.button_save)?.visibility = View.GONE
                        }, 100)
                    }
                } else {
                    // Any result that is neither loading nor success shows the API error message
                    // in an alert.
                    AlertHelper.with(context).show(result?.apiError?.message)
                }
            })
            requireView().findViewById<Button>(R.id.button_save).setOnClickListener {
                // Each tap starts a new save request with its own observer, and sends the whole
                // current checkIns list.
                viewModel.save(appointment, checkIns)
                    .observe(viewLifecycleOwner, Observer { result ->
                        if (Model.isLoading(result)) {
                            progressDialog =
                                ProgressDialog.show(context, null, getString(R.string.wait))
                            return@Observer
                        }
                        progressDialog.dismiss()

                        if (Model.isSuccess(result)) {
                            // After a successful save the button hides again until the next
                            // checkbox change.
                            requireView().findViewById<Button>(R.id.button_save).visibility =
                                View.GONE
                            SnackbarHelper.showShort(requireView(), "Tudo certo, obrigado!")
                        } else {
                            AlertHelper.with(context).show(result?.apiError?.message)
                        }
                    })
            }
        }
    }

    /**
     * Called with the Pax that PaxesAdapter stored as the checkbox tag. The matching CheckIn is
     * found by pax id and updated, or a new one is added, and then the checked entries in the
     * whole list are counted. For example, with 5 passengers and 2 checked CheckIns, the header
     * receives 2 and 5, and save becomes visible.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val pax = buttonView?.tag as Pax
        val checkIn: CheckIn? = checkIns.firstOrNull { it.pax?.id == pax.id }
        if (null == checkIn) {
            checkIns.add(CheckIn(pax, isChecked))
        } else {
            checkIn.isChecked = isChecked
        }
        var checked = 0
        checkIns.forEach {
            if (it.isChecked) {
                checked++
            }
        }
        var paxes = 0
        // The total is computed the same way as in the header setup, from the appointment's
        // events.
        appointment.events?.forEach {
            if (null != it.group) {
                paxes += it.group.size
            }
        }

        requireView().findViewById<TextView>(R.id.text_checked_passengers).text =
            getString(R.string.checked_paxes, checked, paxes)

        requireView().findViewById<Button>(R.id.button_save).visibility = View.VISIBLE
    }

    /**
     * The tag comes from the "more" view. The Pax is handed to PaxEventsFragment under the "pax"
     * key through GeneralActivity, with request code 0 and the main app theme.
     */
    override fun onClick(v: View?) {
        val pax = v?.tag as Pax
        val bundle = Bundle()
        bundle.putSerializable("pax", pax)

        GeneralActivity.startForResult(
            this,
            PaxEventsFragment::class.java,
            bundle,
            0,
            R.style.AppTheme_Main
        )
    }


    /**
     * Holds one event row: a nested list for its passengers and a text for the OS number and
     * operator.
     */
    class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val paxesRecyclerView: RecyclerView = itemView.findViewById(R.id.paxes_recycler_view)
        val os: TextView = itemView.findViewById(R.id.text_os)
    }

    class PaxViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkBox: CheckBox = itemView.findViewById(R.id.checkbox)
        val more: TextView = itemView.findViewById(R.id.text_more)
    }

    /**
     * Gives one row per event. Each bind creates a new PaxesAdapter for that event's group,
     * passing along the same listeners and checkIns list.
     */
    class EventsAdapter(
        private val events: List<Event>,
        private val onCheckedChangeListener: CompoundButton.OnCheckedChangeListener,
        private val checkIns: List<CheckIn>,
        private val onClickListener: View.OnClickListener
    ) : RecyclerView.Adapter<EventViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
            return EventViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.listitem_event, parent, false
                )
            )
        }

        override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
            val event = events.get(position)
            // When no operator is set, the row shows the fixed "Não informado" text after the OS
            // number.
            if (null != event.operator) {
                holder.os.text =
                    String.format("OS %d\nOperador: %s", event.fk_nroOS, event.operator)
            } else {
                holder.os.text =
                    String.format("OS %d\nOperador: Não informado", event.fk_nroOS)
            }
            val paxes = event.group
            // The nested passenger list is set up only when the event has a group.
            if (null != paxes) {
                holder.paxesRecyclerView.layoutManager =
                    LinearLayoutManager(holder.itemView.context)
                holder.paxesRecyclerView.adapter = PaxesAdapter(
                    paxes,
                    onCheckedChangeListener,
                    checkIns,
                    onClickListener
                )
            }
        }

        override fun getItemCount(): Int {
            return events.size
        }
    }

    /**
     * Gives one checkbox row per passenger. Each row's checkbox and "more" view carry the Pax as
     * their tag, so the listeners know which passenger was touched.
     */
    class PaxesAdapter(
        private val paxes: List<Pax>,
        private val onCheckedChangeListener: CompoundButton.OnCheckedChangeListener,
        private val checkIns: List<CheckIn>,
        private val onClickListener: View.OnClickListener
    ) : RecyclerView.Adapter<PaxViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaxViewHolder {
            return PaxViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.listitem_checkin, parent, false
                )
            )
        }

        override fun onBindViewHolder(holder: PaxViewHolder, position: Int) {
            val pax = paxes.get(position)
            holder.checkBox.tag = pax
            holder.checkBox.text = pax.name
            // Reset first, with no listener, so a recycled holder never keeps the previous pax's
            // state nor reports it as this pax's. A pax with no matching CheckIn stays unchecked.
            holder.checkBox.setOnCheckedChangeListener(null)
            holder.checkBox.isChecked = false
            holder.checkBox.setOnCheckedChangeListener(onCheckedChangeListener)
            holder.more.tag = pax
            holder.more.setOnClickListener(onClickListener)
            // This is a linear scan where the first CheckIn with the same pax id decides the
            // state. Setting the checkbox here happens with the listener attached, so a stored
            // true reports back to onCheckedChanged, and that call is what brings the header count
            // up to the loaded value.
            for (checkIn in checkIns) {
                if (pax.id == checkIn.pax?.id) {
                    holder.checkBox.isChecked = checkIn.isChecked
                    break
                }
            }

        }

        override fun getItemCount(): Int {
            // The row count is the size of this event's passenger list.
            return paxes.size
        }
    }
}
