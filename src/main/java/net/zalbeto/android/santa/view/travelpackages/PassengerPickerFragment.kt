package net.zalbeto.android.santa.view.travelpackages

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import net.zalbeto.android.santa.view.GeneralActivity
import net.zalbeto.android.santa.view.passenger.PassengerSearchFragment

/**
 * Has no view of its own: it opens the passenger search at once, and the chosen passenger opens the
 * travel packages. Either way this screen then closes.
 */
class PassengerPickerFragment : Fragment() {

    companion object {
        private const val REQUEST_PASSENGER = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the search is already open and its result still comes back here.
        if (savedInstanceState == null) {
            GeneralActivity.startForResult(this, PassengerSearchFragment::class.java, REQUEST_PASSENGER)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PASSENGER) return

        // A cancelled search, or one with no passenger, just closes.
        val passenger = if (resultCode == Activity.RESULT_OK) PassengerSearchFragment.result(data) else null
        if (passenger != null) {
            GeneralActivity.start(
                requireContext(),
                TravelPackagesFragment::class.java,
                TravelPackagesFragment.args(passenger)
            )
        }
        activity?.finish()
    }
}
