/*
 * Lets the user write an observation and attach a passenger, either creating a new observation or
 * editing one passed in the fragment arguments. The passenger is picked on a separate
 * passenger-search screen started for a result, and that result comes back through
 * `onActivityResult`. Pressing send checks that the text and the passenger are both present. It
 * then builds or updates the `Observation`, passes it to the activity-scoped view model's `add`,
 * and waits on the returned live data behind a progress dialog. On success the host activity
 * finishes with RESULT_OK. The chosen passenger is kept in the saved instance state so it survives
 * recreation.
 */
package net.zalbeto.android.santa.view.observations;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.zalbeto.android.santa.R;
import net.zalbeto.android.santa.model.Observation;
import net.zalbeto.android.santa.model.Passenger;
import net.zalbeto.android.santa.view.GeneralActivity;
import net.zalbeto.android.santa.view.helpers.SnackbarHelper;
import net.zalbeto.android.santa.view.passenger.PassengerSearchFragment;
import net.zalbeto.android.utils.AlertHelper;
import net.zalbeto.android.utils.Model;
import net.zalbeto.android.utils.ViewHelper;

public class ObservationEditorFragment extends Fragment {
  @BindView(net.zalbeto.android.santa.guide.R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.button_send) Button button_send;
  @BindView(R.id.button_add_passenger) Button button_add_passenger;
  @BindView(R.id.edit_observation) EditText edit_observation;

  /**
   * Request code that `onActivityResult` matches to recognise the passenger search result.
   */
  private static final int REQUEST_PASSENGER = 1;

  /**
   * Obtained with the activity as scope, so it is shared with anything else asking the same
   * activity for this view model class.
   */
  private ObservationsFragment.ViewModel mViewModel;
  /**
   * Chosen passenger; send is refused while it is null.
   */
  private Passenger passenger;
  /**
   * Non-null only when an observation came in the arguments, which puts the screen into edit mode.
   */
  private Observation observation;

  public ObservationEditorFragment() {}

  /**
   * Builds the arguments read back in `onViewCreated` under the same "observation" key; passing
   * null gives create mode.
   */
  public static Bundle args(Observation observation) {
    Bundle args = new Bundle();
    args.putSerializable("observation", observation);
    return args;
  }

  @Nullable
  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_observation_editor, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Must run before any bound field below is touched.
    ButterKnife.bind(this, view);

    toolbar.setNavigationOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Navigation closes the whole host activity, not just this fragment.
            if (getActivity() != null) getActivity().finish();
          }
        });

    if (getActivity() != null)
      getActivity()
          .getWindow()
          .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    // The view model is only obtained when the host activity implements
    // `ViewModelProvider.Factory`.
    if (getActivity() != null && getActivity() instanceof ViewModelProvider.Factory)
      mViewModel =
          ViewModelProviders.of(
                  getActivity(),
                  (ViewModelProvider.Factory) getActivity())
              .get(ObservationsFragment.ViewModel.class);

    // `observation` is assigned inside the condition, so it is already set when `setPassenger`
    // runs below and picks the edit-mode icon. In edit mode the passenger button is disabled.
    if (getArguments() != null
        && (observation = (Observation) getArguments().getSerializable("observation"))
            != null) {
      toolbar.setTitle(R.string.observation);
      button_send.setText(R.string.edit);
      button_add_passenger.setEnabled(false);
      edit_observation.setText(observation.getText());
      // Places the cursor after the prefilled text.
      edit_observation.setSelection(observation.getText().length());
      if (observation.getPax() != null) setPassenger(observation.getPax());
    }

    button_send.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            String content = edit_observation.getText().toString();
            // The text is checked before the passenger, so with both missing only the comment
            // error shows.
            if (TextUtils.isEmpty(content))
              SnackbarHelper.showShort(getView(), getString(R.string.error_fill_comment));
            else if (passenger == null) {
              SnackbarHelper.showShort(getView(), getString(R.string.error_fill_passenger));
            } else {
              final Observation observationToSave;
              // Editing mutates the existing object, keeping its other fields. A new observation
              // gets null for the fields this screen does not set. `getFragment()` is needed
              // because `this` here is the listener.
              if (getFragment().observation != null) {
                observationToSave = getFragment().observation;
                observationToSave.setText(content);
                observationToSave.setPax(getFragment().passenger);
              } else observationToSave = new Observation(null, content, passenger, null);

              final ProgressDialog progressDialog =
                  ProgressDialog.show(getContext(), null, getString(R.string.wait));

              // Observed with the view's lifecycle owner, so updates stop once the view is
              // destroyed.
              mViewModel
                  .add(observationToSave)
                  .observe(
                      getViewLifecycleOwner(),
                      new Observer<Model<Void>>() {
                        @Override
                        public void onChanged(Model<Void> model) {
                          progressDialog.dismiss();
                          // A failure without an `apiError` only dismisses the dialog and shows
                          // nothing else.
                          if (!Model.isSuccess(model)) {
                            if (model.apiError != null) {
                              AlertHelper.with(getContext()).show(model.apiError.getDisplayMessage());
                            }
                          } else if (getActivity() != null) {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                          }
                        }
                      });

                // The keyboard is hidden as soon as the request starts, without waiting for its
                // result.
                ViewHelper.hideKeyboard(edit_observation);
            }
          }
        });

    button_add_passenger.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Bundle args = new Bundle();
            // Asks the search screen to leave out passengers who already have an observation.
            args.putBoolean("extra_hide_passengers_with_observation", true);
            GeneralActivity.startForResult(
                getFragment(), PassengerSearchFragment.class, args, REQUEST_PASSENGER);
          }
        });

    // Recycle passenger in case the screen rotates
    if (savedInstanceState != null) {
      // This runs after the argument handling, so a passenger restored after rotation replaces the
      // one taken from the edited observation.
      Passenger restoredPassenger;
      if ((restoredPassenger =
              (Passenger) savedInstanceState.getSerializable(Passenger.class.getName()))
          != null) setPassenger(restoredPassenger);
    }
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    // May store null. The key is the `Passenger` class name, the same key read on restore and in
    // the search result.
    outState.putSerializable(Passenger.class.getName(), passenger);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only accepts an OK result from the passenger search that actually carries a passenger extra.
    if (requestCode == REQUEST_PASSENGER && resultCode == Activity.RESULT_OK && data != null
        && data.hasExtra(Passenger.class.getName()))
      setPassenger((Passenger) data.getSerializableExtra(Passenger.class.getName()));
  }

  /**
   * Reads `observation`, so it must be set before this is called to choose the right icon. Create
   * mode shows the red close icon; edit mode shows none.
   */
  private void setPassenger(Passenger passenger) {
    this.passenger = passenger;
    button_add_passenger.setText(passenger.getName());
    // Edit is not allowed.
    if (observation == null)
      button_add_passenger.setCompoundDrawablesWithIntrinsicBounds(
          R.drawable.ic_close_red, 0, 0, 0);
    else button_add_passenger.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
  }

  /**
   * Lets the anonymous listeners reach this fragment instance.
   */
  ObservationEditorFragment getFragment() {
    return this;
  }
}
