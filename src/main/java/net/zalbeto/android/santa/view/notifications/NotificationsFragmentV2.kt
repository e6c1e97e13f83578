/*
 * Shows the user's messages in a RecyclerView, fetching them again from NotificationsApi every
 * time the fragment resumes. The observed Model drives three independent outcomes: a progress bar
 * while loading, the list plus an empty-state label on success, and an alert on error. The
 * toolbar's navigation button goes back, and the add button opens NotificationEditorFragment
 * through GeneralActivity for a result. The nested Adapter binds each message's recipient name,
 * text and formatted date to a row.
 */
package net.zalbeto.android.santa.view.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.DateFormat
import net.zalbeto.android.santa.R
import net.zalbeto.android.santa.model.Message
import net.zalbeto.android.santa.repository.NotificationsApi
import net.zalbeto.android.santa.view.GeneralActivity
import net.zalbeto.android.utils.AlertHelper
import net.zalbeto.android.utils.Model

class NotificationsFragmentV2 : Fragment() {

    /**
     * Request code passed to GeneralActivity.startForResult for the editor screen.
     */
    private val requestAddNotification = 300

    class Adapter(private val messages: List<Message>) :
        RecyclerView.Adapter<Adapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.listitem_notification, parent, false)

            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The adapter holds the list it was given and never changes it; new data arrives as a
            // whole new Adapter.
            val message = messages[position]

            // A message with no recipient leaves the title empty.
            holder.title.text = message.to?.name
            holder.notification.text = message.text

            // When dateTime is null the date view is cleared. Otherwise it uses the device locale's
            // default date and time style.
            if (message.dateTime != null) {
                holder.date.text = DateFormat.getDateTimeInstance().format(message.dateTime)
            } else {
                holder.date.text = null
            }
        }

        override fun getItemCount(): Int {
            return messages.size
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            /**
             * The !! makes holder creation throw at once if the row layout lacks one of these ids.
             */
            val title = itemView.findViewById<TextView>(R.id.text_title)!!
            val notification = itemView.findViewById<TextView>(R.id.text_notification)!!
            val date = itemView.findViewById<TextView>(R.id.text_date)!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_notificationsv2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {

                // Hands back navigation to the host activity, which pops or closes as it normally
                // would.
                activity?.onBackPressed()
            }
        })

        requireView().findViewById<ImageButton>(R.id.image_button_add_notification)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    GeneralActivity.startForResult(
                        this@NotificationsFragmentV2,
                        NotificationEditorFragment::class.java,
                        requestAddNotification
                    )
                }
            })
    }

    override fun onResume() {
        super.onResume()

        // Returning from the editor resumes the fragment, so the list is fetched again here.
        // Observing with the fragment as owner delivers changes only while it is at least started.
        NotificationsApi().get().observe(this, object : Observer<Model<List<Message>>> {

            override fun onChanged(model: Model<List<Message>>?) {

                // Only the loading state shows the bar; success, error and a null model all hide
                // it.
                if (Model.isLoading(model)) {
                    requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility =
                        ProgressBar.VISIBLE
                } else {
                    requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility =
                        ProgressBar.GONE
                }

                if (Model.isSuccess(model)) {

                    // A success with null data leaves the current list and empty label as they
                    // were.
                    val messages = model?.data

                    if (messages != null) {

                        // The layout manager and adapter are both replaced on every success, so
                        // the whole list is redrawn rather than diffed.
                        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
                            LinearLayoutManager(context)

                        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter =
                            Adapter(messages)

                        // An empty list is still installed, so old rows are cleared before the
                        // empty label appears.
                        if (messages.isEmpty()) {
                            requireView().findViewById<TextView>(R.id.text_empty).visibility =
                                TextView.VISIBLE
                        } else {
                            requireView().findViewById<TextView>(R.id.text_empty).visibility =
                                TextView.GONE
                        }
                    }
                }

                // This is checked separately from loading and success, so an error shows the alert
                // without touching the list already on screen.
                if (Model.isError(model)) {
                    AlertHelper.with(context).show(model?.apiError?.message)
                }
            }
        })
    }
}
