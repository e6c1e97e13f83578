/*
 * Wires MenuNotificationsFragment to its layout. The constructor finds the toolbar, both option
 * rows with their checkboxes, and the save button in the given view and stores them on the
 * fragment, and unbind clears them again. The rows are bound as plain View because only their taps
 * are used, while each checkbox is checked to be a CheckBox.
 */
package net.zalbeto.android.santa.view.menu;

import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.zalbeto.android.santa.guide.R;

public class MenuNotificationsFragment_ViewBinding implements Unbinder {
  private MenuNotificationsFragment target;

  /**
   * Held so unbind can detach the save listener.
   */
  private View buttonSaveView;

  @UiThread
  public MenuNotificationsFragment_ViewBinding(final MenuNotificationsFragment target,
      View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // findRequiredView checks only that the view exists, while findRequiredViewAsType also checks
    // its class; both throw IllegalStateException with a message that names the field.
    target.view_notifications_via_app = Utils.findRequiredView(source, net.zalbeto.android.santa.R.id.view_notifications_via_app, "field 'view_notifications_via_app'");
    target.checkbox_notifications_via_app = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.checkbox_notifications_via_app, "field 'checkbox_notifications_via_app'", CheckBox.class);
    target.view_notifications_via_email = Utils.findRequiredView(source, net.zalbeto.android.santa.R.id.view_notifications_via_email, "field 'view_notifications_via_email'");
    target.checkbox_notifications_via_email = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.checkbox_notifications_via_email, "field 'checkbox_notifications_via_email'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.button_save, "method 'onClickSave'");
    buttonSaveView = view;
    // Debounced like the other bindings: a second tap before the first is processed is dropped, so
    // a quick double tap opens one progress dialog.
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
    MenuNotificationsFragment target = this.target;
    // Unbinding twice throws, which flags a double teardown.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the views go with the layout; the fragment's own code must not
    // touch them after this.
    target.toolbar = null;
    target.view_notifications_via_app = null;
    target.checkbox_notifications_via_app = null;
    target.view_notifications_via_email = null;
    target.checkbox_notifications_via_email = null;

    buttonSaveView.setOnClickListener(null);
    buttonSaveView = null;
  }
}
