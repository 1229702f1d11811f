/*
 * Fills WSSBMainActivity's pager and bottom layout fields from the given root view.
 * findRequiredViewAsType fails when either id is missing or has another type. unbind sets both
 * fields to null, and a second call throws IllegalStateException.
 */
package com.quaralia.app.project.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.ui.widget.viewpager.EpointViewPager;
import com.quaralia.workplatform.wssb.ykb.R;

public class WSSBMainActivity_ViewBinding implements Unbinder {
  private WSSBMainActivity target;

  @UiThread
  public WSSBMainActivity_ViewBinding(WSSBMainActivity target, View source) {
    this.target = target;

    target.pagerContainer = Utils.findRequiredViewAsType(source, R.id.wssb_vp, "field 'pagerContainer'", EpointViewPager.class);
    target.llBottom = Utils.findRequiredViewAsType(source, R.id.wssb_ll_bottom, "field 'llBottom'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WSSBMainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pagerContainer = null;
    target.llBottom = null;
  }
}
