/*
 * Connects LoginFragment's view fields to the views of an inflated layout and later clears them.
 * The constructor looks each view up by id in the source view and stores it, cast to the field's
 * type, in the target. unbind then nulls every field, so the fragment keeps no view references
 * after its view is gone.
 */
package net.zalbeto.android.santa.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.zalbeto.android.santa.R;

public class LoginFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind; unbind uses it to detect a second call.
   */
  private LoginFragment target;

  @UiThread
  public LoginFragment_ViewBinding(LoginFragment target, View source) {
    this.target = target;

    // The quoted field name labels the error raised when a required view is missing or has a
    // different type.
    target.button_close = Utils.findRequiredViewAsType(source, R.id.button_close, "field 'button_close'", Button.class);
    target.spinner_bases = Utils.findRequiredViewAsType(source, R.id.spinner_bases, "field 'spinner_bases'", Spinner.class);
    target.edit_username = Utils.findRequiredViewAsType(source, R.id.edit_username, "field 'edit_username'", EditText.class);
    target.edit_password = Utils.findRequiredViewAsType(source, R.id.edit_password, "field 'edit_password'", EditText.class);
    target.progress_bar = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.guide.R.id.progress_bar, "field 'progress_bar'", ProgressBar.class);
    target.button_login = Utils.findRequiredViewAsType(source, R.id.button_login, "field 'button_login'", Button.class);
    target.edit_vehicle = Utils.findRequiredViewAsType(source, R.id.edit_vehicle, "field 'edit_vehicle'", EditText.class);
    target.edit_vehicle_license_plate = Utils.findRequiredViewAsType(source, R.id.edit_vehicle_license_plate, "field 'edit_vehicle_license_plate'", EditText.class);
    target.spinner_vehicle_category = Utils.findRequiredViewAsType(source, R.id.spinner_vehicle_category, "field 'spinner_vehicle_category'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later call fails at the check above.
    this.target = null;

    target.button_close = null;
    target.spinner_bases = null;
    target.edit_username = null;
    target.edit_password = null;
    target.progress_bar = null;
    target.button_login = null;
    target.edit_vehicle = null;
    target.edit_vehicle_license_plate = null;
    target.spinner_vehicle_category = null;
  }
}
