/*
 * Shows a login screen in a translucent activity and reports success back to the caller as
 * RESULT_OK. A caller starts it through startForResult, and onCreate adds the login fragment once.
 * The activity acts as its own ViewModel factory, so the activity-scoped LoginViewModel publishes
 * login results, and an observer turns each success into the activity result. A failed or pending
 * result leaves the result unchanged.
 */
package net.zalbeto.android.santa.view.login;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import net.zalbeto.android.santa.R;
import net.zalbeto.android.santa.guide.viewmodel.LoginViewModel;
import net.zalbeto.android.santa.login.LoginFragment;
import net.zalbeto.android.santa.model.Authentication;
import net.zalbeto.android.utils.Model;

/**
 * Hosts the login fragment and reports a successful login as the activity result.
 */
public class LoginActivity extends AppCompatActivity implements ViewModelProvider.Factory {

    /**
     * The request code comes back unchanged in the caller's onActivityResult, so the caller can
     * tell this login apart from its other requests.
     */
    public static void startForResult(FragmentActivity activity, Class<? extends Fragment> fragmentClass, int requestCode) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(Fragment.class.getName(), fragmentClass.getName());
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the window and the
        // inflated views use the translucent style.
        setTheme(R.style.AppTheme_Translucent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // On Android O a translucent activity that requests a fixed orientation can fail at start,
        // so portrait is locked only on older releases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Passing this as the factory makes create below build the model; the provider keeps it
        // across configuration changes, so a rotation reuses the same LoginViewModel and its
        // LiveData.
        LoginViewModel viewModel = ViewModelProviders.of(this, this).get(LoginViewModel.class);
        LiveData<Model<Authentication>> liveData = viewModel.getLogin();
        // getLogin may return null, and then nothing here ever sets a result.
        if (liveData != null) {
            liveData.observe(this, new Observer<Model<Authentication>>() {
                @Override
                public void onChanged(Model<Authentication> model) {
                    // Each success sets RESULT_OK but does not finish the activity, so closing it
                    // is left to the fragment or the user.
                    if (Model.isSuccess(model)) {
                        setResult(RESULT_OK);
                    }
                }
            });
        }
        // This runs only on a first start; after recreation the fragment manager restores the
        // fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, new LoginFragment(), LoginFragment.TAG)
                    .commit();
        }
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // isAssignableFrom accepts LoginViewModel or any supertype, so a request for
        // ViewModel.class also gets a LoginViewModel; any other class gets null.
        if (modelClass.isAssignableFrom(LoginViewModel.class)) {
            return (T) new LoginViewModel();
        } else {
            return null;
        }
    }
}
