/*
 * Robolectric tests of the check-in flow: the appointments list with its status buttons, the
 * check-in screen that toggles and saves passengers, and the screen of one passenger's trip
 * events. Most tests log in, open screens from the intents the app itself starts, then read rows
 * through the RecyclerView and compare the shown text and drawables with expected values. Some
 * adapters are instead bound directly against a themed parent, which checks the status and
 * visibility rules with no server. The open, row and waitFor helpers make each check wait until
 * asynchronous loading has filled and laid out the list.
 */
package net.zalbeto.android.santa;

import static net.zalbeto.android.santa.LoginTest.dialogView;
import static net.zalbeto.android.santa.LoginTest.hasText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.zalbeto.android.santa.model.Appointment;
import net.zalbeto.android.santa.model.CheckIn;
import net.zalbeto.android.santa.model.Event;
import net.zalbeto.android.santa.model.Pax;
import net.zalbeto.android.santa.model.Service;
import net.zalbeto.android.santa.model.Trip;
import net.zalbeto.android.santa.model.TripEvent;
import net.zalbeto.android.santa.repository.AppointmentsRepository;
import net.zalbeto.android.santa.repository.request.CheckInsRequest;
import net.zalbeto.android.santa.repository.retrofit.ApiClient;
import net.zalbeto.android.santa.view.GeneralActivity;
import net.zalbeto.android.santa.view.GuideMainActivity;
import net.zalbeto.android.santa.view.appointments.AppointmentsFragment;
import net.zalbeto.android.santa.view.checkin.CheckInActivity;
import net.zalbeto.android.santa.view.checkin.PaxEventsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class CheckInTest extends ServerTest {

    @Test
    public void menuCheckInListsAppointmentsAndSavesTheToggledPassengers() throws Exception {
        // logIn returns the session token. It is reused below to read the stored check-ins
        // straight from the API.
        String token = logIn();
        GuideMainActivity main = Robolectric.buildActivity(GuideMainActivity.class).setup().get();
        // The menu entry only records the start of GeneralActivity, so the test builds that
        // activity from the recorded intent itself.
        main.findViewById(R.id.view_checkin).performClick();
        ActivityController<GeneralActivity> list =
                Robolectric.buildActivity(GeneralActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        assertTrue(hasText(list.get().getWindow().getDecorView(), main.getString(R.string.services)));

        View row = row(list.get(), 0);
        assertEquals("Transfer Aeroporto de Guarulhos → Hotel", text(row, R.id.text_appointment));
        assertEquals("LA 3040", text(row, R.id.text_flight));
        // The expected time uses the default locale's time format, as the screen does. The "Hoje,
        // às " prefix marks an appointment dated today.
        assertEquals("Hoje, às " + DateFormat.getTimeInstance().format(today(8, 30)), text(row, R.id.text_apresentation));
        // This appointment starts with one of three passengers checked, which shows as incomplete
        // in yellow. The second has none checked and shows as pending in red.
        assertStatus(row, R.string.check_in_status_incomplete, R.drawable.shape_circle_yellow);
        assertStatus(row(list.get(), 1), R.string.check_in_status_pending, R.drawable.shape_circle_red);

        row.findViewById(R.id.button_check_in).performClick();
        Intent checkInIntent = shadowOf(list.get()).getNextStartedActivity();
        Activity checkIn = open(checkInIntent);
        assertEquals("Transfer Aeroporto de Guarulhos → Hotel", text(checkIn, R.id.text_title));
        assertEquals("LA 3040", text(checkIn, R.id.text_subtitle));
        assertEquals(counter(checkIn, 1, 3), text(checkIn, R.id.text_checked_passengers));
        View save = checkIn.findViewById(R.id.button_save);
        // Save stays hidden until a checkbox changes.
        assertEquals(View.GONE, save.getVisibility());

        find(checkIn, "Ana Pereira").performClick();
        find(checkIn, "Roberto Nunes").performClick();
        // Ana and Roberto start unchecked, so tapping both brings the counter from 1 of 3 to 3 of
        // 3.
        assertEquals(counter(checkIn, 3, 3), text(checkIn, R.id.text_checked_passengers));
        save.performClick();
        // The test waits for save to hide again before reading from the API, so the write has
        // finished by then.
        waitFor(() -> save.getVisibility() == View.GONE);

        // Reads the stored check-ins directly through the API client, apart from any screen.
        List<CheckIn> stored = ApiClient.getClient().create(CheckInsRequest.class).getCheckIn(token, 1).execute().body();
        assertEquals(3, stored.size());
        for (CheckIn c : stored) assertTrue(c.isChecked());
        // A fresh check-in screen built from the same intent must show the saved state, not
        // toggles held in memory.
        assertEquals(counter(checkIn, 3, 3), text(open(checkInIntent), R.id.text_checked_passengers));

        // The list goes through pause, stop, restart and resume. Its first row must then come to
        // show completed, with a green circle.
        list.pause().stop().restart().start().resume();
        waitFor(() -> hasText(row(list.get(), 0), checkIn.getString(R.string.check_in_status_completed)));
        assertStatus(row(list.get(), 0), R.string.check_in_status_completed, R.drawable.shape_circle_green);
    }

    @Test
    public void moreOnAPassengerListsAccommodationsThenTripEventsByLocator() throws Exception {
        logIn();
        Activity checkIn = open(checkInIntent(0));
        ((View) find(checkIn, "João Pereira").getParent()).findViewById(R.id.text_more).performClick();
        // The events screen is started for a result, so it is read with
        // getNextStartedActivityForResult.
        Intent intent = shadowOf(checkIn).getNextStartedActivityForResult().intent;
        assertEquals(PaxEventsFragment.class.getName(), intent.getStringExtra(Fragment.class.getName()));

        Activity events = open(intent);
        assertEquals("João Pereira", text(events, R.id.text_title));
        assertEquals("Localizador: SNT4A7", text(events, R.id.text_subtitle));
        RecyclerView recycler = events.findViewById(R.id.recycler_view);
        // Four rows are expected: the hotel first, then three trip events in order.
        assertEquals(4, recycler.getAdapter().getItemCount());
        View hotel = row(events, 0);
        assertEquals("Hotel Paulista Plaza", text(hotel, R.id.text_title));
        assertEquals("+55 11 3000-0001", text(hotel, R.id.text_subtitle));
        View arrival = row(events, 1);
        assertEquals("Chegada ao Aeroporto de Guarulhos", text(arrival, R.id.text_title));
        assertEquals("LA 3040", text(arrival, R.id.text_subtitle));
        assertEquals("Apresentação às 08:30", text(arrival, R.id.text_show_up_at));
        assertEquals("City Tour São Paulo", text(row(events, 2), R.id.text_title));
        // The city tour row hides its subtitle rather than showing it empty.
        // tripHidesBlankOrDashFlights… checks this rule case by case.
        assertEquals(View.GONE, row(events, 2).findViewById(R.id.text_subtitle).getVisibility());
        assertEquals("Voo de volta", text(row(events, 3), R.id.text_title));
    }

    @Test
    public void statusIsPendingWithNoneCheckedIncompleteWithSomeCompletedWithAllAndTodayNeedsTheSameYear() {
        // Five appointments built in memory, each with one event. Row 0 has an unset and an
        // unchecked passenger. Row 1 has one checked of three. Row 2 has all checked. Row 3 has no
        // passengers. Row 4 is dated a year back.
        RecyclerView.Adapter<AppointmentsFragment.Adapter.AppointmentViewHolder> adapter = new AppointmentsFragment.Adapter(Arrays.asList(
                appointment(new Date(), pax(null), pax(false)),
                appointment(new Date(), pax(true), pax(false), pax(null)),
                appointment(new Date(), pax(true), pax(true)),
                appointment(new Date()),
                appointment(lastYearToday(), pax(true))), 1, new AppointmentsFragment());
        ViewGroup parent = new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme_Main));
        // Expected status per row. Null and false both count as unchecked, so rows 0 and 3 are
        // pending, row 1 is incomplete and row 2 is completed.
        int[][] expected = {
                {R.string.check_in_status_pending, R.drawable.shape_circle_red},
                {R.string.check_in_status_incomplete, R.drawable.shape_circle_yellow},
                {R.string.check_in_status_completed, R.drawable.shape_circle_green},
                {R.string.check_in_status_pending, R.drawable.shape_circle_red}};
        for (int i = 0; i < expected.length; i++) {
            View row = bind(adapter, parent, i);
            assertStatus(row, expected[i][0], expected[i][1]);
            // The first four appointments are dated now, so each reads as today.
            assertTrue(text(row, R.id.text_apresentation).startsWith("Hoje, às "));
        }
        // Row 4 has today's day of year but last year's year. The "Hoje" prefix is absent only if
        // the year is compared as well.
        assertFalse(text(bind(adapter, parent, 4), R.id.text_apresentation).startsWith("Hoje"));
    }

    @Test
    public void counterTotalsEveryEventAndFollowsEachToggle() throws Exception {
        logIn();
        Activity checkIn = open(checkInIntent(1));
        // The second appointment has four passengers across its events, none checked, so the
        // counter starts at 0 of 4.
        assertEquals(counter(checkIn, 0, 4), text(checkIn, R.id.text_checked_passengers));
        // Each event header shows its OS number and its operator on two lines. The second event
        // shows "Não informado" as its operator.
        assertTrue(hasText(checkIn.getWindow().getDecorView(), "OS 7002\nOperador: Paulista Turismo"));
        assertTrue(hasText(checkIn.getWindow().getDecorView(), "OS 7003\nOperador: Não informado"));
        View save = checkIn.findViewById(R.id.button_save);
        assertEquals(View.GONE, save.getVisibility());

        find(checkIn, "Luíza Fernandes").performClick();
        assertEquals(counter(checkIn, 1, 4), text(checkIn, R.id.text_checked_passengers));
        assertEquals(View.VISIBLE, save.getVisibility());
        find(checkIn, "João Pereira").performClick();
        find(checkIn, "Luíza Fernandes").performClick();
        // Checking João and then unchecking Luíza leaves one passenger checked, so the counter is
        // back at 1 of 4.
        assertEquals(counter(checkIn, 1, 4), text(checkIn, R.id.text_checked_passengers));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRowBoundAgainToAnotherCheckedPassengerKeepsBothChecked() throws Exception {
        logIn();
        Activity checkIn = open(checkInIntent(0));
        find(checkIn, "Ana Pereira").performClick();
        // The passengers' RecyclerView is two levels above the TextView showing the name.
        RecyclerView paxes = (RecyclerView) find(checkIn, "João Pereira").getParent().getParent();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) paxes.getAdapter();

        // The row that showed João, checked, now shows Ana, checked too.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(paxes, 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        // João started checked and Ana was tapped, which gives 2 of 3. Rebinding the holder must
        // change neither of them.
        assertTrue(((CheckBox) holder.itemView.findViewById(R.id.checkbox)).isChecked());
        assertEquals(counter(checkIn, 2, 3), text(checkIn, R.id.text_checked_passengers));
    }

    @Test
    public void tripHidesBlankOrDashFlightsAndAnUnknownLocatorShowsTheError() throws Exception {
        // A trip built in memory with a blank flight, a dash-only flight and a real flight. Only
        // the flight field matters for these checks.
        PaxEventsFragment.Adapter adapter = new PaxEventsFragment.Adapter(new Trip(Arrays.asList(
                new TripEvent("A", "  ", null, null), new TripEvent("B", " - ", null, null),
                new TripEvent("C", "LA 1", null, null)), null));
        ViewGroup parent = new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme_Main));
        // Whitespace-only and " - " flights both hide the subtitle. Only a real flight number
        // shows it.
        assertEquals(View.GONE, bind(adapter, parent, 0).findViewById(R.id.text_subtitle).getVisibility());
        assertEquals(View.GONE, bind(adapter, parent, 1).findViewById(R.id.text_subtitle).getVisibility());
        assertEquals(View.VISIBLE, bind(adapter, parent, 2).findViewById(R.id.text_subtitle).getVisibility());

        logIn();
        Bundle bundle = new Bundle();
        // The passenger is passed directly in the fragment's arguments. Its locator is one the
        // server does not know, so loading the trip fails.
        bundle.putSerializable("pax", new Pax(105, "Pedro Almeida", "SNT6P1", null, Collections.emptyList()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneralActivity.class)
                .putExtra(Fragment.class.getName(), PaxEventsFragment.class.getName()).putExtras(bundle);
        Robolectric.buildActivity(GeneralActivity.class, intent).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The error dialog must show the server's "Not Found" text.
        assertTrue(hasText(dialogView(), "Not Found"));
    }

    private Intent checkInIntent(int position) {
        // Reads the appointment from the repository's current LiveData value. Appointments must
        // already be loaded, or the value or its data is null.
        Appointment appointment = AppointmentsRepository.INSTANCE.getAppointments().getValue().data.getAppointments().get(position);
        return new Intent(RuntimeEnvironment.getApplication(), CheckInActivity.class).putExtra("appointment", appointment);
    }

    /** Starts the activity and waits until its list has an adapter and has been laid out. */
    private static Activity open(Intent intent) throws Exception {
        // The activity class is taken from the intent's component, so this one helper opens any
        // screen the app starts.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.recycler_view);
        waitFor(() -> recycler.getAdapter() != null);
        // Idling the main looper for 200 ms lets posted layout and binding work run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    private static View row(Activity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition returns null for rows that are not attached, so the
        // list is scrolled to the row first.
        recycler.scrollToPosition(position);
        waitFor(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Creates and binds a holder outside any RecyclerView, which gives one row's view to check.
     */
    private static <H extends RecyclerView.ViewHolder> View bind(RecyclerView.Adapter<H> adapter, ViewGroup parent, int position) {
        H holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private static void assertStatus(View row, int text, int drawable) {
        Button button = row.findViewById(R.id.button_check_in);
        assertEquals(row.getContext().getString(text), button.getText().toString());
        // The status icon is the button's left compound drawable. Robolectric records which
        // resource that drawable was made from.
        assertEquals(drawable, shadowOf(button.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    private static View find(Activity activity, String text) {
        View view = LoginTest.find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        return view;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String counter(Activity activity, int checked, int total) {
        // Formats the same string resource the screen uses, so the checks do not depend on its
        // wording.
        return activity.getString(R.string.checked_paxes, checked, total);
    }

    private static Date today(int hour, int minute) {
        // Today at the given hour and minute, with seconds and milliseconds zeroed so it equals an
        // appointment time set to the minute.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private static Date lastYearToday() {
        // Goes one year back and then sets today's day of year. For example, day 100 of this year
        // gives day 100 of last year, at the current time of day.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -1);
        calendar.set(Calendar.DAY_OF_YEAR, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        return calendar.getTime();
    }

    private static Pax pax(Boolean checked) {
        // Null leaves the passenger with no CheckIn at all. True or false wraps the value in a
        // CheckIn.
        return new Pax(1, "P", "L", checked == null ? null : new CheckIn(null, checked), Collections.emptyList());
    }

    private static Appointment appointment(Date date, Pax... group) {
        // One appointment holding a single event at the given date with the given passengers. All
        // ids and other fields are fixed.
        Event event = new Event(1, date, new Service("S"), Arrays.asList(group), 1, null, date, null);
        return new Appointment(1, 1, date, date, Collections.singletonList(event));
    }
}
