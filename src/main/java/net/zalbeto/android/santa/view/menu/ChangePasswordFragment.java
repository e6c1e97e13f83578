/*
 * Lets a signed-in user change their password. The form fields are bound when the view is created,
 * the latest successful login from an activity-scoped view model is kept in mAuthentication, and
 * Save checks the three fields before calling onChangePassword and waiting on its LiveData. The
 * host activity must implement ViewModelProvider.Factory and build the nested abstract ViewModel;
 * without that, no login is ever held and Save does nothing. A successful change finishes the
 * activity with RESULT_OK, while a failure shows an alert and keeps the form open.
 */
package net.zalbeto.android.santa.view.menu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.zalbeto.android.santa.R;
import net.zalbeto.android.santa.model.Authentication;
import net.zalbeto.android.santa.view.helpers.SnackbarHelper;
import net.zalbeto.android.utils.AlertHelper;
import net.zalbeto.android.utils.Model;

public class ChangePasswordFragment extends Fragment {

    @BindView(net.zalbeto.android.santa.guide.R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.edit_current_password)
    EditText edit_current_password;

    @BindView(R.id.edit_new_password)
    EditText edit_new_password;

    @BindView(R.id.edit_new_password_confirmation)
    EditText edit_new_password_confirmation;

    /**
     * The last successful login seen; it stays null until the view model publishes one, and it
     * gates every save.
     */
    private Authentication mAuthentication;
    /**
     * Scoped to the host activity, so it outlives this fragment's view and is reused when the view
     * is recreated.
     */
    private ViewModel mViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity is null once the fragment is detached, so a late tap does nothing.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        // The instanceof check keeps the cast from throwing. A host that isn't a factory leaves
        // mViewModel null, and onClickSave never reaches it then because mAuthentication also
        // stays null.
        if (getActivity() != null && getActivity() instanceof ViewModelProvider.Factory) {
            mViewModel = ViewModelProviders.of(getActivity(), (ViewModelProvider.Factory) getActivity()).get(ChangePasswordFragment.ViewModel.class);
            // Observing with the view lifecycle drops the observer when the view is destroyed, so
            // a recreated view doesn't add a second one.
            mViewModel.getLogin().observe(getViewLifecycleOwner(), new Observer<Model<Authentication>>() {
                @Override
                public void onChanged(Model<Authentication> model) {
                    // Failed or pending results are ignored, so a held login is kept until a newer
                    // success replaces it.
                    if (Model.isSuccess(model)) {
                        mAuthentication = model.data;
                    }
                }
            });
        }
    }

    @OnClick(net.zalbeto.android.santa.guide.R.id.button_save)
    void onClickSave() {
        // Without a held login the tap is ignored with no message.
        if (mAuthentication != null) {
            final String currentPassword = edit_current_password.getText().toString();
            final String newPassword = edit_new_password.getText().toString();
            final String newPasswordConfirmation = edit_new_password_confirmation.getText().toString();
            // The checks run in order: empty fields, then the current password (only against a
            // held login; one published for a saved token has none, so the server checks it), then
            // the confirmation. Only the first failure is reported.
            if (TextUtils.isEmpty(currentPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(newPasswordConfirmation)) {
                SnackbarHelper.showShort(getView(), getString(R.string.error_fill_all_fields));
            } else if (mAuthentication.getLogin() != null && !mAuthentication.getLogin().getPassword().equals(currentPassword)) {
                edit_current_password.setError(getString(R.string.error_current_password));
                edit_current_password.requestFocus();
                edit_current_password.requestFocusFromTouch();
            } else if (!newPassword.equals(newPasswordConfirmation)) {
                // Example: "new1" against a confirmation of "new2" marks the confirmation field,
                // and no request is sent.
                edit_new_password_confirmation.setError(getString(R.string.error_passwords_dont_match));
                edit_new_password_confirmation.requestFocus();
                edit_new_password_confirmation.requestFocusFromTouch();
            } else {
                // The dialog covers the form until the request answers; the observer dismisses it
                // first, on success and on failure alike.
                final ProgressDialog progressDialog = ProgressDialog.show(getContext(), null, getString(R.string.wait));
                // Each tap that passes the checks starts a new request with its own LiveData,
                // observed for the fragment's lifecycle rather than the view's.
                mViewModel.onChangePassword(currentPassword, newPassword).observe(this, new Observer<Model<?>>() {
                    @Override
                    public void onChanged(Model<?> model) {
                        progressDialog.dismiss();
                        if (Model.isSuccess(model)) {
                            // The held login takes the new password, so a later change checks it.
                            if (mAuthentication.getLogin() != null) {
                                mAuthentication.getLogin().setPassword(newPassword);
                            }
                            // The result is set before finish so the caller receives RESULT_OK.
                            if (getActivity() != null) {
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }
                        } else {
                            AlertHelper.with(getContext()).show(getString(R.string.error_on_change_password));
                        }
                    }
                });
            }
        }
    }

    /**
     * The contract the host's factory must build: getLogin supplies the login to check against,
     * and onChangePassword returns a LiveData whose Model tells success or failure.
     */
    public static abstract class ViewModel extends androidx.lifecycle.ViewModel {

        public abstract LiveData<Model<Authentication>> getLogin();

        public abstract LiveData<Model<?>> onChangePassword(String currentPassword, String newPassword);

    }

}
