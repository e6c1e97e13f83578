/*
 * Binds the two views of one passenger row of the multichoice list into its holder and clears them
 * again. The constructor looks up the checkbox and the name text in the row view and stores them
 * in the holder's fields, and unbind drops those references; it may run only once per binding, as
 * a second call throws.
 */
package net.zalbeto.android.santa.view.passenger;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PassengerMultichoiceSearchFragment$PassengersMultichoiceAdapter$PassengerViewHolder_ViewBinding implements Unbinder {
  private PassengerMultichoiceSearchFragment.PassengersMultichoiceAdapter.PassengerViewHolder target;

  @UiThread
  public PassengerMultichoiceSearchFragment$PassengersMultichoiceAdapter$PassengerViewHolder_ViewBinding(PassengerMultichoiceSearchFragment.PassengersMultichoiceAdapter.PassengerViewHolder target,
      View source) {
    this.target = target;

    // The checkbox id comes from the appcompat resources while the name id comes from the guide
    // module's resources, so the row layout must carry both ids with these view types or the
    // required lookup fails.
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", CheckBox.class);
    target.text_passenger_name = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.guide.R.id.text_passenger_name, "field 'text_passenger_name'", TextView.class);
  }

  @Override
  public void unbind() {
    PassengerMultichoiceSearchFragment.PassengersMultichoiceAdapter.PassengerViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBox = null;
    target.text_passenger_name = null;
  }
}
