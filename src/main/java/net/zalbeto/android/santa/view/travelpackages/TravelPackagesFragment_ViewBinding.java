/*
 * Connects the fragment's toolbar, passenger controls, search box, list, progress bar and empty
 * text to its fields by id, and clears them again on unbind.
 */
package net.zalbeto.android.santa.view.travelpackages;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.zalbeto.android.santa.guide.R;

public class TravelPackagesFragment_ViewBinding implements Unbinder {
  private TravelPackagesFragment target;

  public TravelPackagesFragment_ViewBinding(TravelPackagesFragment target, View source) {
    this.target = target;

    // Ids come from two R classes: the guide R for toolbar, recycler, progress bar and empty text,
    // the santa R for the passenger button, passenger text and search box, matching the fragment's
    // own annotations.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.button_change_passenger = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.button_change_passenger, "field 'button_change_passenger'", Button.class);
    target.text_passenger = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.text_passenger, "field 'text_passenger'", TextView.class);
    target.edit_search_travel_package = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.edit_search_travel_package, "field 'edit_search_travel_package'", EditText.class);
    target.recycler_view = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recycler_view'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.text_empty = Utils.findRequiredViewAsType(source, R.id.text_empty, "field 'text_empty'", TextView.class);
  }

  @Override
  public void unbind() {
    TravelPackagesFragment target = this.target;
    // Unbinding twice throws, because the first call clears target before nulling the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.button_change_passenger = null;
    target.text_passenger = null;
    target.edit_search_travel_package = null;
    target.recycler_view = null;
    target.progressBar = null;
    target.text_empty = null;
  }
}
