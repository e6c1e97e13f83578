/*
 * Runs the guide's main screen: a two-page ViewPager holding a full-width menu page and a narrower
 * options page, whose item clicks come back to this activity's onClick. At start, a stored token
 * is wrapped as a successful authentication and published, and appointments are requested; with no
 * token, login opens for REQUEST_LOGIN. mAuthentication is the shared gate: each menu action opens
 * its screen only when it holds a success, and otherwise launches login. A successful login result
 * stores the token, reloads the appointment repository and requests appointments again. The
 * loading, success and error states of that request appear as snackbars or a dialog.
 */
package net.zalbeto.android.santa.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import net.zalbeto.android.santa.R;
import net.zalbeto.android.santa.guide.viewmodel.LoginViewModel;
import net.zalbeto.android.santa.livedata.AuthenticationLiveData;
import net.zalbeto.android.santa.login.LoginFragment;
import net.zalbeto.android.santa.model.AppointmentWrapper;
import net.zalbeto.android.santa.model.Authentication;
import net.zalbeto.android.santa.repository.AppointmentsRepository;
import net.zalbeto.android.santa.view.appointments.AppointmentsFragment;
import net.zalbeto.android.santa.view.helpers.SnackbarHelper;
import net.zalbeto.android.santa.view.location.LocationFragment;
import net.zalbeto.android.santa.view.login.LoginActivity;
import net.zalbeto.android.santa.view.menu.ChangePasswordFragment;
import net.zalbeto.android.santa.view.menu.MenuFragment;
import net.zalbeto.android.santa.view.menu.MenuNotificationsFragment;
import net.zalbeto.android.santa.view.menu.MoreOptionsFragment;
import net.zalbeto.android.santa.view.notifications.NotificationsFragmentV2;
import net.zalbeto.android.santa.view.observations.ObservationsFragmentV2;
import net.zalbeto.android.santa.view.travelpackages.PassengerPickerFragment;
import net.zalbeto.android.utils.Model;
import net.zalbeto.android.utils.PreferencesHelper;

