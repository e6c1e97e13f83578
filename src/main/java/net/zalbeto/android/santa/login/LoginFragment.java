/*
 * Shows a login form with a base spinner, a vehicle-category spinner and fields for username,
 * password, vehicle and license plate. On the login tap it validates the form in a fixed order and
 * hands a Login to an abstract ViewModel that the host activity must supply as a
 * ViewModelProvider.Factory. The LiveData returned by onLogin drives the outcome. On success the
 * host activity finishes with RESULT_OK and the token in the "token" extra; on an API error an
 * alert shows the message. While a request is pending, the progress bar is visible and the login
 * button is disabled.
 */
package net.zalbeto.android.santa.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.zalbeto.android.santa.R;
import net.zalbeto.android.santa.model.Authentication;
import net.zalbeto.android.santa.model.Login;
import net.zalbeto.android.santa.repository.retrofit.ApiError;
import net.zalbeto.android.utils.AlertHelper;
import net.zalbeto.android.utils.CustomArrayAdapter;
import net.zalbeto.android.utils.Model;
import net.zalbeto.android.utils.ViewHelper;

public class LoginFragment extends Fragment {
    public static final String TAG = LoginFragment.class.getName();

    /**
     * Contract the host's factory must fulfil: onLogin returns a LiveData carrying the outcome of
     * one login attempt, and each valid tap calls it anew and observes the new result.
     */
    public abstract static class ViewModel extends androidx.lifecycle.ViewModel {
        public abstract LiveData<Model<Authentication>> onLogin(Login credentials);
    }

    @BindView(R.id.button_close)
    Button button_close;

    @BindView(R.id.spinner_bases)
    Spinner spinner_bases;

    @BindView(R.id.edit_username)
    EditText edit_username;

    @BindView(R.id.edit_password)
    EditText edit_password;

    /**
     * This id comes from the guide package's R class, unlike the other bound views.
     */
    @BindView(net.zalbeto.android.santa.guide.R.id.progress_bar)
    ProgressBar progress_bar;

    @BindView(R.id.button_login)
    Button button_login;

    @BindView(R.id.edit_vehicle)
    EditText edit_vehicle;

    @BindView(R.id.edit_vehicle_license_plate)
    EditText edit_vehicle_license_plate;

    @BindView(R.id.spinner_vehicle_category)
    Spinner spinner_vehicle_category;

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before any bound field is used below, since it fills the @BindView fields from
        // the inflated view.
        ButterKnife.bind(this, view);

        // Base names come from the bases string array, and the first entry is preselected.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(requireContext(), R.array.bases, android.R.layout.simple_spinner_item);
        spinner_bases.setAdapter(adapter);
        spinner_bases.setSelection(0);

        CharSequence[] source = requireContext().getResources().getTextArray(R.array.categories);
        CustomArrayAdapter categoriesAdapter = new CustomArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, source);
        spinner_vehicle_category.setAdapter(categoriesAdapter);
        spinner_vehicle_category.setSelection(0);
        
        progress_bar.setVisibility(View.GONE);

        // AllCaps upper-cases each typed character, so typing "ab" puts "AB" into the field and
        // into the Login.
        edit_username.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // Without a factory host no model is obtained and neither button gets a listener, so taps
        // on them do nothing.
        if(getActivity() instanceof ViewModelProvider.Factory) {
            final ViewModel model = ViewModelProviders.of(getActivity(), (ViewModelProvider.Factory) getActivity()).get(ViewModel.class);

            button_login.setOnClickListener((final View view1) -> {

                String usernameTyped = edit_username.getText().toString();
                String baseSelected = (String) spinner_bases.getSelectedItem();
                String passwordTyped = edit_password.getText().toString();
                String vehicleTyped = edit_vehicle.getText().toString();
                String vehicleLicensePlateTyped = edit_vehicle_license_plate.getText().toString();
                String categoryTyped = (String) spinner_vehicle_category.getSelectedItem();

                // Checks run in this order and only the first failing field gets an error and
                // focus; for example, username "A" (length 1) fails here even when the password is
                // empty too.
                if (TextUtils.isEmpty(usernameTyped) || usernameTyped.length() < 2) {
                    edit_username.setError(getUsernameErrorMessage());

                    edit_username.requestFocus();
                    edit_username.requestFocusFromTouch();
                }

                else if (TextUtils.isEmpty(passwordTyped)) {
                    edit_password.setError(getPasswordErrorMessage());

                    edit_password.requestFocus();
                    edit_password.requestFocusFromTouch();
                }

                else if (TextUtils.isEmpty(vehicleTyped)) {
                    edit_vehicle.setError(getString(R.string.error_fill_vehicle));

                    edit_vehicle.requestFocus();
                    edit_vehicle.requestFocusFromTouch();
                }

                else if (TextUtils.isEmpty(vehicleLicensePlateTyped)) {
                    edit_vehicle_license_plate.setError(getString(R.string.error_fill_license_plate));

                    edit_vehicle_license_plate.requestFocus();
                    edit_vehicle_license_plate.requestFocusFromTouch();
                }

                else if (TextUtils.isEmpty(categoryTyped)) {
                    // A spinner has no text field to flag, so an empty category is reported
                    // through an alert instead.
                    AlertHelper.with(getContext()).show(getString(R.string.invalid_category_selection));
                }

                else {
                    // Arguments are positional; the form supplies no value for the two null
                    // positions.
                    Login credentials = new Login(baseSelected, null, usernameTyped, passwordTyped, null, vehicleTyped, categoryTyped, vehicleLicensePlateTyped);

                    progress_bar.setVisibility(View.VISIBLE);

                    // Disabling the button keeps a second tap from starting another onLogin call
                    // and observer while this one is pending.
                    ViewHelper.disableButton(button_login);

                    // Observed with the view lifecycle owner, so the observer is removed when the
                    // view is destroyed and later emissions are not delivered.
                    model.onLogin(credentials).observe(getViewLifecycleOwner(), (Model<Authentication> authentication) -> {
                        progress_bar.setVisibility(View.GONE);

                        // view1 is the clicked login button, so this re-enables the same button
                        // disabled above; it runs on every emission, success or failure.
                        ViewHelper.enableButton((Button) view1);

                        if (Model.isSuccess(authentication)) {
                            Intent intent = new Intent();
                            // A success without data still finishes with RESULT_OK, just without a
                            // token extra.
                            if (authentication.data != null)
                                intent.putExtra("token", authentication.data.getToken());

                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        } else if (authentication != null && authentication.apiError != null) {
                            // The display message is preferred over the raw message when present;
                            // a failure without apiError only hides the progress bar.
                            AlertHelper.with(getContext()).show(authentication.apiError.getDisplayMessage() != null ? authentication.apiError.getDisplayMessage() : authentication.apiError.getMessage());
                        }

                    });

                }
            });

            // The null check covers a tap arriving after the fragment has detached.
            button_close.setOnClickListener((view1) -> {
                if (getActivity() != null)
                    getActivity().finish();
            });


        }
    }

    /**
     * Protected hooks let subclasses change the username and password error texts without touching
     * the validation.
     */
    protected String getUsernameErrorMessage() {
        return getString(R.string.error_fill_user);
    }

    protected String getPasswordErrorMessage() {
        return getString(R.string.error_fill_password);
    }
}
