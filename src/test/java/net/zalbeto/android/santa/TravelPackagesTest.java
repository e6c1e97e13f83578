/*
 * Exercises the travel package flow for a logged-in guide: picking a passenger, the filtered
 * package list with its date badges and date picker, a package's screen, and payment in cash or by
 * card. Robolectric does not launch started activities, so each step builds the next
 * GeneralActivity from the intent the previous one started and forwards results back by hand with
 * receiveResult. Purchases are checked in the stub server's record, with expected dates worked out
 * from the seeded closed days.
 */
package net.zalbeto.android.santa;

import static net.zalbeto.android.santa.LoginTest.dialogView;
import static net.zalbeto.android.santa.LoginTest.hasText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import net.zalbeto.android.santa.model.Passenger;
import net.zalbeto.android.santa.view.GeneralActivity;
import net.zalbeto.android.santa.view.GuideMainActivity;
import net.zalbeto.android.santa.view.helpers.FormatHelper;
import net.zalbeto.android.santa.view.travelpackages.TravelPackagesFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Seeded packages: 1 "Passeio de Escuna em Ilhabela" (closed today to today+2), 2 "Jantar no Terraço Itália"
 * (closed today+4 to today+5 and today+9), 3 "Dia no Beto Carrero World" (always open).
 */
public class TravelPackagesTest extends ServerTest {
    /**
     * Rows are found by their text, so these must match the package names in the seed.
     */
    private static final String ESCUNA = "Passeio de Escuna em Ilhabela";
    private static final String JANTAR = "Jantar no Terraço Itália";
    private static final String BETO_CARRERO = "Dia no Beto Carrero World";
    /**
     * Passenger 101 is the buyer the purchase assertions expect.
     */
    private static final Passenger JOAO = new Passenger("101", "João Pereira", "joao.pereira", "123.456.789-09");

    /**
     * Set by payment(), so the cash test can hand the payment result back to it.
     */
    private GeneralActivity packageScreen;

