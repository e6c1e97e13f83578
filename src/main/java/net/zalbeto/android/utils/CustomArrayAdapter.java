package net.zalbeto.android.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * An ArrayAdapter whose items are the given texts converted to String, so getSelectedItem() can
 * be cast to String even for a styled text array.
 */
public class CustomArrayAdapter extends ArrayAdapter<CharSequence> {

    public CustomArrayAdapter(Context context, int resource, CharSequence[] objects) {
        super(context, resource, toStrings(objects));
    }

    private static CharSequence[] toStrings(CharSequence[] objects) {
        CharSequence[] strings = new CharSequence[objects.length];
        for (int i = 0; i < objects.length; i++) {
            strings[i] = objects[i] != null ? objects[i].toString() : null;
        }
        return strings;
    }
}
