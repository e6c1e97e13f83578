/*
 * Covers screens that no menu leads to and repository calls that no screen makes. These are
 * observations and notifications per appointment, opened in GeneralActivity with their fragments,
 * and the assistance, current-user and payment LiveData read straight from their repository and
 * view model. Each test logs in first and waits for the three seeded appointments. It then steps
 * through with taps whose effects are drained from the main looper.
 */
package net.zalbeto.android.santa;

import static net.zalbeto.android.santa.LoginTest.hasText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.Collections;

import net.zalbeto.android.santa.guide.model.CreditCard;
import net.zalbeto.android.santa.guide.viewmodel.NotificationsViewModel;
import net.zalbeto.android.santa.model.Assistance;
import net.zalbeto.android.santa.model.Passenger;
import net.zalbeto.android.santa.model.Pax;
import net.zalbeto.android.santa.model.TravelPackage;
import net.zalbeto.android.santa.model.User;
import net.zalbeto.android.santa.repository.AssistanceRepository;
import net.zalbeto.android.santa.repository.PaxPaymentViewModel;
import net.zalbeto.android.santa.view.GeneralActivity;
import net.zalbeto.android.santa.view.notifications.NotificationsFragment;
import net.zalbeto.android.santa.view.observations.ObservationsFragment;
import net.zalbeto.android.utils.Model;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Screens no menu opens, and calls no screen makes. */
public class UnlistedScreensTest extends ServerTest {

    @Test
    public void observationsByAppointmentShowTheObservationsOfItsPassengers() throws Exception {
        logIn();
        ActivityController<GeneralActivity> controller = open(ObservationsFragment.class, new Bundle());
        GeneralActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The adapter may not exist yet, so it is checked for null before the count of three
        // seeded appointments is compared.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        // Appointment 1 carries passengers 101 to 103; the seed has one observation, about 103.
        tap(list, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        // Rows must be measured and laid out before hasText can find their text.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertTrue(hasText(list, "Roberto Nunes"));

        // One added from here for João, of the same appointment, is listed on return.
        activity.findViewById(R.id.imagebutton_add_observation).performClick();
        GeneralActivity editor = Robolectric.buildActivity(GeneralActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        editor.findViewById(R.id.button_add_passenger).performClick();
        // The passenger search is answered directly with passenger 101, without building its
        // screen.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(Passenger.class.getName(), new Passenger("101", "João Pereira", null, null)));
        ((EditText) editor.findViewById(R.id.edit_observation)).setText("Vegetariano");
        editor.findViewById(R.id.button_send).performClick();
        waitFor(editor::isFinishing);
        // Pausing and resuming the screen is expected to reload the list, which then holds the
        // seeded observation and the new one.
        controller.pause().resume();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void observationsOpenedForAPassengerShowOnlyTheirs() throws Exception {
        logIn();
        Bundle args = new Bundle();
        // Passenger 106 in the arguments narrows the list to that passenger's observations.
        args.putSerializable(Passenger.class.getName(), new Passenger("106", "Helena Rocha", null, "853.513.468-93"));
        RecyclerView list = open(ObservationsFragment.class, args).get().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        // Appointment 1's one observation is about Roberto.
        tap(list, 0);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void notificationsByAppointmentShowItsMessagesAndBackReturnsToTheList() throws Exception {
        logIn();
        // The sent list is static and outlives the servers of earlier tests: load it from this one.
        new NotificationsViewModel().loadNotifications();
        GeneralActivity activity = open(NotificationsFragment.class, new Bundle()).get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // hasText searches the whole list view, so any row may carry the formatted appointment_d
        // text for 5001.
        assertTrue(hasText(list, activity.getString(R.string.appointment_d, 5001)));

        // The seeded announcements go to 101 and 102, both passengers of appointment 1, none of 3.
        tap(list, 0);
        // Tapping an appointment replaces the list's adapter with the messages adapter, which
        // marks the load as done.
        waitFor(() -> list.getAdapter() instanceof NotificationsFragment.NotificationsAdapter);
        assertEquals(2, list.getAdapter().getItemCount());

        // Back from the editor with a sent message, the reload closes its wait with no alert.
        activity.findViewById(R.id.image_button_add_notification).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // Back returns to the appointment list with all three rows, and the third appointment has
        // no messages.
        activity.onBackPressed();
        assertEquals(3, list.getAdapter().getItemCount());
        tap(list, 2);
        waitFor(() -> list.getAdapter() instanceof NotificationsFragment.NotificationsAdapter);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void assistanceMeAndPaymentReachTheServer() throws Exception {
        logIn();
        LiveData<Model<Assistance>> assistance = AssistanceRepository.Companion.getAssistance();
        PaxPaymentViewModel payment = new PaxPaymentViewModel();
        LiveData<Model<User>> me = payment.getMe();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // Only the id and the date are set on the package.
        TravelPackage travelPackage = new TravelPackage("3", null, null, null, null, null, null, null, null, null,
                null, null, null, tomorrow.getTime());
        LiveData<Model<Void>> paid = payment.sendPayment(travelPackage,
                new CreditCard("CARLOS ANDRADE", "12/30", "4111 1111 1111 1111", "123", "123.456.789-00", "", "48999990000"),
                Collections.singletonList(new Pax(101, "João Pereira", "SNT4A7", null, null)));
        // Each LiveData gets an observer, so it is active and keeps delivering values while
        // waitFor polls them.
        observe(assistance);
        observe(me);
        observe(paid);
        // All three must succeed within waitFor's five seconds.
        waitFor(() -> Model.isSuccess(assistance.getValue()) && Model.isSuccess(me.getValue()) && Model.isSuccess(paid.getValue()));

        assertNotNull(assistance.getValue().data);
        assertEquals("CARLOS", me.getValue().data.getUsername());
        assertEquals(1, server.purchases().size());
        // The card payment is recorded on the server with the creditCard form.
        assertEquals("creditCard", server.purchases().get(0).get("paymentForm"));
    }

    private static void tap(RecyclerView list, int position) {
        // Measuring with unspecified sizes and laying out creates the view holders; without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // One drain of the main looper, so the tap's work runs before the caller checks anything.
        waitFor(() -> true);
    }

    private static <T> void observe(LiveData<T> liveData) {
        // The empty observer is never removed, so it lasts as long as the LiveData.
        liveData.observeForever(value -> { });
    }
}
