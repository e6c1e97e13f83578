/*
 * Runs as a started Service that, while fine location permission is granted, shows an ongoing
 * notification and, when the start intent carries a "token" extra, streams high-accuracy fused
 * location fixes to GuideRepository.putPosition together with that token. Each fix that the
 * repository reports as a success is announced with an ACTION_UPDATE broadcast, and ACTION_RUNNING
 * is broadcast once updates are registered. Without the permission the service stops itself at
 * once. onDestroy unregisters the callback and cancels the notification, so both pieces of setup
 * done in onStartCommand are undone there.
 */
package net.zalbeto.android.santa.view.location

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import net.zalbeto.android.santa.R
import net.zalbeto.android.santa.model.GuideLocation
import net.zalbeto.android.santa.repository.GuideRepository
import net.zalbeto.android.santa.view.GuideMainActivity
import net.zalbeto.android.utils.Model

class LocationService : Service() {

    companion object {
        const val ACTION_RUNNING = "action_running"
        const val ACTION_STOPPING = "action_stopping"
        const val ACTION_UPDATE = "action_update"
        const val ACTION_GET_STATUS = "action_get_status"
        private const val CHANNEL_ID = "location_update"
        private const val NOTIFICATION_ID = 1
        private const val TAG = "LocationService"
    }

    private lateinit var fusedLocationProviderClient: FusedLocationProviderClient
    private lateinit var locationCallback: LocationCallback

    /**
     * Stays null until the first start command with permission granted, and is one half of the
     * guard that decides whether setup runs.
     */
    var notification: Notification? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {


        val context = this

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        ) {

            // Setup runs while no notification exists or no updates are registered, so a later
            // start command with a token registers them, and none registers a second callback.
            if (notification == null || !::locationCallback.isInitialized) {

                val notificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                // Tapping the notification opens GuideMainActivity, with NOTIFICATION_ID reused as
                // the PendingIntent request code and no flags.
                notification = NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                    .setContentTitle(getString(R.string.sending_location))
                    .setOngoing(true)
                    .setContentIntent(
                        PendingIntent.getActivity(
                            context,
                            NOTIFICATION_ID,
                            Intent(context, GuideMainActivity::class.java),
                            0
                        )
                    )
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .build()

                // From Android O a notification needs an existing channel, so the channel is
                // created once before startForeground. Below O the notification is only posted and
                // the service is not made foreground.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                        notificationManager.createNotificationChannel(
                            NotificationChannel(
                                CHANNEL_ID,
                                getString(R.string.location),
                                NotificationManager.IMPORTANCE_DEFAULT
                            )
                        )
                    }
                    startForeground(
                        NOTIFICATION_ID,
                        notification
                    )
                } else {
                    notificationManager.notify(NOTIFICATION_ID, notification)
                }

                // When the system restarts the sticky service it passes a null intent, so token is
                // null and no updates are registered on that start.
                val token = intent?.getStringExtra("token")

                if (token != null) {

                    // Each callback captures the token from the start command that created it, so
                    // every later fix is sent with that same token.
                    locationCallback = object : LocationCallback() {
                        override fun onLocationResult(locationResults: LocationResult?) {

                            if (locationResults != null) {

                                // Only the most recent fix in a batch is sent; earlier fixes in
                                // the same result are dropped.
                                val location = locationResults.lastLocation

                                if (location != null) {

                                    val guideLocation = GuideLocation()
                                    guideLocation.latitude = location.latitude
                                    guideLocation.longitude = location.longitude

                                    val data = GuideRepository.putPosition(guideLocation, token)

                                    // A Service is not a LifecycleOwner, so observeForever is
                                    // used. The observer removes itself on its first change, and
                                    // the broadcast depends only on whether that first delivered
                                    // model is a success.
                                    data.observeForever(object : Observer<Model<Void>> {
                                        override fun onChanged(model: Model<Void>?) {

                                            data.removeObserver(this)

                                            if (Model.isSuccess(model)) {
                                                applicationContext.sendBroadcast(Intent(ACTION_UPDATE))
                                            }
                                        }
                                    })
                                }
                            }
                        }
                    }

                    // Asks for a fix about every 2000 ms and accepts one as often as every 1000
                    // ms.
                    val request = LocationRequest.create()?.apply {
                        interval = 2000
                        fastestInterval = 1000
                        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                    }

                    fusedLocationProviderClient =
                        LocationServices.getFusedLocationProviderClient(context)

                    // A null looper delivers callbacks on the calling thread's looper, which here
                    // is the thread running onStartCommand.
                    fusedLocationProviderClient.requestLocationUpdates(request, locationCallback, null)

                    applicationContext.sendBroadcast(Intent(ACTION_RUNNING))
                }
            }

            // Logged on every start that has the permission, whether or not updates were
            // registered.
            Log.d(TAG, ACTION_RUNNING)

        } else {
            stopSelf()
            // START_NOT_STICKY keeps the system from recreating a service that cannot run without
            // the permission.
            return Service.START_NOT_STICKY
        }

        // START_STICKY lets the system recreate the service after it is killed, with the
        // null-intent outcome described above.
        return Service.START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {

        Log.d(TAG, "On destroy service")

        // Updates are only registered when the service started with permission and a token
        if (::fusedLocationProviderClient.isInitialized && ::locationCallback.isInitialized) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback)
        }
        // Below O the notification was only posted, so it is taken down here.
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(NOTIFICATION_ID)

        super.onDestroy()
    }
}
