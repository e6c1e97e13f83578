/*
 * Connects the views of one travel package row to the fields of TravelPackageViewHolder by their
 * ids, and clears those fields again on unbind.
 */
package net.zalbeto.android.santa.view.travelpackages;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.zalbeto.android.santa.R;

public class TravelPackagesFragment$TravelPackagesAdapter$TravelPackageViewHolder_ViewBinding implements Unbinder {
  private TravelPackagesFragment.TravelPackagesAdapter.TravelPackageViewHolder target;

  public TravelPackagesFragment$TravelPackagesAdapter$TravelPackageViewHolder_ViewBinding(TravelPackagesFragment.TravelPackagesAdapter.TravelPackageViewHolder target,
      View source) {
    this.target = target;

    // Each lookup requires the id to exist under source and the found view to be of the named
    // type; the quoted string names the field in the error raised when either fails.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
    target.text_date_day = Utils.findRequiredViewAsType(source, R.id.text_date_day, "field 'text_date_day'", TextView.class);
    target.text_date_month = Utils.findRequiredViewAsType(source, R.id.text_date_month, "field 'text_date_month'", TextView.class);
    target.text_price = Utils.findRequiredViewAsType(source, R.id.text_price, "field 'text_price'", TextView.class);
    target.text_travel_package_name = Utils.findRequiredViewAsType(source, R.id.text_travel_package_name, "field 'text_travel_package_name'", TextView.class);
    target.text_city_state = Utils.findRequiredViewAsType(source, R.id.text_city_state, "field 'text_city_state'", TextView.class);
    // container_date is looked up without a type check, since its field is a plain View.
    target.container_date = Utils.findRequiredView(source, R.id.container_date, "field 'container_date'");
  }

  @Override
  public void unbind() {
    TravelPackagesFragment.TravelPackagesAdapter.TravelPackageViewHolder target = this.target;
    // A second unbind finds target already null and throws, because the first call clears target
    // before nulling the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.text_date_day = null;
    target.text_date_month = null;
    target.text_price = null;
    target.text_travel_package_name = null;
    target.text_city_state = null;
    target.container_date = null;
  }
}
