package net.zalbeto.android.utils

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import java.util.Calendar
import net.zalbeto.android.santa.model.TravelPackage

object DialogHelper {

    /**
     * A date picker for the purchase date of [travelPackage]. It opens on the package's next
     * available date and offers no earlier day. A later day inside an invalid period can be shown
     * but not confirmed: OK is disabled on it, and [listener] is only ever called with an available
     * day. As in DatePickerDialog, the month passed to [listener] is 0-based.
     */
    fun openBuyDatePicker(travelPackage: TravelPackage, listener: DatePickerDialog.OnDateSetListener): DialogFragment {
        val fragment = BuyDatePickerFragment()
        fragment.travelPackage = travelPackage
        fragment.listener = listener
        return fragment
    }

    class BuyDatePickerFragment : DialogFragment(), DatePicker.OnDateChangedListener {

        var travelPackage: TravelPackage? = null
        var listener: DatePickerDialog.OnDateSetListener? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The package and the listener are not saved, so a picker the system recreates after a
            // configuration change closes instead of showing.
            if (travelPackage == null) {
                showsDialog = false
                dismissAllowingStateLoss()
            }
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val travelPackage = travelPackage!!
            val first = travelPackage.getNextAvailableDate()
            val dialog = DatePickerDialog(
                requireContext(),
                DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                    if (travelPackage.isAvailable(day(year, month, dayOfMonth))) {
                        listener?.onDateSet(view, year, month, dayOfMonth)
                    }
                },
                first.get(Calendar.YEAR),
                first.get(Calendar.MONTH),
                first.get(Calendar.DAY_OF_MONTH)
            )
            dialog.datePicker.minDate = first.timeInMillis
            // Replaces the dialog's own change listener, which only re-registers itself.
            dialog.datePicker.init(
                first.get(Calendar.YEAR),
                first.get(Calendar.MONTH),
                first.get(Calendar.DAY_OF_MONTH),
                this
            )
            return dialog
        }

        override fun onStart() {
            // The dialog's buttons exist only once it is shown, which super.onStart does.
            super.onStart()
            val datePicker = (dialog as? DatePickerDialog)?.datePicker ?: return
            onDateChanged(datePicker, datePicker.year, datePicker.month, datePicker.dayOfMonth)
        }

        override fun onDateChanged(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
            (dialog as? DatePickerDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled =
                travelPackage?.isAvailable(day(year, monthOfYear, dayOfMonth)) == true
        }

        private fun day(year: Int, month: Int, dayOfMonth: Int): Calendar =
            Calendar.getInstance().apply { set(year, month, dayOfMonth) }
    }
}
