package net.zalbeto.android.santa.view.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import net.zalbeto.android.santa.R;

/**
 * Shows the more-options entries: change password, notification settings and log out. All three
 * share one listener, which must tell them apart by view id.
 */
public class MoreOptionsFragment extends Fragment {

    View.OnClickListener onClickListener;

    /**
     * This must be set before the view is created. It is read only in onViewCreated, so a later
     * call never reaches the entries.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more_options, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.view_change_password).setOnClickListener(onClickListener);
        view.findViewById(R.id.view_notifications).setOnClickListener(onClickListener);
        view.findViewById(R.id.view_logout).setOnClickListener(onClickListener);
    }

}
