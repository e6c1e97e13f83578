/*
 * Tests sending notifications: the list of sent messages, the editor that picks passengers and
 * sends a message, and the multi-choice passenger picker. Each screen is a GeneralActivity hosting
 * a fragment. The tests build every next screen from the intent the previous one started and hand
 * its result back with receiveResult. Sent messages are checked by reloading the list, and the
 * picker is checked through its rows, its bottom sheet of chosen passengers and the result it
 * returns.
 */
package net.zalbeto.android.santa;

import static net.zalbeto.android.santa.LoginTest.dialogView;
import static net.zalbeto.android.santa.LoginTest.hasText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.zalbeto.android.santa.model.Passenger;
import net.zalbeto.android.santa.repository.request.AnnouncementsRequest;
import net.zalbeto.android.santa.repository.retrofit.ApiClient;
import net.zalbeto.android.santa.view.GeneralActivity;
import net.zalbeto.android.santa.view.GuideMainActivity;
import net.zalbeto.android.santa.view.notifications.NotificationEditorFragment;
import net.zalbeto.android.santa.view.passenger.PassengerMultichoiceSearchFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NotificationsTest extends ServerTest {

    @Test
    public void menuListsSentMessagesAndTheEditorSendsANewOne() throws Exception {
        String token = logIn();
        AnnouncementsRequest api = ApiClient.getClient().create(AnnouncementsRequest.class);
        // Announcements 1 and 2 are deleted straight through the API, without checking the
        // responses, so the list opens empty as the wait below expects.
        api.deleteAnnouncement(token, 1).execute();
        api.deleteAnnouncement(token, 2).execute();

        GuideMainActivity main = Robolectric.buildActivity(GuideMainActivity.class).setup().get();
        main.findViewById(R.id.view_notifications_dispatch).performClick();
        // The controller is kept, not just the activity, so the list can be paused and resumed
        // later to load again.
        ActivityController<GeneralActivity> list =
                Robolectric.buildActivity(GeneralActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        waitFor(() -> list.get().findViewById(R.id.text_empty).getVisibility() == View.VISIBLE);

        list.get().findViewById(R.id.image_button_add_notification).performClick();
        Intent editorIntent = shadowOf(list.get()).getNextStartedActivityForResult().intent;
        GeneralActivity editor = Robolectric.buildActivity(GeneralActivity.class, editorIntent).setup().get();

        editor.findViewById(R.id.button_add_passenger).performClick();
        // The picker is started for a result. Its two row clicks and the finish button produce the
        // result that is handed back to the editor.
        Intent pickerIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        GeneralActivity picker = Robolectric.buildActivity(GeneralActivity.class, pickerIntent).setup().get();
        row(picker, "João Pereira").performClick();
        row(picker, "Ana Pereira").performClick();
        picker.findViewById(R.id.button_finish_selection).performClick();
        shadowOf(editor).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The button label lists the chosen names in the order they were picked, joined by a comma
        // and a space.
        assertEquals("João Pereira, Ana Pereira", ((Button) editor.findViewById(R.id.button_add_passenger)).getText().toString());

        ((EditText) editor.findViewById(R.id.edit_notification)).setText("Saída às 9h");
        editor.findViewById(R.id.button_send).performClick();
        waitFor(editor::isFinishing);
        shadowOf(list.get()).receiveResult(editorIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The editor's result reaches the list, then pausing and resuming makes it load again from
        // the server.
        list.pause().resume();
        RecyclerView messages = list.get().findViewById(R.id.recycler_view);
        // One message sent to two passengers yields two items. The adapter may still be null while
        // the list is loading, so the check guards against that.
        waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, list.get().findViewById(R.id.text_empty).getVisibility());
        assertTrue(hasText(messages, "Ana Pereira"));
        assertTrue(hasText(messages, "Saída às 9h"));
        // The first row's date is filled in, so the date comes back from the server with the
        // message.
        assertFalse(((TextView) messages.getChildAt(0).findViewById(R.id.text_date)).getText().toString().isEmpty());
    }

    @Test
    public void editorRefusesNoPassengersOrAnEmptyMessageAndShowsTheServerRefusal() throws Exception {
        logIn();
        GeneralActivity editor = open(NotificationEditorFragment.class, new Bundle()).get();
        // Runs the fragment's setup work before the buttons are read.
        shadowOf(Looper.getMainLooper()).idle();
        Button send = editor.findViewById(R.id.button_send);
        EditText text = editor.findViewById(R.id.edit_notification);
        Button add = editor.findViewById(R.id.button_add_passenger);

        text.setText("Olá");
        send.performClick();
        assertSnackbar(editor, R.string.choose_passengers_to_receive_notification);
        // The send button stays enabled because the missing-passenger check happens before any
        // request is made.
        assertTrue(send.isEnabled());

        add.performClick();
        Intent pickerIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        // With nothing chosen yet, the picker receives no "paxes" extra.
        assertNull(pickerIntent.getSerializableExtra("paxes"));
        ArrayList<Passenger> chosen = new ArrayList<>(Arrays.asList(new Passenger("106", "Helena Rocha", null, null)));
        shadowOf(editor).receiveResult(pickerIntent, Activity.RESULT_OK, new Intent().putExtra(Passenger.class.getName(), chosen));
        // An OK result replaces the selection. The CANCELED result with null data after it changes
        // nothing, as the button label shows.
        shadowOf(editor).receiveResult(pickerIntent, Activity.RESULT_CANCELED, null);
        assertEquals("Helena Rocha", add.getText().toString());
        add.performClick();
        // Opening the picker again passes the current selection under "paxes", equal to the list
        // that was returned.
        assertEquals(chosen, shadowOf(editor).getNextStartedActivityForResult().intent.getSerializableExtra("paxes"));

        text.setText("");
        send.performClick();
        assertSnackbar(editor, R.string.input_message);
        // An empty message is refused even when passengers are chosen, again without disabling
        // send.
        assertTrue(send.isEnabled());

        // Helena is Marina's passenger, not Carlos's: the server refuses and the editor stays open.
        text.setText("Olá");
        send.performClick();
        // Send is disabled while the request is running and enabled again when the answer arrives,
        // so waiting for isEnabled waits for the server's refusal.
        assertFalse(send.isEnabled());
        waitFor(send::isEnabled);
        assertTrue(hasText(dialogView(), "Passageiro 106 não encontrado."));
        assertFalse(editor.isFinishing());

        // Corrected, the message is sent as a new one.
        chosen.set(0, new Passenger("101", "João Pereira", null, null));
        // The list is changed in place and delivered again as an OK result, so the editor now
        // holds a passenger of this guide and the same message is sent.
        shadowOf(editor).receiveResult(pickerIntent, Activity.RESULT_OK, new Intent().putExtra(Passenger.class.getName(), chosen));
        send.performClick();
        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void multichoiceKeepsTheSelectionWhileFilteringAndReturnsIt() throws Exception {
        logIn();
        Bundle args = new Bundle();
        // One passed id is in the guide's list and one is not.
        args.putSerializable("paxes", new ArrayList<>(Arrays.asList(
                new Passenger("103", "Roberto Nunes", null, null), new Passenger("999", "Ninguém", null, null))));
        GeneralActivity picker = open(PassengerMultichoiceSearchFragment.class, args).get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText filter = picker.findViewById(R.id.edit_filter_passenger);
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(picker.findViewById(R.id.view_bottom_sheet));
        TextView total = picker.findViewById(R.id.text_total_selected);
        Button finish = picker.findViewById(R.id.button_finish_selection);

        // The passed selection is checked; ids missing from the list are dropped.
        assertEquals(5, list.getAdapter().getItemCount());
        assertTrue(checked(row(picker, "Roberto Nunes")));
        // Right after setup, the bottom sheet is still hidden even though one passenger was passed
        // in.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());
        row(picker, "Roberto Nunes").performClick();
        assertFalse(checked(row(picker, "Roberto Nunes")));
        // Unchecking the only selected passenger leaves a count of zero, padded to two digits.
        // With nothing chosen, finish keeps the picker open.
        assertEquals("00", total.getText().toString());
        finish.performClick();
        assertFalse(picker.isFinishing());

        // Filter by name (any case), then by document; each pick survives the next filter.
        filter.setText("ANA");
        assertEquals(1, list.getAdapter().getItemCount());
        row(picker, "Ana Pereira").performClick();
        filter.setText("104");
        assertEquals(1, list.getAdapter().getItemCount());
        row(picker, "Luíza Fernandes").performClick();
        // Clearing the filter brings back all five rows, and both picks are still checked because
        // the selection is kept separately from the filtered list.
        filter.setText("");
        assertEquals(5, list.getAdapter().getItemCount());
        assertTrue(checked(row(picker, "Ana Pereira")));
        assertTrue(checked(row(picker, "Luíza Fernandes")));
        assertFalse(checked(row(picker, "João Pereira")));

        // After a second of looper time, the sheet is expanded, shows the two-digit count and
        // lists the two picks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        assertEquals("02", total.getText().toString());
        RecyclerView selected = picker.findViewById(R.id.recycler_view_selected_elements);
        assertEquals(2, selected.getAdapter().getItemCount());
        assertTrue(hasText(selected, "Ana Pereira"));
        assertTrue(hasText(selected, "Luíza Fernandes"));

        finish.performClick();
        assertTrue(picker.isFinishing());
        // The fragment's static result() reads the returned intent. The passengers come back in
        // the order they were picked.
        List<Passenger> result = PassengerMultichoiceSearchFragment.result(shadowOf(picker).getResultIntent());
        assertEquals(Arrays.asList("Ana Pereira", "Luíza Fernandes"),
                Arrays.asList(result.get(0).getName(), result.get(1).getName()));
    }

    /** The row of the passenger list that shows this name, after a layout pass. */
    private static View row(Activity picker, String name) {
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        // 100 ms of looper time lets the list lay out first. Only attached children are searched,
        // so a row scrolled out of view is not found and the AssertionError is thrown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static boolean checked(View row) {
        return ((CheckBox) row.findViewById(R.id.checkbox)).isChecked();
    }

    private static void assertSnackbar(Activity activity, int text) {
        // Runs the looper so the snackbar is attached before the window is searched for its text.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hasText(activity.getWindow().getDecorView(), activity.getString(text)));
    }
}
