package net.zalbeto.android.santa.view.helpers;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatHelper {

    /**
     * Server timestamps must include milliseconds and end in a literal Z, which is matched as text
     * and not read as a time zone.
     */
    private static final SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    private static final SimpleDateFormat serverDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");

    private static final SimpleDateFormat viewDateFormat = new SimpleDateFormat("dd/MM/yyyy");

    public static final int STYLE_LONG = 1;

    public enum Style {
        DateTimeLong
    }
    /**
     * Returns null for null input or for text not in the full server timestamp pattern; unlike
     * getDate, a date-only string fails here.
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
     * Only STYLE_LONG produces text. Any other style returns null even when the date parses.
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

    public static String format(Date date, Style style) {
        switch (style){
            case DateTimeLong:
                // Uses the device locale with the default date-time style, not LONG.
                return DateFormat.getDateTimeInstance().format(date);
            default:
                return null;
        }
    }

    public static String format(Date date) {
        // Writes the same full pattern that getDate tries first. Null in gives null out.
        return date != null ? serverDateFormat.format(date) : null;
    }

    /**
     * Tries the full timestamp first and then the date-only pattern. Returns null when input is
     * null or both fail.
     */
    public static Date getDate(String date) {
        if (date != null){
            try {
                return serverDateFormat.parse(date);
            } catch (ParseException e){
                e.printStackTrace();
                try {
                    return serverDateFormat2.parse(date);
                } catch (ParseException e2){
                    e2.printStackTrace();
                }
            }
        }
        return null;
    }

    public static String formatTen(int value){
        // Pads single digits to two characters, for example 7 becomes "07" and 12 stays "12".
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * Always formats as Brazilian real, whatever the device locale. Null gives null.
     */
    public static String currency(Float aFloat) {
        Locale ptBr = new Locale("pt", "BR");
        return aFloat != null ? NumberFormat.getCurrencyInstance(ptBr).format(aFloat) : null;
    }
}
