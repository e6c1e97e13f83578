/*
 * Checks a first launch with no saved token. GeneralMainActivity must start LoginActivity, and the
 * login form built from that intent must fill both its base spinner and its vehicle category
 * spinner.
 */
package net.zalbeto.android.santa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import net.zalbeto.android.santa.view.GuideMainActivity;
import net.zalbeto.android.santa.view.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withoutTokenTheLoginFormOpensWithBothSpinnersFilled() {
        GuideMainActivity main = Robolectric.buildActivity(GuideMainActivity.class).setup().get();
        // Robolectric records the started intent rather than launching it, so the login activity
        // is built from that intent by hand.
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // Queued main-looper work runs before the adapters are counted, and the test expects both
        // lists to be filled by then.
        shadowOf(Looper.getMainLooper()).idle();
        Spinner bases = activity.findViewById(R.id.spinner_bases);
        Spinner categories = activity.findViewById(R.id.spinner_vehicle_category);
        assertTrue(bases.getAdapter().getCount() > 0);
        assertTrue(categories.getAdapter().getCount() > 0);
    }
}
