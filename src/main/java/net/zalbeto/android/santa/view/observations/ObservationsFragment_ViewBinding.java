/*
 * Wires ObservationsFragment's seven view fields from the fragment's root view and nulls them
 * again on unbind. Most lookups also check the view's type, and the description strings name the
 * field to report when a lookup fails. unbind is single-use: it nulls target first and throws if
 * called again.
 */
package net.zalbeto.android.santa.view.observations;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.zalbeto.android.santa.guide.R;

public class ObservationsFragment_ViewBinding implements Unbinder {
  private ObservationsFragment target;

  @UiThread
  public ObservationsFragment_ViewBinding(ObservationsFragment target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.imagebutton_add_observation = Utils.findRequiredViewAsType(source, R.id.imagebutton_add_observation, "field 'imagebutton_add_observation'", ImageButton.class);
    // The filter, empty view and empty-state button ids come from a different R class than the
    // other four.
    target.edit_filter_passengers = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.edit_filter_passenger, "field 'edit_filter_passengers'", EditText.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    // Bound as a plain View, so no type check is made for this one.
    target.view_empty = Utils.findRequiredView(source, net.zalbeto.android.santa.R.id.view_empty, "field 'view_empty'");
    target.button_empty_add = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.button_add_observation, "field 'button_empty_add'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ObservationsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.imagebutton_add_observation = null;
    target.edit_filter_passengers = null;
    target.recyclerView = null;
    target.progressBar = null;
    target.view_empty = null;
    target.button_empty_add = null;
  }
}
