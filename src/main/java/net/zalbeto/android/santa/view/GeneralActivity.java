/*
 * Hosts one fragment whose class is named in the launching intent, and acts as the
 * ViewModelProvider.Factory for fragments that ask their activity for models. The static start and
 * startForResult helpers put the fragment's class name under the key Fragment.class.getName(),
 * plus optionally a theme and an extra bundle. onCreate reads these back, applies the theme before
 * the content view is set, and instantiates the fragment with all intent extras as its arguments.
 * It then adds the fragment to the content container. Back presses are offered to fragments
 * implementing OnBackPressedListener before the default handling.
 */
package net.zalbeto.android.santa.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;

import net.zalbeto.android.santa.R;
import net.zalbeto.android.santa.guide.viewmodel.ChangePasswordViewModel;
import net.zalbeto.android.santa.guide.viewmodel.CheckInViewModel;
import net.zalbeto.android.santa.guide.viewmodel.LocationProviderViewModel;
import net.zalbeto.android.santa.guide.viewmodel.NotificationsViewModel;
import net.zalbeto.android.santa.guide.viewmodel.ObservationsViewModel;
import net.zalbeto.android.santa.guide.viewmodel.PassengerSearchViewModel;
import net.zalbeto.android.santa.guide.viewmodel.PaymentViewModel;
import net.zalbeto.android.santa.guide.viewmodel.TravelPackagesViewModel;
import net.zalbeto.android.santa.guide.viewmodel.integrations.ICheckInViewModel;
import net.zalbeto.android.santa.guide.viewmodel.integrations.IObservationsViewModel;
import net.zalbeto.android.santa.guide.viewmodel.integrations.IPassengerSearchViewModel;

public class GeneralActivity extends AppCompatActivity implements ViewModelProvider.Factory {
    /**
     * Intent key for an optional theme resource; onCreate treats -1 as "none passed".
     */
    private static final String EXTRA_THEME = "extra_theme";

    /**
     * A fragment returns true to consume the press and stop the activity's default back handling.
     */
    public interface OnBackPressedListener {
        boolean onBackPressed();
    }

    public static void start(final Context context, final Class<? extends Fragment> clazz) {
        final Intent intent = new Intent(context, GeneralActivity.class);
        intent.putExtra(Fragment.class.getName(), clazz.getName());
        context.startActivity(intent);
    }

    public static void start(final Context context, final Class<? extends Fragment> clazz, final Bundle bundle) {
        final Intent intent = new Intent(context, GeneralActivity.class);
        intent.putExtra(Fragment.class.getName(), clazz.getName());
        // putExtras copies every key of the bundle over the intent, so a bundle key equal to the
        // class-name key would replace the fragment name.
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    public static void startForResult(final Fragment fragment, final Class<? extends Fragment> clazz, final int request) {
        final Intent intent = new Intent(fragment.getContext(), GeneralActivity.class);
        intent.putExtra(Fragment.class.getName(), clazz.getName());
        fragment.startActivityForResult(intent, request);
    }

    public static void startForResult(final FragmentActivity activity, final Class<? extends Fragment> clazz, final int request) {
        final Intent intent = new Intent(activity, GeneralActivity.class);
        intent.putExtra(Fragment.class.getName(), clazz.getName());
        activity.startActivityForResult(intent, request);
    }

    public static void startForResult(final Fragment fragment, final Class<? extends Fragment> clazz, final Bundle bundle, final int request) {
        final Intent intent = new Intent(fragment.getContext(), GeneralActivity.class);
        intent.putExtra(Fragment.class.getName(), clazz.getName());
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, request);
    }

    public static void startForResult(final Fragment fragment, final Class<? extends Fragment> clazz, final Bundle bundle, final int request, final int theme) {
        final Intent intent = new Intent(fragment.getContext(), GeneralActivity.class);
        intent.putExtra(Fragment.class.getName(), clazz.getName());
        intent.putExtra(EXTRA_THEME, theme);
        // Bundle extras are added last, so a bundle carrying EXTRA_THEME overrides the theme
        // argument.
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, request);
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is locked only below O (API 26).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        int theme = getIntent().getIntExtra(EXTRA_THEME, -1);
        // setTheme has to come before setContentView to affect the inflated views.
        if (theme != -1)
            setTheme(theme);

        setContentView(R.layout.activity_general);

        // On recreation the fragment manager restores the fragment itself, and adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            final Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra(Fragment.class.getName()));
            // The fragment's arguments are the whole extras bundle, including the class-name and
            // theme entries.
            fragment.setArguments(getIntent().getExtras());

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content, fragment)
                    .commit();
        }
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull final Class<T> modelClass) {
        // isAssignableFrom is true when the requested class is the listed class or one of its
        // supertypes, and the first matching branch wins; for example, asking for androidx
        // ViewModel.class itself yields a ChangePasswordViewModel. Three branches construct a
        // different class than the one they test.
        if (modelClass.isAssignableFrom(ChangePasswordViewModel.class))
            return (T) new ChangePasswordViewModel();

        else if (modelClass.isAssignableFrom(PassengerSearchViewModel.class))
            return (T) new IPassengerSearchViewModel();

        else if (modelClass.isAssignableFrom(NotificationsViewModel.class))
            return (T) new NotificationsViewModel();

        else if (modelClass.isAssignableFrom(TravelPackagesViewModel.class))
            return (T) new TravelPackagesViewModel();

        else if (modelClass.isAssignableFrom(ObservationsViewModel.class))
            return (T) new IObservationsViewModel();

        else if (modelClass.isAssignableFrom(LocationProviderViewModel.class))
            return (T) new LocationProviderViewModel(getApplication());

        else if (modelClass.isAssignableFrom(CheckInViewModel.class))
            return (T) new ICheckInViewModel();

        else if (modelClass.isAssignableFrom(PaymentViewModel.class))
            return (T) new PaymentViewModel();

        // Any class matched by none of the branches gets null.
        return null;
    }

    @Override
    public void onBackPressed() {
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();

        boolean handled = false;

        // The first listening fragment that consumes the back press stops further handling
        if (fragments != null) {
            // Fragments are tried in fragment-manager order; after one returns true, the remaining
            // ones are skipped by the !handled test, although the loop runs on.
            for (Fragment currentFragment : fragments)
                if (currentFragment instanceof OnBackPressedListener && !handled)
                    handled = ((OnBackPressedListener) currentFragment).onBackPressed();
        }

        // The default back handling runs only when no fragment consumed the press.
        if (!handled)
            super.onBackPressed();
    }
}