public class GuideMainActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int REQUEST_LOGIN = 1;

    private static final int REQUEST_CHANGE_PASSWORD = 2;

    /**
     * Page 0 of the pager. After recreation it is taken from the FragmentManager instead of being
     * created anew.
     */
    private MenuFragment menuFragment;

    private MoreOptionsFragment moreOptionsFragment;

    /**
     * Gate for every menu action. It is set in onCreate from a stored token and replaced on each
     * LoginViewModel emission.
     */
    private Model<Authentication> mAuthentication;

    @BindView(net.zalbeto.android.santa.guide.R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.view_pager)
    ViewPager viewPager;

    @BindView(R.id.button_menu)
    ImageButton button_menu;

    private LoginViewModel mLoginViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // On first creation both pages are new. After recreation the FragmentManager has already
        // restored them, and FragmentPagerAdapter reattaches existing fragments by tag rather than
        // calling getItem. Fresh instances would therefore never be shown and would never receive
        // the click listener.
        if (savedInstanceState == null) {
            menuFragment = new MenuFragment();
            moreOptionsFragment = new MoreOptionsFragment();
        } else {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null && fragments.size() > 0) {
                for (Fragment fragment: fragments) {
                    if (fragment instanceof MenuFragment) {
                        menuFragment = (MenuFragment)fragment;
                    } else if (fragment instanceof MoreOptionsFragment) {
                        moreOptionsFragment = (MoreOptionsFragment)fragment;
                    }
                }
            }
        }

        // This runs on every creation, for new and restored pages alike, so that menu clicks reach
        // onClick.
        menuFragment.setOnClickListener(this);
        moreOptionsFragment.setOnClickListener(this);

        // Array order is page order: index 0 is the menu and index 1 is the options page that the
        // scroll listener checks.
        final Fragment[] fragments = {menuFragment, moreOptionsFragment};

        mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        // Each emitted value replaces mAuthentication, including values that are not a success.
        mLoginViewModel.getLogin().observe(this, new Observer<Model<Authentication>>() {
            @Override
            public void onChanged(Model<Authentication> authentication) {
                mAuthentication = authentication;
            }
        });

        PreferencesHelper preferencesHelper = new PreferencesHelper(this);
        String token = preferencesHelper.getToken();
        // With no stored token, login opens at once and its outcome arrives in onActivityResult
        // under REQUEST_LOGIN.
        if (token == null) {
            LoginActivity.startForResult(this, LoginFragment.class, REQUEST_LOGIN);
        } else {
            // Only the token is known here, so the other two fields stay null. The wrapper is
            // published through AuthenticationLiveData before appointments are requested.
            mAuthentication = Model.success(new Authentication(token, null, null));
            AuthenticationLiveData.setToken(mAuthentication);
            requestAppointments();
        }

        viewPager.setAdapter(new MenuPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // This acts only once a swipe or a programmatic move has settled, so the toolbar
                // matches the final page. Landing on page 1 with mAuthentication null opens login;
                // a non-null model that is not a success does not.
                if (state == ViewPager.SCROLL_STATE_IDLE)  {
                    adjustToolbar(viewPager.getCurrentItem());
                    if (viewPager.getCurrentItem() == 1 && mAuthentication == null) {
                        LoginActivity.startForResult(GuideMainActivity.this, LoginFragment.class, REQUEST_LOGIN);

                    }
                }
            }
        });

        // The menu button moves to page 1, and when the pager settles there the listener above may
        // start login.
        button_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });
    }

    /**
     * Position 0 is the menu: title only, no navigation, menu button shown. Any other position
     * shows the more title and a back arrow that returns to page 0, and hides the menu button.
     */
    private void adjustToolbar(int position) {
        if (position == 0) {
            toolbar.setTitle(R.string.menu);
            toolbar.setNavigationIcon(null);
            toolbar.setNavigationOnClickListener(null);
            button_menu.setVisibility(View.VISIBLE);
        } else {
            toolbar.setTitle(R.string.more);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(0);
                }
            });
            button_menu.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // After super, the pager has restored its current item, so the toolbar can be matched to
        // it.
        super.onRestoreInstanceState(savedInstanceState);
        adjustToolbar(viewPager.getCurrentItem());
    }

    @Override
    public void onClick(View view) {
        // Every case opens its screen only when mAuthentication holds a success, and otherwise
        // starts login for REQUEST_LOGIN. Ids not listed here are ignored.
        switch (view.getId()) {
            case R.id.view_checkin:
                if (Model.isSuccess(mAuthentication)) {
                    Bundle bundle = new Bundle();
                    // SERVICES sends a tapped appointment on to its check-in.
                    bundle.putInt(AppointmentsFragment.REDIRECT_TO, AppointmentsFragment.SERVICES);
                    GeneralActivity.start(this, AppointmentsFragment.class, bundle);
                } else {
                    LoginActivity.startForResult(this, LoginFragment.class, REQUEST_LOGIN);
                }
                break;

            case R.id.view_observations:
                if (Model.isSuccess(mAuthentication)) {
                    GeneralActivity.start(this, ObservationsFragmentV2.class);
                } else {
                    LoginActivity.startForResult(this, LoginFragment.class, REQUEST_LOGIN);
                }
                break;

            case R.id.view_gps_and_map:
                if (Model.isSuccess(mAuthentication)) {
                    GeneralActivity.start(this, LocationFragment.class);
                } else {
                    LoginActivity.startForResult(this, LoginFragment.class, REQUEST_LOGIN);
                }
                break;

            case R.id.view_packages_routes:
                if (Model.isSuccess(mAuthentication)) {
                    GeneralActivity.start(this, PassengerPickerFragment.class);
                } else {
                    LoginActivity.startForResult(this, LoginFragment.class, REQUEST_LOGIN);
                }
                break;

            case R.id.view_change_password:
                if (Model.isSuccess(mAuthentication)) {
                    // This screen is started for a result under its own request code.
                    GeneralActivity.startForResult(this, ChangePasswordFragment.class, REQUEST_CHANGE_PASSWORD);
                } else {
                    LoginActivity.startForResult(this, LoginFragment.class, REQUEST_LOGIN);
                }
                break;

            case R.id.view_notifications:
                if (Model.isSuccess(mAuthentication)) {
                    GeneralActivity.start(this, MenuNotificationsFragment.class);
                } else {
                    LoginActivity.startForResult(this, LoginFragment.class, REQUEST_LOGIN);
                }
                break;

            case R.id.view_notifications_dispatch:
                if (Model.isSuccess(mAuthentication)) {
                    GeneralActivity.start(this, NotificationsFragmentV2.class);
                } else {
                    LoginActivity.startForResult(this, LoginFragment.class, REQUEST_LOGIN);
                }
                break;

            case R.id.view_logout: {
                if (Model.isSuccess(mAuthentication)) {
                    // Logout asks for confirmation first; the No button only dismisses the dialog.
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.logout_confirmation_title)
                            .setMessage(R.string.logout_confirmation_message)
                            .setPositiveButton(R.string.logout_confirmation, (dialog, which) -> {
                                // Clears the stored token before starting a fresh instance, so the
                                // new one finds no token and opens login; this one closes.
                                new PreferencesHelper(this).saveToken(null);
                                AuthenticationLiveData.getInstance().onLogOff();
                                startActivity(new Intent (this, GuideMainActivity.class));
                                finish();
                            })
                            .setNegativeButton(R.string.no, null)
                            .show();

                } else {
                    LoginActivity.startForResult(this, LoginFragment.class, REQUEST_LOGIN);
                }
                break;
            }
        }
    }

    /**
     * Pager adapter over a fixed array given at construction; the array's length is the page
     * count.
     */
    public class MenuPagerAdapter extends FragmentPagerAdapter {

        private Fragment[] fragments;

        public MenuPagerAdapter(FragmentManager fm, Fragment[] fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public float getPageWidth(int position) {
            // The menu fills the pager, while the second page takes 80% of the width. For example,
            // in a 1000 px pager page 1 is 800 px wide, so when it is current the last 200 px of
            // the menu stay visible beside it.
            return position == 0 ? 1f : 0.8f;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first returns to the menu page, and leaves the activity only from page 0.
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only REQUEST_LOGIN is handled here; other request codes, including
        // REQUEST_CHANGE_PASSWORD, pass through with no action.
        switch (requestCode) {
            case REQUEST_LOGIN:
                if (resultCode == Activity.RESULT_OK) {
                    // A success without a token extra changes nothing. mAuthentication is not
                    // assigned here: in this class it changes only in onCreate and in the
                    // LoginViewModel observer.
                    if (data != null && data.hasExtra("token")) {
                        new PreferencesHelper(this).saveToken(data.getStringExtra("token"));
                        // Another guide may have logged in: the held appointments are replaced.
                        AppointmentsRepository.INSTANCE.reload();
                        requestAppointments();
                    }
                } else {
                    // A cancelled or failed login backs out of the options page. adjustToolbar is
                    // called directly rather than waiting for the pager's idle callback.
                    if (viewPager.getCurrentItem() != 0) {
                        viewPager.setCurrentItem(0);
                        adjustToolbar(0);
                    }
                }

                break;
        }
    }

    /**
     * Each call adds a further observer, tied to this activity's lifecycle, to the LiveData the
     * repository returns.
     */
    private void requestAppointments() {
        final LiveData<Model<AppointmentWrapper>> appointments = AppointmentsRepository.INSTANCE.getAppointments();
        appointments.observe(this, new Observer<Model<AppointmentWrapper>>() {
            @Override
            public void onChanged(Model<AppointmentWrapper> appointmentWrapperModel) {
                // The three checks are independent. Success and loading each show a long snackbar
                // on the frame view, and an error shows a dialog with the no_workshifts message.
                if (Model.isSuccess(appointmentWrapperModel)) {
                    SnackbarHelper.showLong(findViewById(R.id.frame), R.string.synced);
                }
                if (Model.isLoading(appointmentWrapperModel)) {
                    SnackbarHelper.showLong(findViewById(R.id.frame), R.string.syncing);
                }
                if (Model.isError(appointmentWrapperModel)) {
                    new AlertDialog.Builder(GuideMainActivity.this)
                            .setTitle(R.string.attention)
                            .setMessage(R.string.no_workshifts)
                            .setPositiveButton(R.string.ok, null)
                            .show();

                }
            }
        });
    }
}
