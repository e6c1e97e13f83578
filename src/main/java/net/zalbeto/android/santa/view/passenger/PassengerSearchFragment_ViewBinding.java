/*
 * Connects the passenger search screen's fields to the views of its layout. The constructor looks
 * up the toolbar, filter box, list, progress bar and empty label by id and stores them in the
 * fragment, and unbind clears them. A lookup fails when its view is missing or has another type.
 */
package net.zalbeto.android.santa.view.passenger;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.zalbeto.android.santa.guide.R;

public class PassengerSearchFragment_ViewBinding implements Unbinder {
  private PassengerSearchFragment target;

  @UiThread
  public PassengerSearchFragment_ViewBinding(PassengerSearchFragment target, View source) {
    this.target = target;

    // Most ids come from the guide package's R class. The filter box id alone is taken from the
    // app's own R class, matching the annotations on the fragment's fields.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.edit_filter_passenger = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.edit_filter_passenger, "field 'edit_filter_passenger'", EditText.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.progress_bar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progress_bar'", ProgressBar.class);
    target.text_empty = Utils.findRequiredViewAsType(source, R.id.text_empty, "field 'text_empty'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PassengerSearchFragment target = this.target;
    // Calling unbind a second time fails.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.edit_filter_passenger = null;
    target.recyclerView = null;
    target.progress_bar = null;
    target.text_empty = null;
  }
}
