/*
 * Attaches the title and message TextViews of a notification row to a NotificationViewHolder,
 * using ids from the guide module's R, and sets them back to null on unbind. text_status gets no
 * binding here, so it keeps its default null.
 */
package net.zalbeto.android.santa.view.notifications;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.zalbeto.android.santa.guide.R;

public class NotificationsFragment$NotificationsAdapter$NotificationViewHolder_ViewBinding implements Unbinder {
  private NotificationsFragment.NotificationsAdapter.NotificationViewHolder target;

  @UiThread
  public NotificationsFragment$NotificationsAdapter$NotificationViewHolder_ViewBinding(NotificationsFragment.NotificationsAdapter.NotificationViewHolder target,
      View source) {
    this.target = target;

    target.text_title = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'text_title'", TextView.class);
    target.text_notification = Utils.findRequiredViewAsType(source, R.id.text_notification, "field 'text_notification'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationsFragment.NotificationsAdapter.NotificationViewHolder target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text_title = null;
    target.text_notification = null;
  }
}
