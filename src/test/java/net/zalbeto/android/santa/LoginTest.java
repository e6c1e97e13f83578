/*
 * Robolectric tests of logging in. They check that a saved token keeps the main menu, that a valid
 * form returns a token the menu saves and the API accepts, that form fields fail one at a time in
 * a fixed order, and that a wrong password shows the server's message. The static helpers fill,
 * error, dialogView, hasText and find are shared with the other test classes. They fill the login
 * form and search view trees for exact shown text.
 */
package net.zalbeto.android.santa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import net.zalbeto.android.santa.repository.request.LoginRequest;
import net.zalbeto.android.santa.repository.retrofit.ApiClient;
import net.zalbeto.android.santa.view.GeneralActivity;
import net.zalbeto.android.santa.view.GuideMainActivity;
import net.zalbeto.android.santa.view.login.LoginActivity;
import net.zalbeto.android.utils.PreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends ServerTest {

    @Test
    public void savedTokenKeepsTheMenuSyncsAndOpensItsEntries() throws Exception {
        logIn();
        GuideMainActivity main = Robolectric.buildActivity(GuideMainActivity.class).setup().get();
        // With a token saved, the menu must sync and start no login screen.
        waitFor(() -> hasText(main.getWindow().getDecorView(), main.getString(R.string.synced)));
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.view_checkin).performClick();
        assertEquals(GeneralActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void validLoginReturnsTheTokenThatTheMainScreenSaves() throws Exception {
        ActivityController<GuideMainActivity> controller = Robolectric.buildActivity(GuideMainActivity.class).setup();
        // Without a saved token, the menu starts LoginActivity for a result. The test builds that
        // activity from the recorded intent.
        Intent loginIntent = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();

        // The username is given in lower case, which the login must accept.
        fill(login, USERNAME.toLowerCase(), PASSWORD, "Van", "ABC1D23");
        login.findViewById(R.id.button_login).performClick();
        waitFor(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Intent result = shadowOf(login).getResultIntent();
        // Hands the login result back to the menu, which must save the returned token.
        shadowOf(controller.get()).receiveResult(loginIntent, Activity.RESULT_OK, result);
        String token = new PreferencesHelper(controller.get()).getToken();
        assertEquals(result.getStringExtra("token"), token);
        // The saved token must be accepted by the API's user request.
        assertTrue(ApiClient.getClient().create(LoginRequest.class).getUser(token).execute().isSuccessful());
    }

    @Test
    public void formChecksStopAtTheFirstFailingFieldInOrder() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button button = login.findViewById(R.id.button_login);

        // "A" fails the username check while "AB" passes it. At this step the password error is
        // still unset, so the check stops at the first failing field.
        fill(login, "A", "", "", "");
        button.performClick();
        assertEquals(login.getString(R.string.error_fill_user), error(login, R.id.edit_username));
        assertNull(error(login, R.id.edit_password));

        fill(login, "AB", "", "", "");
        button.performClick();
        assertEquals(login.getString(R.string.error_fill_password), error(login, R.id.edit_password));

        fill(login, "AB", "x", "", "");
        button.performClick();
        assertEquals(login.getString(R.string.error_fill_vehicle), error(login, R.id.edit_vehicle));

        fill(login, "AB", "x", "Van", "");
        button.performClick();
        assertEquals(login.getString(R.string.error_fill_license_plate), error(login, R.id.edit_vehicle_license_plate));

        fill(login, "AB", "x", "Van", "ABC1D23");
        ((Spinner) login.findViewById(R.id.spinner_vehicle_category)).setSelection(0);
        button.performClick();
        assertTrue(hasText(dialogView(), login.getString(R.string.invalid_category_selection)));
        // A form error leaves the button enabled.
        assertTrue(button.isEnabled());
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndReenablesTheButton() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button button = login.findViewById(R.id.button_login);
        fill(login, USERNAME, "wrong", "Van", "ABC1D23");
        button.performClick();
        // The button is disabled while the request runs and enabled again when it fails.
        assertFalse(button.isEnabled());
        waitFor(button::isEnabled);

        assertTrue(hasText(dialogView(), "Usuário ou senha inválidos."));
        assertFalse(login.isFinishing());
    }

    static void fill(Activity login, String username, String password, String vehicle, String plate) {
        ((EditText) login.findViewById(R.id.edit_username)).setText(username);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        ((EditText) login.findViewById(R.id.edit_vehicle)).setText(vehicle);
        ((EditText) login.findViewById(R.id.edit_vehicle_license_plate)).setText(plate);
        ((Spinner) login.findViewById(R.id.spinner_vehicle_category)).setSelection(1);
        // Old errors are cleared so each step sees only the errors from its own click.
        for (int id : new int[]{R.id.edit_username, R.id.edit_password, R.id.edit_vehicle, R.id.edit_vehicle_license_plate}) {
            ((EditText) login.findViewById(id)).setError(null);
        }
    }

    static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        // Null when the field shows no error.
        return error == null ? null : error.toString();
    }

    static View dialogView() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test when no dialog has been shown, or when the latest one is already closed.
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    static boolean hasText(View view, String text) {
        return find(view, text) != null;
    }

    /** The first TextView in view's tree that shows exactly text, or null. */
    static View find(View view, String text) {
        // Matches the exact text only. The search goes depth first, in child order, and returns
        // the first match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
