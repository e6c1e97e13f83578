/*
 * Fills the activity's toolbar, viewPager and button_menu fields from a source view, and fails if
 * any id is absent or has another type. unbind later clears the same three fields.
 */
package net.zalbeto.android.santa.view;

import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.zalbeto.android.santa.guide.R;

public class GuideMainActivity_ViewBinding implements Unbinder {
  private GuideMainActivity target;

  public GuideMainActivity_ViewBinding(GuideMainActivity target) {
    // With no source given, lookups run against the window's decor view, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public GuideMainActivity_ViewBinding(GuideMainActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.viewPager = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.button_menu = Utils.findRequiredViewAsType(source, net.zalbeto.android.santa.R.id.button_menu, "field 'button_menu'", ImageButton.class);
  }

  @Override
  public void unbind() {
    GuideMainActivity target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.viewPager = null;
    target.button_menu = null;
  }
}
