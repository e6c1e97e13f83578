/*
 * Binds the notifications fragment's view fields to views found in an inflated layout, and clears
 * them again on unbind. The constructor looks up every required view by id and writes it straight
 * into the fragment's package-visible fields. `unbind` clears those same fields. The ids come from
 * two different resource classes, `guide.R` and `santa.R`. Calling `unbind` a second time throws.
 */
package net.zalbeto.android.santa.view.notifications;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.zalbeto.android.santa.guide.R;

public class NotificationsFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until `unbind`; null afterwards, which is how a repeated `unbind` is
   * detected.
   */
  private NotificationsFragment target;

  public NotificationsFragment_ViewBinding(NotificationsFragment target, View source) {
    this.target = target;

    // Each required lookup throws, naming the quoted field, when the id is missing from `source`
    // or the view is not of the requested type, so binding fails at once rather than leaving a
    // null field.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.imageButtonAddNotification = Utils.findRequiredViewAsType(source, R.id.image_button_add_notification, "field 'imageButtonAddNotification'", ImageButton.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    // `viewEmpty` is kept as a plain `View`, so no type check is made beyond presence.
    target.viewEmpty = Utils.findRequiredView(source, net.zalbeto.android.santa.R.id.view_empty, "field 'viewEmpty'");
    target.buttonAddNotification = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.button_add_notification, "field 'buttonAddNotification'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    NotificationsFragment target = this.target;
    // The target is read and nulled before the fields are cleared, so only the first `unbind` does
    // any work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment holding references to the destroyed view hierarchy.
    target.toolbar = null;
    target.imageButtonAddNotification = null;
    target.recyclerView = null;
    target.viewEmpty = null;
    target.buttonAddNotification = null;
    target.progressBar = null;
  }
}
