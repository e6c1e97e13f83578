/*
 * Binds the observation editor fragment's toolbar, two buttons and text field from an inflated
 * view, and clears them on unbind. As in the other binding, `unbind` may be called only once after
 * construction. The toolbar id comes from `guide.R` and the rest from `santa.R`.
 */
package net.zalbeto.android.santa.view.observations;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.zalbeto.android.santa.guide.R;

public class ObservationEditorFragment_ViewBinding implements Unbinder {
  /**
   * Null after `unbind`, which marks the bindings as cleared.
   */
  private ObservationEditorFragment target;

  public ObservationEditorFragment_ViewBinding(ObservationEditorFragment target, View source) {
    this.target = target;

    // A missing or wrongly typed view throws here with the quoted field name, before the fragment
    // uses any field.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.button_send = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.button_send, "field 'button_send'", Button.class);
    target.button_add_passenger = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.button_add_passenger, "field 'button_add_passenger'", Button.class);
    target.edit_observation = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.edit_observation, "field 'edit_observation'", EditText.class);
  }

  @Override
  public void unbind() {
    ObservationEditorFragment target = this.target;
    // A repeated `unbind` throws instead of silently clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields keeps the fragment from holding on to the destroyed view hierarchy.
    target.toolbar = null;
    target.button_send = null;
    target.button_add_passenger = null;
    target.edit_observation = null;
  }
}