    @Test
    public void cashPurchaseFromTheMenuIsRecordedAndClosesBackToTheList() throws Exception {
        logIn();
        GuideMainActivity main = Robolectric.buildActivity(GuideMainActivity.class).setup().get();
        // The menu tap starts a picker screen, which at once asks for a passenger through a search
        // screen started for result.
        main.findViewById(R.id.view_packages_routes).performClick();
        GeneralActivity picker = Robolectric.buildActivity(GeneralActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult search = shadowOf(picker).getNextStartedActivityForResult();
        GeneralActivity searchScreen = Robolectric.buildActivity(GeneralActivity.class, search.intent).setup().get();
        click(row(searchScreen, JOAO.getName()));
        // Forwarding the search screen's result lets the picker open the package list for that
        // passenger and then finish.
        shadowOf(picker).receiveResult(search.intent, shadowOf(searchScreen).getResultCode(), shadowOf(searchScreen).getResultIntent());
        assertTrue(picker.isFinishing());

        GeneralActivity list = Robolectric.buildActivity(GeneralActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        assertEquals(JOAO.getName(), text(list, R.id.text_passenger));
        View escuna = row(list, ESCUNA);
        // The row shows the package's price in the app's currency format.
        assertTrue(hasText(escuna, FormatHelper.currency(289.9f)));
        GeneralActivity payment = payment(list, escuna);

        ((RadioButton) payment.findViewById(R.id.radio_cash)).setChecked(true);
        payment.findViewById(R.id.button_confirm).performClick();
        waitFor(() -> hasText(payment.getWindow().getDecorView(), payment.getString(R.string.synced)));
        // The screen is expected to finish only some time after it shows synced, so the clock is
        // advanced half a second first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        // ESCUNA is package 1 and is closed from today to today+2, so the purchase is booked on
        // its first open day, today+3.
        assertPurchase(1, 3, "cash", false);
        // The package screen is expected to pass the OK on and finish as well.
        shadowOf(packageScreen).receiveResult(payment.getIntent(), Activity.RESULT_OK, null);
        assertTrue(packageScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(packageScreen).getResultCode());
    }

    @Test
    public void creditCardPurchaseGoesThroughTheCardForm() throws Exception {
        logIn();
        GeneralActivity list = list(JOAO);
        GeneralActivity payment = payment(list, row(list, BETO_CARRERO));

        ((RadioButton) payment.findViewById(R.id.radio_creditcard)).setChecked(true);
        payment.findViewById(R.id.button_confirm).performClick();
        // Choosing card and confirming replaces the payment options with the card form.
        assertEquals(View.GONE, payment.findViewById(R.id.card_view_options).getVisibility());
        assertEquals(View.VISIBLE, payment.findViewById(R.id.credit_card_view).getVisibility());

        fillCard(payment, "4111111111111111", "1228", "123", "12345678909", "11987654321");
        payment.findViewById(R.id.button_pay_with_credit_card).performClick();
        waitFor(() -> hasText(payment.getWindow().getDecorView(), payment.getString(R.string.synced)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        // BETO_CARRERO is package 3 and is never closed, so the date is today itself.
        assertPurchase(3, 0, "creditCard", true);
    }

    @Test
    public void badgesShowTheNextAvailableDateAndThePickerRefusesInvalidDays() throws Exception {
        logIn();
        GeneralActivity list = list(JOAO);
        // ESCUNA's badge is today+3 as above. JANTAR is open today because its closed days start
        // at today+4, and BETO_CARRERO is never closed.
        assertBadge(row(list, ESCUNA), 3);
        assertBadge(row(list, JANTAR), 0);
        assertBadge(row(list, BETO_CARRERO), 0);

        row(list, JANTAR).findViewById(R.id.container_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker datePicker = dialog.getDatePicker();
        // The picker's minimum date is today, so past days cannot be chosen.
        assertEquals(day(0), new SimpleDateFormat("yyyy-MM-dd").format(datePicker.getMinDate()));
        // Each of JANTAR's closed days must disable the OK button while it is selected.
        for (int offset : new int[]{4, 5, 9}) {
            setDay(datePicker, offset);
            assertFalse("day +" + offset, dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        }
        // Day 6 is the first open day after the closed run from today+4 to today+5.
        setDay(datePicker, 6);
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertBadge(row(list, JANTAR), 6);

        // Bound again, as a filter binds it, the row keeps the picked day.
        ((EditText) list.findViewById(R.id.edit_search_travel_package)).setText("JANTAR");
        assertBadge(row(list, JANTAR), 6);
    }

    @Test
    public void listFiltersByNameAndChangesThePassenger() throws Exception {
        logIn();
        GeneralActivity list = list(JOAO);
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        EditText search = list.findViewById(R.id.edit_search_travel_package);

        // Upper case still matches, so the filter ignores case.
        search.setText("JANTAR");
        assertEquals(1, recycler.getAdapter().getItemCount());
        search.setText("museu");
        assertEquals(0, recycler.getAdapter().getItemCount());
        // With no match, the empty message shows in place of the list.
        assertEquals(View.VISIBLE, list.findViewById(R.id.text_empty).getVisibility());
        search.setText("");
        // Clearing the text brings back all three seeded packages and hides the message.
        assertEquals(3, recycler.getAdapter().getItemCount());
        assertEquals(View.GONE, list.findViewById(R.id.text_empty).getVisibility());

        // Changing the passenger goes through the same search screen, and its result is forwarded
        // by hand.
        list.findViewById(R.id.button_change_passenger).performClick();
        ShadowActivity.IntentForResult change = shadowOf(list).getNextStartedActivityForResult();
        GeneralActivity searchScreen = Robolectric.buildActivity(GeneralActivity.class, change.intent).setup().get();
        click(row(searchScreen, "Ana Pereira"));
        shadowOf(list).receiveResult(change.intent, shadowOf(searchScreen).getResultCode(), shadowOf(searchScreen).getResultIntent());
        assertEquals("Ana Pereira", text(list, R.id.text_passenger));
    }

    @Test
    public void cardFormMasksItsFieldsAndRefusesEmptyOnes() throws Exception {
        logIn();
        GeneralActivity list = list(JOAO);
        GeneralActivity payment = payment(list, row(list, BETO_CARRERO));

        // Each input is longer or more decorated than its field allows. The card number's 20
        // digits are cut to the first 16 and regrouped in fours. The validity keeps four digits as
        // MM/YY, and the CVV keeps four digits. The CPF and the phone keep eleven digits each, in
        // their masks.
        fillCard(payment, "4111 1111-1111 11112222", "12/285", "12345", "123456789091", "1198765432199");
        assertEquals("4111 1111 1111 1111", text(payment, R.id.edit_card_number));
        assertEquals("12/28", text(payment, R.id.edit_validity));
        assertEquals("1234", text(payment, R.id.edit_card_cvv));
        assertEquals("123.456.789-09", text(payment, R.id.edit_cpf));
        assertEquals("(11) 98765-4321", text(payment, R.id.edit_phone));
        ((EditText) payment.findViewById(R.id.edit_validity)).setText("12/");
        assertEquals("12", text(payment, R.id.edit_validity));

        ((EditText) payment.findViewById(R.id.edit_card_cvv)).setText("");
        payment.findViewById(R.id.button_pay_with_credit_card).performClick();
        assertTrue(hasText(dialogView(), payment.getString(R.string.fill_all_fields)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(payment.isFinishing());
        assertTrue(server.purchases().isEmpty());
    }

    private static GeneralActivity list(Passenger passenger) {
        return open(TravelPackagesFragment.class, TravelPackagesFragment.args(passenger)).get();
    }

    /** Taps the package's row and buy on its screen: the payment screen for it. */
    private GeneralActivity payment(GeneralActivity list, View row) {
        // Tapping the row opens the package's screen for result, and buy then opens the payment
        // screen the same way.
        click(row);
        packageScreen = Robolectric.buildActivity(GeneralActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        packageScreen.findViewById(R.id.button_buy).performClick();
        return Robolectric.buildActivity(GeneralActivity.class,
                shadowOf(packageScreen).getNextStartedActivityForResult().intent).setup().get();
    }

    private static void fillCard(Activity payment, String number, String validity, String cvv, String cpf, String phone) {
        ((EditText) payment.findViewById(R.id.edit_name)).setText("JOAO PEREIRA");
        ((EditText) payment.findViewById(R.id.edit_card_number)).setText(number);
        ((EditText) payment.findViewById(R.id.edit_validity)).setText(validity);
        ((EditText) payment.findViewById(R.id.edit_card_cvv)).setText(cvv);
        ((EditText) payment.findViewById(R.id.edit_cpf)).setText(cpf);
        ((EditText) payment.findViewById(R.id.edit_phone)).setText(phone);
    }

    /** The row of the screen's list that shows text, once the list has loaded and laid out. */
    private static View row(Activity activity, String text) {
        RecyclerView recycler = activity.findViewById(R.id.recycler_view);
        View[] found = new View[1];
        waitFor(() -> {
            // RecyclerView only creates rows when it is laid out, so each poll measures it at a
            // fixed 1080x4000, tall enough for every seeded row, and then searches the children.
            // The array holds the match because a lambda cannot assign a local.
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            recycler.layout(0, 0, 1080, 4000);
            for (int i = 0; i < recycler.getChildCount() && found[0] == null; i++) {
                if (hasText(recycler.getChildAt(i), text)) found[0] = recycler.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void click(View row) {
        row.performClick();
        // Draining the looper lets the click's effects, such as started activities or delivered
        // results, happen before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertBadge(View row, int offset) {
        // The badge shows the day as two digits through formatTen. Its month name is taken from
        // the months array by Calendar's zero-based month, so an offset that crosses a month end
        // also changes the month.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        assertEquals(FormatHelper.formatTen(day.get(Calendar.DAY_OF_MONTH)),
                ((TextView) row.findViewById(R.id.text_date_day)).getText().toString());
        assertEquals(row.getResources().getStringArray(R.array.months)[day.get(Calendar.MONTH)],
                ((TextView) row.findViewById(R.id.text_date_month)).getText().toString());
    }

    private static void setDay(DatePicker datePicker, int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        // Calendar months are zero-based like DatePicker's, so the month passes straight through.
        datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    /** The server holds one purchase, for passenger 101, of the package on the day, paid by form. */
    private void assertPurchase(int packageId, int dayOffset, String form, boolean card) {
        // There must be exactly one purchase. The ids are compared as boxed Integers, so equals
        // passes only if the server holds them as Integer rather than Long.
        assertEquals(1, server.purchases().size());
        Map<String, Object> purchase = server.purchases().get(0);
        assertEquals(packageId, purchase.get("packageId"));
        assertEquals(101, purchase.get("buyerUserId"));
        // toDate must be a Date or a number for SimpleDateFormat, and it is compared as a local
        // yyyy-MM-dd day.
        assertEquals(day(dayOffset), new SimpleDateFormat("yyyy-MM-dd").format(purchase.get("toDate")));
        assertEquals(form, purchase.get("paymentForm"));
        assertEquals(card, purchase.get("card"));
    }

    /**
     * Today plus the offset in days, as yyyy-MM-dd in the default zone. add rolls over months and
     * years, so today+3 near a month end comes out right.
     */
    private static String day(int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
