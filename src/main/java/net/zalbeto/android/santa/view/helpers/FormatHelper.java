/*
 * Converts dates between the server's timestamp text and display strings, formats money for the
 * pt-BR locale, pads numbers to two digits and attaches digit masks to text fields. The date
 * methods share three static SimpleDateFormat instances: one for full server timestamps, one for
 * plain server days and one for on-screen days. Parsing failures are printed and turned into a
 * null result rather than thrown, so callers must handle null. The mask watcher rewrites the
 * field's own text and guards against being re-entered by that rewrite.
 */
package net.zalbeto.android.santa.view.helpers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatHelper {

    /**
     * Full server timestamp, used both to parse server text in format and getDate and to write it
     * in format(Date); the quoted T and Z are matched as literal characters.
     */
    private static final SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    /**
     * Day-only server form, tried by getDate only after the full timestamp fails to parse.
     */
    private static final SimpleDateFormat serverDayFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * On-screen day form, used only by format(String).
     */
    private static final SimpleDateFormat viewDateFormat = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * The only style format(String, int) knows; any other int leaves its result null even when the
     * date parses.
     */
    public static final int STYLE_LONG = 1;

    public enum Style {
        DateTimeLong
    }

    /**
     * The input masks of addTextWatcher: card number "0000 0000 0000 0000", validity "MM/YY", CVV
     * up to 4 digits, CPF "000.000.000-00" and phone "(00) 00000-0000".
     */
    public enum TextWatcherType {
        CreditCard, Validity, CVV, CPF, Phone
    }
    /**
     * Parses a full server timestamp and rewrites it as day/month/year; null input or text that
     * does not parse gives null.
     */
    public static String format(String serverDate) {
        String dateView = null;
        if (serverDate != null){
            try {
                Date date = serverDateFormat.parse(serverDate);
                dateView = viewDateFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return dateView;
    }

    /**
     * Parses like format(String) but renders with the long date style of the default locale, and
     * only when style is STYLE_LONG.
     */
    public static String format(String serverDate, int style) {
        String dateView = null;
        if (serverDate != null){
            try {
                Date date = serverDateFormat.parse(serverDate);
                switch (style){
                    case STYLE_LONG:
                        dateView = DateFormat.getDateInstance(DateFormat.LONG).format(date);
                        break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return dateView;
    }

    /**
     * DateTimeLong uses getDateTimeInstance with no arguments, which means the library's default
     * date and time styles for the default locale.
     */
    public static String format(Date date, Style style) {
        switch (style){
            case DateTimeLong:
                return DateFormat.getDateTimeInstance().format(date);
            default:
                return null;
        }
    }

    /**
     * Writes a date in the full server timestamp form; null gives null.
     */
    public static String format(Date date) {
        return date != null ? serverDateFormat.format(date) : null;
    }

    public static String formatForServer(Date date) {
        return format(date);
    }

    /**
     * Accepts either server form: the full timestamp first, then a plain day, and returns null
     * when the input is null or both parses fail.
     */
    public static Date getDate(String date) {
        if (date != null){
            try {
                return serverDateFormat.parse(date);
            } catch (ParseException e){
                e.printStackTrace();
                try {
                    return serverDayFormat.parse(date);
                } catch (ParseException e2){
                    e2.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Pads only with a single leading zero, so 7 gives "07" while 12 and 123 stay as they are.
     */
    public static String formatTen(int value){
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * A new pt-BR Locale is built on each call; null gives null rather than a zero amount.
     */
    public static String currency(Float aFloat) {
        Locale ptBr = new Locale("pt", "BR");
        return aFloat != null ? NumberFormat.getCurrencyInstance(ptBr).format(aFloat) : null;
    }

    /**
     * Keeps only the digits typed into editText and lays them out on the type's mask; extra digits
     * are dropped. A separator is written only before a following digit, so deleting the last digit
     * also removes the separator before it.
     */
    public static void addTextWatcher(final EditText editText, final TextWatcherType type) {
        // Each # in the mask takes one digit and every other character is copied as a separator;
        // the default branch is the Phone mask.
        final String mask;
        switch (type) {
            case CreditCard:
                mask = "#### #### #### ####";
                break;
            case Validity:
                mask = "##/##";
                break;
            case CVV:
                mask = "####";
                break;
            case CPF:
                mask = "###.###.###-##";
                break;
            default:
                mask = "(##) #####-####";
                break;
        }
        editText.addTextChangedListener(new TextWatcher() {

            /**
             * Set while the text is replaced, since the replacement calls this watcher again.
             */
            private boolean formatting;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) return;
                // Every non-digit is stripped, so separators the user typed or pasted are thrown
                // away and rebuilt from the mask.
                String digits = s.toString().replaceAll("[^0-9]", "");
                StringBuilder masked = new StringBuilder();
                int next = 0;
                // The loop ends when the digits run out, so with "##/##" the digits "12" stay
                // "12", "123" becomes "12/3" and "12345" becomes "12/34".
                for (int i = 0; i < mask.length() && next < digits.length(); i++) {
                    masked.append(mask.charAt(i) == '#' ? digits.charAt(next++) : mask.charAt(i));
                }
                // The text is only replaced when it differs, so text that already matches the mask
                // causes no second change event.
                if (!masked.toString().equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), masked);
                    formatting = false;
                }
            }
        });
    }
}
