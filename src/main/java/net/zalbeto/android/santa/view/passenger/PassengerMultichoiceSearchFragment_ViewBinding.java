/*
 * Fills the seven view fields of the passenger multichoice search fragment from its inflated
 * layout and clears them on unbind. The constructor resolves each id in the source view, mixing
 * ids from the guide module's resources, imported here as R, with ids qualified by the app's own
 * resources; every lookup is required, so the layout must contain each one with the expected type.
 * unbind may run only once, after which the fragment's view fields are null.
 */
package net.zalbeto.android.santa.view.passenger;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.zalbeto.android.santa.guide.R;

public class PassengerMultichoiceSearchFragment_ViewBinding implements Unbinder {
  private PassengerMultichoiceSearchFragment target;

  @UiThread
  public PassengerMultichoiceSearchFragment_ViewBinding(PassengerMultichoiceSearchFragment target,
      View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.edit_filter_passenger = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.edit_filter_passenger, "field 'edit_filter_passenger'", EditText.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    // The bottom sheet is kept as a plain View with no type check, since the fragment only needs
    // it to attach a BottomSheetBehavior.
    target.view_bottom_sheet = Utils.findRequiredView(source, net.zalbeto.android.santa.R.id.view_bottom_sheet, "field 'view_bottom_sheet'");
    target.recyclerViewSelectedElements = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.recycler_view_selected_elements, "field 'recyclerViewSelectedElements'", RecyclerView.class);
    target.text_total_selected = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.text_total_selected, "field 'text_total_selected'", TextView.class);
    target.button_finish_selection = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.button_finish_selection, "field 'button_finish_selection'", Button.class);
  }

  @Override
  public void unbind() {
    PassengerMultichoiceSearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.edit_filter_passenger = null;
    target.recyclerView = null;
    target.view_bottom_sheet = null;
    target.recyclerViewSelectedElements = null;
    target.text_total_selected = null;
    target.button_finish_selection = null;
  }
}
