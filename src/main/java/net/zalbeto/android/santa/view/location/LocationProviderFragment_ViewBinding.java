/*
 * Fills the fragment's four view fields from the inflated layout when ButterKnife.bind runs in
 * onViewCreated, and clears them again on unbind. findRequiredViewAsType throws an exception
 * naming the field if a view is missing or has the wrong type, so a broken layout fails at bind
 * time rather than later.
 */
package net.zalbeto.android.santa.view.location;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.zalbeto.android.santa.guide.R;

public class LocationProviderFragment_ViewBinding implements Unbinder {
  private LocationProviderFragment target;

  public LocationProviderFragment_ViewBinding(LocationProviderFragment target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.text_gps_state = Utils.findRequiredViewAsType(source, net.zalbeto.android.main.R.id.text_gps_state, "field 'text_gps_state'", TextView.class);
    target.card_last_update_on_server = Utils.findRequiredViewAsType(source, net.zalbeto.android.main.R.id.card_last_update_on_server, "field 'card_last_update_on_server'", CardView.class);
    target.text_last_update_on_server = Utils.findRequiredViewAsType(source, net.zalbeto.android.main.R.id.text_last_update_on_server, "field 'text_last_update_on_server'", TextView.class);
  }

  @Override
  public void unbind() {
    LocationProviderFragment target = this.target;
    // A second unbind throws, because target is nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the views, so the fragment must not touch them after unbinding.
    target.toolbar = null;
    target.text_gps_state = null;
    target.card_last_update_on_server = null;
    target.text_last_update_on_server = null;
  }
}
