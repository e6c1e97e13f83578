/*
 * Tests passenger observations: the list opened from the main menu, the editor that adds or edits
 * one and the passenger search that can hide passengers who already have one. The editor picks its
 * passenger through the single-choice search, and a tapped list row opens the editor with its
 * passenger fixed. Results are checked on reopened screens and through PassengersRequest against
 * the server. Every test starts with one observation on SEEDED_PAX.
 */
package net.zalbeto.android.santa;

import static net.zalbeto.android.santa.LoginTest.hasText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.zalbeto.android.santa.model.Observation;
import net.zalbeto.android.santa.model.Passenger;
import net.zalbeto.android.santa.repository.request.PassengersRequest;
import net.zalbeto.android.santa.repository.retrofit.ApiClient;
import net.zalbeto.android.santa.view.GeneralActivity;
import net.zalbeto.android.santa.view.GuideMainActivity;
import net.zalbeto.android.santa.view.observations.ObservationEditorFragment;
import net.zalbeto.android.santa.view.observations.ObservationsFragmentV2;
import net.zalbeto.android.santa.view.passenger.PassengerSearchFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class ObservationsTest extends ServerTest {

    /**
     * The passenger whose observation exists at the start: the list shows this row, and the hide
     * option removes it from the search.
     */
    private static final String SEEDED_PAX = "Roberto Nunes";

    @Test
    public void addingFromTheMenuSendsTheObservationThroughThePassengerSearch() throws Exception {
        logIn();
        GuideMainActivity main = Robolectric.buildActivity(GuideMainActivity.class).setup().get();
        main.findViewById(R.id.view_observations).performClick();
        Intent listIntent = shadowOf(main).getNextStartedActivity();
        GeneralActivity list = Robolectric.buildActivity(GeneralActivity.class, listIntent).setup().get();
        waitFor(() -> hasText(root(list), SEEDED_PAX));

        list.findViewById(R.id.imagebutton_add_observation).performClick();
        // The editor is started for a result and then starts the search for a result in turn. Each
        // intent is kept so its result can be handed back.
        IntentForResult editorIntent = shadowOf(list).getNextStartedActivityForResult();
        GeneralActivity editor = Robolectric.buildActivity(GeneralActivity.class, editorIntent.intent).setup().get();
        editor.findViewById(R.id.button_add_passenger).performClick();
        IntentForResult searchIntent = shadowOf(editor).getNextStartedActivityForResult();
        GeneralActivity search = Robolectric.buildActivity(GeneralActivity.class, searchIntent.intent).setup().get();
        waitFor(() -> hasText(root(search), "João Pereira"));
        row(search, "João Pereira").performClick();
        // In single-choice mode, tapping a row finishes the search at once with that passenger.
        assertTrue(search.isFinishing());
        shadowOf(editor).receiveResult(searchIntent.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("João Pereira", ((TextView) editor.findViewById(R.id.button_add_passenger)).getText().toString());

        ((EditText) editor.findViewById(R.id.edit_observation)).setText("Vegetariano");
        editor.findViewById(R.id.button_send).performClick();
        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // The list's host closes on that result (Robolectric keys results by intent filter, so the
        // search's request hides the editor's); opening the entry again lists the new observation.
        main.findViewById(R.id.view_observations).performClick();
        // A new list activity is built from the menu's next intent, not the first list, whose host
        // has closed.
        GeneralActivity again = Robolectric.buildActivity(GeneralActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> hasText(root(again), "Vegetariano"));
        // The row with the new text also names its passenger.
        assertTrue(hasText(row(again, "Vegetariano"), "João Pereira"));

        // The next search hides João too, now that he has an observation.
        Bundle hide = new Bundle();
        hide.putBoolean(PassengerSearchFragment.HIDE_PASSENGERS_WITH_OBSERVATION, true);
        GeneralActivity search2 = open(PassengerSearchFragment.class, hide).get();
        // Three of the five passengers remain: SEEDED_PAX and the newly noted passenger are both
        // hidden.
        waitFor(() -> recycler(search2).getAdapter() != null && recycler(search2).getAdapter().getItemCount() == 3);
        assertFalse(hasText(root(search2), "João Pereira"));
    }

    @Test
    public void tappingAnObservationEditsItsTextWithThePassengerFixed() throws Exception {
        String token = logIn();
        ActivityController<GeneralActivity> controller = open(ObservationsFragmentV2.class, new Bundle());
        GeneralActivity list = controller.get();
        waitFor(() -> hasText(root(list), SEEDED_PAX));
        row(list, SEEDED_PAX).performClick();

        // A tapped row starts the editor with startActivity. It shows the row's passenger and
        // disables the button, so the passenger cannot be changed.
        GeneralActivity editor = Robolectric.buildActivity(GeneralActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        TextView passenger = editor.findViewById(R.id.button_add_passenger);
        assertEquals(SEEDED_PAX, passenger.getText().toString());
        assertFalse(passenger.isEnabled());
        EditText text = editor.findViewById(R.id.edit_observation);
        text.setText("Chega às 10h");
        editor.findViewById(R.id.button_send).performClick();
        waitFor(editor::isFinishing);

        List<Observation> stored = ApiClient.getClient().create(PassengersRequest.class).getObservations(token).execute().body();
        // Still one observation, now with the new text and passenger 103, so the edit replaced the
        // seeded one instead of adding another.
        assertEquals(1, stored.size());
        assertEquals("Chega às 10h", stored.get(0).getText());
        assertEquals("103", stored.get(0).getPax().getId());
        // Pausing and resuming the list makes it load again and show the edited text.
        controller.pause().resume();
        waitFor(() -> hasText(root(list), "Chega às 10h"));

        // The editor's own args() opens the same edit mode.
        GeneralActivity fromArgs = open(ObservationEditorFragment.class, ObservationEditorFragment.args(stored.get(0))).get();
        assertEquals("Chega às 10h", ((EditText) fromArgs.findViewById(R.id.edit_observation)).getText().toString());
        assertFalse(fromArgs.findViewById(R.id.button_add_passenger).isEnabled());
    }

    @Test
    public void editorRefusesEmptyTextThenAMissingPassengerThenShowsTheServersRefusal() throws Exception {
        String token = logIn();
        GeneralActivity editor = open(ObservationEditorFragment.class, new Bundle()).get();
        View send = editor.findViewById(R.id.button_send);

        // The empty text is reported first, even though no passenger is chosen either.
        send.performClick();
        waitFor(() -> hasText(root(editor), editor.getString(R.string.error_fill_comment)));

        ((EditText) editor.findViewById(R.id.edit_observation)).setText("Vegetariano");
        send.performClick();
        waitFor(() -> hasText(root(editor), editor.getString(R.string.error_fill_passenger)));

        // Helena is another guide's passenger: the server refuses and the editor stays open.
        editor.findViewById(R.id.button_add_passenger).performClick();
        // The search is not run. Its result is handed back directly as a single Passenger under
        // the class-name key, unlike the list that the multi-choice picker returns.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(Passenger.class.getName(), new Passenger("106", "Helena Rocha", null, null)));
        send.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Passageiro 106 não encontrado."));
        assertFalse(editor.isFinishing());
        // The refusal stored nothing: only the seeded observation remains.
        assertEquals(1, ApiClient.getClient().create(PassengersRequest.class).getObservations(token).execute().body().size());
    }

    @Test
    public void passengerSearchHidesPassengersWithAnObservationOnRequestAndFiltersByName() throws Exception {
        logIn();
        GeneralActivity all = open(PassengerSearchFragment.class, new Bundle()).get();
        waitFor(() -> recycler(all).getAdapter() != null);
        assertEquals(5, recycler(all).getAdapter().getItemCount());
        assertTrue(hasText(root(all), SEEDED_PAX));

        Bundle hide = new Bundle();
        hide.putBoolean(PassengerSearchFragment.HIDE_PASSENGERS_WITH_OBSERVATION, true);
        GeneralActivity search = open(PassengerSearchFragment.class, hide).get();
        waitFor(() -> recycler(search).getAdapter() != null);
        // Hiding drops SEEDED_PAX, leaving four of five.
        assertEquals(4, recycler(search).getAdapter().getItemCount());
        assertFalse(hasText(root(search), SEEDED_PAX));

        EditText filter = search.findViewById(R.id.edit_filter_passenger);
        filter.setText("pEREira");
        // The filter ignores case. The test waits for a non-matching name to disappear before
        // counting the two matches.
        waitFor(() -> !hasText(root(search), "Luíza Fernandes"));
        assertEquals(2, recycler(search).getAdapter().getItemCount());
        assertTrue(hasText(root(search), "Ana Pereira"));
        filter.setText("");
        // Clearing the filter brings back four rows, not five, because the hide option still
        // applies.
        assertEquals(4, recycler(search).getAdapter().getItemCount());
    }

    private static View root(Activity activity) {
        // The whole decor view, so text searches also cover views outside the fragment, such as
        // snackbars.
        return activity.getWindow().getDecorView();
    }

    private static RecyclerView recycler(Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    /** The list row that shows the text. */
    private static View row(Activity activity, String text) {
        // Unlike the picker's row helper, this one does not run the looper, so callers wait for
        // the text before calling it.
        RecyclerView recycler = recycler(activity);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (hasText(recycler.getChildAt(i), text)) return recycler.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text);
    }
}
