/*
 * Inflates a menu of five rows and gives every row's taps to one listener set from outside, which
 * receives the tapped row view and so can tell the rows apart by id.
 */
package net.zalbeto.android.santa.view.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import net.zalbeto.android.santa.R;

public class MenuFragment extends Fragment {

    /**
     * Read only in onViewCreated, so it must be set before the view is created. Setting it later
     * does not reach rows already bound, and a null value leaves the rows with no click listener.
     */
    View.OnClickListener onClickListener;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each of the five ids must exist in the layout; a missing one makes findViewById return
        // null and the call throw.
        if (getView() != null) {
            getView().findViewById(R.id.view_packages_routes).setOnClickListener(onClickListener);
            getView().findViewById(R.id.view_notifications_dispatch).setOnClickListener(onClickListener);
            getView().findViewById(R.id.view_gps_and_map).setOnClickListener(onClickListener);
            getView().findViewById(R.id.view_checkin).setOnClickListener(onClickListener);
            getView().findViewById(R.id.view_observations).setOnClickListener(onClickListener);
        }
    }

}
