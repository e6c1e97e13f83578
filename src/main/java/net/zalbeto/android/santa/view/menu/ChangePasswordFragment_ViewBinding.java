/*
 * Wires ChangePasswordFragment to its layout. The constructor looks up the toolbar, the three
 * password fields and the save button in the given view and assigns them to the fragment's fields,
 * and unbind reverses that. ButterKnife.bind finds this class by the fragment's name, so field
 * names and ids here must match the fragment.
 */
package net.zalbeto.android.santa.view.menu;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.zalbeto.android.santa.guide.R;

public class ChangePasswordFragment_ViewBinding implements Unbinder {
  /**
   * This is null after unbind; a non-null value means the bindings are live.
   */
  private ChangePasswordFragment target;

  /**
   * Kept only so unbind can remove the click listener.
   */
  private View buttonSaveView;

  @UiThread
  public ChangePasswordFragment_ViewBinding(final ChangePasswordFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException naming the field if the view is missing or has the
    // wrong type, so a layout change fails at bind time rather than with a later null.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.edit_current_password = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.edit_current_password, "field 'edit_current_password'", EditText.class);
    target.edit_new_password = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.edit_new_password, "field 'edit_new_password'", EditText.class);
    target.edit_new_password_confirmation = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.edit_new_password_confirmation, "field 'edit_new_password_confirmation'", EditText.class);
    view = Utils.findRequiredView(source, R.id.button_save, "method 'onClickSave'");
    buttonSaveView = view;
    // The debouncing listener drops further taps until the main thread has processed the first, so
    // a quick double tap starts one save.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSave();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangePasswordFragment target = this.target;
    // A second unbind is an error rather than a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.edit_current_password = null;
    target.edit_new_password = null;
    target.edit_new_password_confirmation = null;

    // Removing the listener stops the button from calling back into a fragment whose views are
    // gone.
    buttonSaveView.setOnClickListener(null);
    buttonSaveView = null;
  }
}
