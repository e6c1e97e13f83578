/*
 * Edits two notification options, in-app and email, and stores them in private shared preferences.
 * When the view is created, the fragment reads the saved values through its view model and sets
 * the boxes. Tapping a row flips its box, and Save packs both boxes into NotificationsOptions,
 * writes them after a short delay and finishes the activity once the write reports back. Only the
 * view model here touches the preferences file, which is named after the fragment's class.
 */
package net.zalbeto.android.santa.view.menu;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.zalbeto.android.santa.R;
import net.zalbeto.android.santa.guide.model.NotificationsOptions;

public class MenuNotificationsFragment extends Fragment {

    @BindView(net.zalbeto.android.santa.guide.R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.view_notifications_via_app)
    View view_notifications_via_app;

    @BindView(R.id.checkbox_notifications_via_app)
    CheckBox checkbox_notifications_via_app;

    @BindView(R.id.view_notifications_via_email)
    View view_notifications_via_email;

    @BindView(R.id.checkbox_notifications_via_email)
    CheckBox checkbox_notifications_via_email;

    private MenuNotificationsViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_notifications, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Leaving through the toolbar finishes without saving, so unsaved box changes are lost.
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        });

        // The whole row toggles its own checkbox, so one tap turns a checked box unchecked and the
        // other way round.
        view_notifications_via_app.setOnClickListener(v -> {
            boolean isChecked = checkbox_notifications_via_app.isChecked();
            checkbox_notifications_via_app.setChecked(!isChecked);
        });

        view_notifications_via_email.setOnClickListener(v -> {
            boolean isChecked = checkbox_notifications_via_email.isChecked();
            checkbox_notifications_via_email.setChecked(!isChecked);
        });

        // No factory is passed, so the default one builds the AndroidViewModel through its public
        // Application constructor; the model is scoped to this fragment.
        viewModel = ViewModelProviders.of(this).get(MenuNotificationsFragment.MenuNotificationsViewModel.class);
        // The returned LiveData already holds a value, so the observer runs as soon as the view
        // lifecycle starts and overwrites the boxes with the stored values.
        viewModel.getNotificationsOptions().observe(getViewLifecycleOwner(), notificationsOptions -> {
            if (notificationsOptions != null) {
                checkbox_notifications_via_app.setChecked(notificationsOptions.isNotificationViaAppEnabled());
                checkbox_notifications_via_email.setChecked(notificationsOptions.isNotificationViaEmailEnabled());
            }
        });

    }

    @OnClick(net.zalbeto.android.santa.guide.R.id.button_save)
    void onClickSave() {
        boolean isViaAppEnabled = checkbox_notifications_via_app.isChecked();
        boolean isViaEmailEnabled = checkbox_notifications_via_email.isChecked();
        NotificationsOptions notificationsOptions = new NotificationsOptions(isViaAppEnabled, isViaEmailEnabled);
        // The dialog stays up until the delayed write reports back.
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), null, getString(R.string.wait));
        // The posted value is null on every save, so the observer uses it only as a signal that
        // the write has finished.
        viewModel.saveNotificationsOptions(notificationsOptions).observe(this, o -> {
            if (getActivity() != null) {
                progressDialog.dismiss();
                getActivity().finish();
            }
        });
    }

    public static class MenuNotificationsViewModel extends AndroidViewModel {

        /**
         * The fragment's class name doubles as the preferences file name, so a different class
         * name reads a different, empty file.
         */
        private static final String PREFS_NAME = MenuNotificationsFragment.class.getName();
        private static final String PREFS_KEY_VIA_APP = "isViaAppEnabled";
        private static final String PREFS_KEY_VIA_EMAIL = "isViaEmailEnabled";

        public MenuNotificationsViewModel(@NonNull Application application) {
            super(application);
        }

        /**
         * Reads on the calling thread and returns a fresh LiveData on each call; with nothing
         * stored, both options default to false.
         */
        public LiveData<NotificationsOptions> getNotificationsOptions() {
            SharedPreferences sharedPreferences = getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            boolean isViaAppEnabled = sharedPreferences.getBoolean(PREFS_KEY_VIA_APP, false);
            boolean isViaEmailEnabled = sharedPreferences.getBoolean(PREFS_KEY_VIA_EMAIL, false);
            NotificationsOptions notificationsOptions = new NotificationsOptions(isViaAppEnabled, isViaEmailEnabled);
            MutableLiveData<NotificationsOptions> mutableLiveData = new MutableLiveData<>();
            // setValue only works on the main thread, which is where onViewCreated calls this; on
            // any other thread it would throw.
            mutableLiveData.setValue(notificationsOptions);
            return mutableLiveData;
        }

        /**
         * Returns at once; the write runs 700 ms later on the looper of the calling thread, which
         * new Handler() takes, so the caller must be on a looper thread such as the main thread.
         */
        public LiveData saveNotificationsOptions(NotificationsOptions notificationsOptions) {
            MutableLiveData<Object> mutableLiveData = new MutableLiveData<>();
            new Handler().postDelayed(() -> {
                getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean(PREFS_KEY_VIA_APP, notificationsOptions.isNotificationViaAppEnabled())
                        .putBoolean(PREFS_KEY_VIA_EMAIL, notificationsOptions.isNotificationViaEmailEnabled())
                        .apply();
                // postValue hands the null completion signal to observers on the main thread.
                mutableLiveData.postValue(null);
            }, 700);
            return mutableLiveData;
        }

    }

}
