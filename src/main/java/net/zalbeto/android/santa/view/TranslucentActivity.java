package net.zalbeto.android.santa.view;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Adds only a launcher that starts this class instead of GeneralActivity.
 */
public class TranslucentActivity extends GeneralActivity {

    /**
     * Start this activity hosting the given fragment and return the result to the calling activity
     *
     * @param activity the current activity
     * @param fragmentClass the fragment class to start
     * @param requestCode the request code to be passed back to onActivityResult
     */
    public static void startForResult(FragmentActivity activity, Class<? extends Fragment> fragmentClass, int requestCode) {
        Intent intent = new Intent(activity, TranslucentActivity.class);
        // The extra's key is the Fragment class name; its value is the requested fragment's class
        // name.
        intent.putExtra(Fragment.class.getName(), fragmentClass.getName());
        activity.startActivityForResult(intent, requestCode);
    }
}
