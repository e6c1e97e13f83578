/*
 * Drives the guide's more-options entries end to end against the server that ApiClient reaches:
 * logging out, changing the password and the notification settings. Each test logs in, builds
 * GuideMainActivity or a GeneralActivity with Robolectric, clicks real views and then checks both
 * the screen and the server. Robolectric does not start the next activity or route results, so the
 * tests read the started intent from the shadow, build that activity themselves and pass results
 * back with receiveResult. The helpers run the main looper after every save click, so the
 * listeners and posted work finish before anything is asserted.
 */
package net.zalbeto.android.santa;

import static net.zalbeto.android.santa.LoginTest.dialogView;
import static net.zalbeto.android.santa.LoginTest.hasText;
import static net.zalbeto.android.santa.LoginTest.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import net.zalbeto.android.santa.livedata.AuthenticationLiveData;
import net.zalbeto.android.santa.model.Authentication;
import net.zalbeto.android.santa.model.Login;
import net.zalbeto.android.santa.repository.request.LoginRequest;
import net.zalbeto.android.santa.repository.retrofit.ApiClient;
import net.zalbeto.android.santa.view.GeneralActivity;
import net.zalbeto.android.santa.view.GuideMainActivity;
import net.zalbeto.android.santa.view.login.LoginActivity;
import net.zalbeto.android.santa.view.menu.ChangePasswordFragment;
import net.zalbeto.android.santa.view.menu.MenuNotificationsFragment;
import net.zalbeto.android.santa.view.passenger.PassengerSearchFragment;
import net.zalbeto.android.utils.Model;
import net.zalbeto.android.utils.PreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Log out, change password and notification settings, each opened from the more-options page. */
public class MoreOptionsTest extends ServerTest {

