/*
 * Wires an ObservationsViewHolder's three row views, the passenger name, the observation text and
 * the "more" image, from the row view passed in, and nulls them again on unbind. The description
 * strings name the field to report when a lookup fails.
 */
package net.zalbeto.android.santa.view.observations;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.zalbeto.android.santa.guide.R;

public class ObservationsFragment$ObservationsAdapter$ObservationsViewHolder_ViewBinding implements Unbinder {
  private ObservationsFragment.ObservationsAdapter.ObservationsViewHolder target;

  @UiThread
  public ObservationsFragment$ObservationsAdapter$ObservationsViewHolder_ViewBinding(ObservationsFragment.ObservationsAdapter.ObservationsViewHolder target,
      View source) {
    this.target = target;

    target.text_passenger_name = Utils.findRequiredViewAsType(source, R.id.text_passenger_name, "field 'text_passenger_name'", TextView.class);
    target.text_observation = Utils.findRequiredViewAsType(source, R.id.text_observation, "field 'text_observation'", TextView.class);
    target.image_more = Utils.findRequiredViewAsType(source, R.id.image_more, "field 'image_more'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ObservationsFragment.ObservationsAdapter.ObservationsViewHolder target = this.target;
    // A second unbind throws because target was already nulled. Nulling it before clearing the
    // fields makes this binding single-use.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text_passenger_name = null;
    target.text_observation = null;
    target.image_more = null;
  }
}
