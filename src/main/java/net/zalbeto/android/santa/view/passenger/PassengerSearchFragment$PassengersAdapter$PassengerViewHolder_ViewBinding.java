/*
 * Connects a passenger row holder to the two text views of its row layout. The constructor looks
 * up the name and document views by id inside the given row view and stores them in the holder.
 * unbind clears them again, and the holder is kept only until then.
 */
package net.zalbeto.android.santa.view.passenger;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.zalbeto.android.santa.R;

public class PassengerSearchFragment$PassengersAdapter$PassengerViewHolder_ViewBinding implements Unbinder {
  private PassengerSearchFragment.PassengersAdapter.PassengerViewHolder target;

  @UiThread
  public PassengerSearchFragment$PassengersAdapter$PassengerViewHolder_ViewBinding(PassengerSearchFragment.PassengersAdapter.PassengerViewHolder target,
      View source) {
    this.target = target;

    target.text_name = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'text_name'", TextView.class);
    target.text_document = Utils.findRequiredViewAsType(source, R.id.text_document, "field 'text_document'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PassengerSearchFragment.PassengersAdapter.PassengerViewHolder target = this.target;
    // A second unbind finds the target already null and fails rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text_name = null;
    target.text_document = null;
  }
}