    @Test
    public void logOutAfterConfirmationClearsTheSessionAndAnotherGuideLogsInToHerOwnPassengers() throws Exception {
        // logIn returns the session token. The cancel path below must leave this exact token both
        // in the preferences and in AuthenticationLiveData.
        String token = logIn();
        GuideMainActivity main = Robolectric.buildActivity(GuideMainActivity.class).setup().get();

        // The negative button of the confirmation dialog cancels. Idling the looper lets any
        // queued work run, so the unchanged token shows that nothing was cleared.
        main.findViewById(R.id.view_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(token, new PreferencesHelper(main).getToken());
        assertEquals(token, AuthenticationLiveData.getToken());

        // Confirming with the positive button clears both stores, finishes this activity and
        // starts GuideMainActivity again.
        main.findViewById(R.id.view_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(new PreferencesHelper(main).getToken());
        assertNull(AuthenticationLiveData.getInstance().getValue());
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GuideMainActivity.class.getName(), next.getComponent().getClassName());
        // Built from the captured intent with no saved token, the new main activity asks for a
        // login for a result, so the login intent is read with getNextStartedActivityForResult.
        GuideMainActivity fresh = Robolectric.buildActivity(GuideMainActivity.class, next).setup().get();
        Intent loginIntent = shadowOf(fresh).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        // A second guide with a different account fills the login form, so the passenger list
        // below has to belong to that guide.
        LoginTest.fill(login, "marina", "guia2024", "Van", "ABC1D23");
        login.findViewById(R.id.button_login).performClick();
        waitFor(login::isFinishing);
        // The login result goes to the new main activity by hand, the way the platform would
        // deliver it.
        shadowOf(fresh).receiveResult(loginIntent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        GeneralActivity search = open(PassengerSearchFragment.class, new Bundle()).get();
        waitFor(() -> hasText(search.getWindow().getDecorView(), "Helena Rocha"));
        // This guide's search holds exactly two passengers. The first guide's search in
        // ObservationsTest holds five, so no list from the earlier session survives.
        assertEquals(2, ((RecyclerView) search.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void changePasswordAfterAStartWithASavedTokenReachesTheServerAndClosesWithOk() throws Exception {
        logIn();
        GuideMainActivity main = Robolectric.buildActivity(GuideMainActivity.class).setup().get();
        main.findViewById(R.id.view_change_password).performClick();
        // The menu starts GeneralActivity for a result and names the fragment to host in an extra
        // keyed by Fragment's class name. openChangePassword builds the same intent directly.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ChangePasswordFragment.class.getName(), intent.getStringExtra(Fragment.class.getName()));
        GeneralActivity screen = Robolectric.buildActivity(GeneralActivity.class, intent).setup().get();

        fill(screen, PASSWORD, "nova123", "nova123");
        save(screen);
        waitFor(screen::isFinishing);

        // The OK result alone could come from local state, so the test also logs in against the
        // server: the old password now fails and the new one works.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertFalse(canLogIn(PASSWORD));
        assertTrue(canLogIn("nova123"));
    }

    @Test
    public void changePasswordRefusesEmptyFieldsAWrongCurrentPasswordAndADifferentConfirmationThenChecksTheNewOne() throws Exception {
        logIn();
        GeneralActivity screen = openChangePassword();

        // The empty confirmation produces a general message in the window rather than an error on
        // a field, and no request is made.
        fill(screen, PASSWORD, "nova123", "");
        save(screen);
        assertTrue(hasText(screen.getWindow().getDecorView(), screen.getString(R.string.error_fill_all_fields)));

        // The wrong current password is flagged on its own field. canLogIn(PASSWORD) still
        // succeeds below, so this check happens before anything reaches the server.
        fill(screen, "errada", "nova123", "nova123");
        save(screen);
        assertEquals(screen.getString(R.string.error_current_password), error(screen, R.id.edit_current_password));

        fill(screen, PASSWORD, "nova123", "outra123");
        save(screen);
        // The mismatched confirmation is reported on the confirmation field only.
        assertEquals(screen.getString(R.string.error_passwords_dont_match), error(screen, R.id.edit_new_password_confirmation));

        // None of the three refusals closes the screen or changes the server's password.
        assertFalse(screen.isFinishing());
        assertTrue(canLogIn(PASSWORD));

        // After a change, the next one takes the new password as the current one.
        fill(screen, PASSWORD, "nova123", "nova123");
        save(screen);
        waitFor(screen::isFinishing);
        // The second screen opens without the menu and uses the same session as the first.
        GeneralActivity again = openChangePassword();
        fill(again, "nova123", "nova456", "nova456");
        save(again);
        waitFor(again::isFinishing);
        assertTrue(canLogIn("nova456"));
    }

    @Test
    public void aChangeTheServerRefusesShowsTheErrorAndKeepsTheScreen() throws Exception {
        String token = logIn();
        // As GuideMainActivity publishes a saved token: no login to check the current password against.
        AuthenticationLiveData.setToken(Model.success(new Authentication(token, null, null)));
        GeneralActivity screen = openChangePassword();

        // With no login password to compare against, the wrong current password reaches the
        // server. Its refusal appears in an AlertDialog, so the test waits for one.
        fill(screen, "errada", "nova123", "nova123");
        save(screen);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        assertTrue(hasText(dialogView(), screen.getString(R.string.error_on_change_password)));
        assertFalse(screen.isFinishing());
        assertTrue(canLogIn(PASSWORD));
    }

    @Test
    public void notificationSwitchesAreSavedAndShownAgain() throws Exception {
        logIn();
        GuideMainActivity main = Robolectric.buildActivity(GuideMainActivity.class).setup().get();
        main.findViewById(R.id.view_notifications).performClick();
        // This entry is opened with startActivity, not for a result as the change-password entry
        // is.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MenuNotificationsFragment.class.getName(), intent.getStringExtra(Fragment.class.getName()));

        GeneralActivity screen = Robolectric.buildActivity(GeneralActivity.class, intent).setup().get();
        // The app channel starts unchecked for this guide.
        assertFalse(((CheckBox) screen.findViewById(R.id.checkbox_notifications_via_app)).isChecked());
        // Clicking the app row switches the app channel on. The email checkbox and then its row
        // are each clicked once, so the email channel is toggled twice and ends as it started.
        screen.findViewById(R.id.view_notifications_via_app).performClick();
        screen.findViewById(R.id.checkbox_notifications_via_email).performClick();
        screen.findViewById(R.id.view_notifications_via_email).performClick();
        save(screen);
        // save already idles, but the screen finishes only after work posted with a delay, so the
        // looper clock is moved 700 ms ahead before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(screen.isFinishing());

        // A second screen built from the same intent reads the saved values back, so these
        // assertions check what was stored, not the old screen's state.
        GeneralActivity again = Robolectric.buildActivity(GeneralActivity.class, intent).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.checkbox_notifications_via_app)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.checkbox_notifications_via_email)).isChecked());
    }

    /**
     * Builds the intent the menu would build, without GuideMainActivity, so the screen depends
     * only on the session that logIn and the test set up.
     */
    private static GeneralActivity openChangePassword() {
        Intent intent = new Intent().putExtra(Fragment.class.getName(), ChangePasswordFragment.class.getName());
        return Robolectric.buildActivity(GeneralActivity.class, intent).setup().get();
    }

    /**
     * ButterKnife's click listener ignores clicks until the main looper has run after the last one, even in the
     * next test, so the looper runs whatever the click does.
     */
    private static void save(Activity screen) {
        // finally runs the looper even when the click throws, so a failed test does not cause the
        // next test's first click to be ignored.
        try {
            screen.findViewById(R.id.button_save).performClick();
        } finally {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * All three fields are set on every call, so text from an earlier attempt never carries over
     * into the next one.
     */
    private static void fill(Activity screen, String current, String password, String confirmation) {
        ((EditText) screen.findViewById(R.id.edit_current_password)).setText(current);
        ((EditText) screen.findViewById(R.id.edit_new_password)).setText(password);
        ((EditText) screen.findViewById(R.id.edit_new_password_confirmation)).setText(confirmation);
    }

    /**
     * Logs in through Retrofit directly, bypassing the app, and runs the call synchronously, so
     * the answer reflects only what the server now accepts. Only the success of the HTTP response
     * is checked, and the other login fields are fixed.
     */
    private static boolean canLogIn(String password) throws Exception {
        return ApiClient.getClient().create(LoginRequest.class)
                .login(new Login("Gramado", null, USERNAME, password, null, "Van", "Carro", "ABC1D23")).execute().isSuccessful();
    }
}
