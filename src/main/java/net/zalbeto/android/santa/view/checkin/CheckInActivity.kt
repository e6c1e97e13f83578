package net.zalbeto.android.santa.view.checkin

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import net.zalbeto.android.santa.R

/**
 * Hosts CheckInFragmentV2, which reads the Appointment under "appointment" from this activity's
 * intent.
 */
class CheckInActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkin)

        // After recreation the fragment manager restores the fragment, so it is added only once.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.content, CheckInFragmentV2())
                .commit()
        }
    }
}
