/*
 * Shows the user's observations in a list and keeps it in step with the repository. Each time the
 * fragment resumes, it asks ObservationsRepository for a fresh LiveData and observes it: loading
 * shows the progress bar, success fills the list, and an error shows an alert. The add button
 * opens ObservationEditorFragment through GeneralActivity with a request code, and a RESULT_OK for
 * that code closes the hosting activity with RESULT_OK. Tapping a row opens the same editor with
 * that observation in a bundle.
 */
package net.zalbeto.android.santa.view.observations

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import net.zalbeto.android.santa.R
import net.zalbeto.android.santa.model.Observation
import net.zalbeto.android.santa.repository.ObservationsRepository
import net.zalbeto.android.santa.view.GeneralActivity
import net.zalbeto.android.utils.AlertHelper
import net.zalbeto.android.utils.Model

class ObservationsFragmentV2 : Fragment() {

    /**
     * onActivityResult compares against this code to tell the add-observation result apart from
     * any other result.
     */
    private val requestAddObservation = 200

    /**
     * The LiveData being observed now, kept so the next onResume can detach its observers before
     * replacing it. It is null until the first resume.
     */
    private var observations: LiveData<Model<List<Observation>>>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_observations, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view was just returned by onCreateView, so the non-null assertion holds at this
        // point.
        this.view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            this@ObservationsFragmentV2.activity?.onBackPressed()
        }

        this.view!!.findViewById<ImageButton>(R.id.imagebutton_add_observation)
            .setOnClickListener {
                // The editor is opened with requestAddObservation, the code onActivityResult
                // checks for.
                GeneralActivity.startForResult( this, ObservationEditorFragment::class.java, requestAddObservation)
            }
    }

    override fun onResume() {
        super.onResume()

        // getObservations() is called again on every resume, including after returning from the
        // editor, and its LiveData replaces the one observed before.
        observations?.removeObservers(this)
        observations = ObservationsRepository.getObservations()
        observations!!.observe(this, Observer {
            // Loading
            if (Model.isLoading(it)) {
                // The bar is visible only in the loading state. Success, error or any other state
                // hides it.
                view!!.findViewById<ProgressBar>(R.id.progress_bar).visibility =
                    View.VISIBLE
            } else {
                view!!.findViewById<ProgressBar>(R.id.progress_bar).visibility =
                    View.GONE
            }

            // Success
            if (Model.isSuccess(it)) {
                it?.data?.let { observations ->
                    view!!.findViewById<RecyclerView>(R.id.recycler_view).apply {
                        // Every success emission builds a new layout manager and adapter, so the
                        // whole list is replaced rather than updated.
                        layoutManager = LinearLayoutManager(this@ObservationsFragmentV2.context)
                        adapter = Adapter(observations)
                    }

                    // An empty list shows text_empty. Null data leaves both the list and this
                    // label untouched.
                    if (observations.isEmpty()) {
                        view!!.findViewById<TextView>(R.id.text_empty).apply {
                            visibility = View.VISIBLE
                        }
                    }
                }
            }

            // Error
            if (Model.isError(it)) {
                // An alert appears for each error emission, using the message carried in the
                // model's apiError.
                AlertHelper.with(context).show(it?.apiError?.message)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result from the add request closes this screen. For example, RESULT_CANCELED,
        // or an OK result under another code, leaves the list open.
        if (requestCode == requestAddObservation && resultCode == Activity.RESULT_OK) {
            activity?.apply {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }


    /************************************************************
     * Adapter
     ************************************************************/

    class Adapter(private val observations: List<Observation>) :
        RecyclerView.Adapter<Adapter.ViewHolder>() {

        /**
         * The row's views are looked up once per holder rather than on every bind.
         */
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val paxName: TextView = itemView.findViewById(R.id.text_passenger_name)
            val observation: TextView = itemView.findViewById(R.id.text_observation)
            val imageMore: ImageView = itemView.findViewById(R.id.image_more)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.listitem_observation_for_passenger,
                    parent,
                    false
                )
            )

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val observation = observations[position]

            // A missing passenger gives a null name, so the text view is cleared.
            holder.paxName.text = observation.pax?.name
            holder.observation.text = observation.text
            holder.itemView.setOnClickListener {
                val bundle = Bundle()
                // The whole Observation travels as a Serializable under the key "observation".
                // Unlike the add button, no request code is passed when opening the editor here.
                bundle.putSerializable("observation", observation)
                GeneralActivity.start(
                    holder.itemView.context,
                    ObservationEditorFragment::class.java,
                    bundle
                )
            }
        }

        override fun getItemCount(): Int = observations.size

    }
}
