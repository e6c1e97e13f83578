/*
 * Connects NotificationEditorFragment's view fields to an inflated layout. The constructor looks
 * up each id in source and assigns the toolbar, both buttons and the text field, and unbind sets
 * them back to null. The toolbar id comes from the guide module's R, the other three from the
 * app's R. Each required lookup throws if the view is missing or has another type.
 */
package net.zalbeto.android.santa.view.notifications;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.zalbeto.android.santa.guide.R;

public class NotificationEditorFragment_ViewBinding implements Unbinder {
  private NotificationEditorFragment target;

  @UiThread
  public NotificationEditorFragment_ViewBinding(NotificationEditorFragment target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.button_send = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.button_send, "field 'button_send'", Button.class);
    target.button_add_passenger = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.button_add_passenger, "field 'button_add_passenger'", Button.class);
    target.edit_notification = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.edit_notification, "field 'edit_notification'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationEditorFragment target = this.target;
    // unbind works only once; a second call throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.button_send = null;
    target.button_add_passenger = null;
    target.edit_notification = null;
  }
}
