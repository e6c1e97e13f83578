/*
 * Reads a TravelPackage and a Passenger from the fragment arguments, fills the package screen with
 * them, and starts the payment screen for a result. extras builds those arguments, and
 * onViewCreated reads them back under the same class-name keys. When payment returns RESULT_OK,
 * the hosting activity finishes with RESULT_OK, so the screen that opened it can react.
 */
package net.zalbeto.android.santa.view.travelpackages

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import java.text.DateFormat

import net.zalbeto.android.santa.R
import net.zalbeto.android.santa.model.Passenger
import net.zalbeto.android.santa.model.TravelPackage
import net.zalbeto.android.santa.view.GeneralActivity
import net.zalbeto.android.santa.view.helpers.FormatHelper
import net.zalbeto.android.santa.view.payment.PaymentFragment

/**
 * Shows one travel package, with the date chosen in the list, and buys it for the passenger through
 * PaymentFragment. A paid package closes this screen with RESULT_OK.
 */
class TravelPackageFragment : Fragment() {

    companion object {
        /**
         * Lets onActivityResult tell the payment result apart from other results delivered to this
         * fragment.
         */
        private const val REQUEST_PAYMENT = 1

        /**
         * Both keys are class names, the same keys PaymentFragment uses.
         */
        @JvmStatic
        fun extras(travelPackage: TravelPackage?, passenger: Passenger?): Bundle {
            val bundle = Bundle()
            // Either value may be null. A null package makes onViewCreated hide the buy button and
            // fill nothing.
            bundle.putSerializable(TravelPackage::class.java.name, travelPackage)
            bundle.putSerializable(Passenger::class.java.name, passenger)
            return bundle
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_travel_package, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }

        // The nullable casts turn a missing key into null. A value of another type would still
        // throw ClassCastException.
        val travelPackage = arguments?.getSerializable(TravelPackage::class.java.name) as TravelPackage?
        val passenger = arguments?.getSerializable(Passenger::class.java.name) as Passenger?
        // Without a package there is nothing to show or buy.
        if (travelPackage == null) {
            requireView().findViewById<Button>(R.id.button_buy).visibility = View.GONE
            return
        }

        toolbar.title = travelPackage.name

        val city = travelPackage.city
        val state = travelPackage.state
        requireView().findViewById<TextView>(R.id.text_city_state).apply {
            // The line shows only when both parts are present. For example, a city with an empty
            // state hides the whole line rather than showing the city alone.
            if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(state)) {
                text = getString(R.string.city_and_state, city, state)
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        requireView().findViewById<TextView>(R.id.text_price).text =
            FormatHelper.currency(travelPackage.price)
        requireView().findViewById<TextView>(R.id.text_description).text = travelPackage.description
        requireView().findViewById<TextView>(R.id.text_schedule).text = travelPackage.schedule

        val date = travelPackage.date
        requireView().findViewById<TextView>(R.id.text_date).apply {
            if (date != null) {
                // SHORT style uses the device's default locale, giving its compact numeric date
                // form.
                text = getString(R.string.travel_package_date, DateFormat.getDateInstance(DateFormat.SHORT).format(date))
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        // A null passenger is passed on unchanged to PaymentFragment.extras.
        requireView().findViewById<Button>(R.id.button_buy).setOnClickListener {
            GeneralActivity.startForResult(
                this,
                PaymentFragment::class.java,
                PaymentFragment.extras(travelPackage, passenger),
                REQUEST_PAYMENT
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled payment, or any other result, leaves this screen open.
        if (requestCode == REQUEST_PAYMENT && resultCode == Activity.RESULT_OK) {
            activity?.apply {
                // The result is set before finish so that it is delivered to the activity that
                // started this one.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
