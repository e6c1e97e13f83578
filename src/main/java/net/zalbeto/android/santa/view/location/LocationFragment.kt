/*
 * Lets the user turn a LocationService on and off by tapping a circle, and shows the state as text
 * and a screen background. When the view is created, it asks for location permissions if fine
 * location is missing, registers two application-level broadcast receivers, and shows the running
 * state if the service is already among the running services. Tapping the circle stops the service
 * at once. Starting only sends the intent with the current token, and the flag and label switch
 * over when an "action_running" broadcast arrives. An "action_update" broadcast reveals the card
 * with the time of the last server update, and onDestroy unregisters both receivers.
 */
package net.zalbeto.android.santa.view.location

import android.Manifest
import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import java.util.Date

import net.zalbeto.android.santa.R
import net.zalbeto.android.santa.livedata.AuthenticationLiveData
import net.zalbeto.android.santa.view.helpers.FormatHelper

class LocationFragment : Fragment() {

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    val requestCode = 32123
    /**
     * The fragment's own record of the service state; toggleLocationStatus reads it to choose
     * between stopping and starting.
     */
    var isLocationServiceRunning = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_location, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The last-update card stays hidden until the first "action_update" broadcast.
        requireView().findViewById<CardView>(R.id.card_last_update_on_server).run {
            visibility = View.GONE
        }
        requireView().findViewById<Toolbar>(R.id.toolbar).run {
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
        // Without a context, permissions, receivers and the click listener are all skipped.
        context?.run {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                    requestCode
                )
            }
            // Both receivers are registered on the application context, and onDestroy unregisters
            // them from the same context.
            activity?.application?.registerReceiver(onGetRunningReceiver, IntentFilter("action_running"))
            activity?.application?.registerReceiver(onGetUpdateReceiver, IntentFilter("action_update"))
            // Restores the running look when the service was already started, for example before
            // the view was recreated.
            if (isServiceRunning()) {
                isLocationServiceRunning = true
                setLocationServiceRunning()
            }
            // Tapping toggles the service even before the permission answer arrives;
            // onRequestPermissionsResult may later replace this listener.
            requireView().findViewById<LinearLayout>(R.id.layout_circle_gps).run {
                setOnClickListener {
                    toggleLocationStatus()
                }
            }
        }
    }

    private fun isServiceRunning(): Boolean {
        // Walks every running service, with Integer.MAX_VALUE as the limit, and matches the fully
        // qualified class name of LocationService.
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (LocationService::class.java.name == service.service.className) {
                return true
            }
        }
        return false
    }

    private fun setLocationServiceRunning() {
        requireView().findViewById<TextView>(R.id.text_gps_state).run {
            text = getString(R.string.gps_enabled_true)
        }
        // view is the fragment's root view, so the whole screen's background changes.
        view?.run { setBackgroundResource(R.drawable.shape_gradient_main) }
    }

    private fun setLocationServiceStopping() {
        requireView().findViewById<TextView>(R.id.text_gps_state).run {
            text = getString(R.string.gps_enabled_false)
        }
        view?.run { setBackgroundResource(R.color.black) }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only results for this fragment's request code are handled; grantResults[0] is the result
        // for ACCESS_FINE_LOCATION, the first entry in the requested array.
        if (requestCode == this.requestCode) {
            // When fine location is denied (the service needs it), tapping the circle asks for
            // permissions again instead of toggling the service.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                context?.let {
                    AlertDialog.Builder(it)
                        .setTitle(R.string.attention)
                        .setMessage(R.string.permissions_needed)
                        .setPositiveButton(R.string.ok, null)
                        .show()
                    requireView().findViewById<LinearLayout>(R.id.layout_circle_gps).run {
                        setOnClickListener { requestPermissions(
                            arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                            requestCode) }
                    }
                }
            } else {
                // Once permission is granted, the circle goes back to toggling the service.
                requireView().findViewById<LinearLayout>(R.id.layout_circle_gps).run {
                    setOnClickListener { toggleLocationStatus() }
                }
            }
        }
    }

    private fun toggleLocationStatus() {
        if (isLocationServiceRunning) {
            // Stopping updates the flag and the UI at once, without waiting for any broadcast.
            context?.stopService(Intent(context, LocationService::class.java))
            isLocationServiceRunning = false
            setLocationServiceStopping()
        } else {
            val intent = Intent(context, LocationService::class.java)
            // The service receives the current authentication token under the "token" extra.
            intent.putExtra("token", AuthenticationLiveData.getToken())
            // From Android O on, the service is started with startForegroundService; older
            // versions use plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context?.startForegroundService(intent)
            } else {
                context?.startService(intent)
            }
        }
    }

    /**
     * The receivers live until the fragment itself is destroyed, not just its view, which is why
     * each onReceive checks view first.
     */
    override fun onDestroy() {
        super.onDestroy()
        activity?.application?.unregisterReceiver(onGetRunningReceiver)
        activity?.application?.unregisterReceiver(onGetUpdateReceiver)
    }

    private val onGetRunningReceiver = object : BroadcastReceiver()
    {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A broadcast that arrives while there is no view is ignored, and the flag is not
            // updated.
            if (view != null) {
                isLocationServiceRunning = true
                setLocationServiceRunning()
            }
        }
    }

    private val onGetUpdateReceiver = object : BroadcastReceiver()
    {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (view != null) {
                requireView().findViewById<CardView>(R.id.card_last_update_on_server).run {
                    visibility = View.VISIBLE
                }
                requireView().findViewById<TextView>(R.id.text_last_update_on_server).run {
                    // Shows the time the broadcast was received, taken from the current Date
                    // rather than from the intent, in the DateTimeLong style.
                    text = Date().let {
                        FormatHelper.format(it, FormatHelper.Style.DateTimeLong)
                    }
                }
            }
        }
    }
}
