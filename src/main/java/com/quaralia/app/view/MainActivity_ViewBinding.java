/*
 * Looks up MainActivity's bottom tab container and pager by id and clears both fields on unbind; a
 * second unbind throws because target is nulled first.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.ui.widget.viewpager.EpointViewPager;
import com.quaralia.workplatform.wssb.ykb.R;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        // A missing view or wrong type raises an exception naming the field instead of leaving it
        // null.
        target.llTabParent = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llTabParent'", LinearLayout.class);
        target.pagerContainer = Utils.findRequiredViewAsType(source, R.id.vp, "field 'pagerContainer'", EpointViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llTabParent = null;
        target.pagerContainer = null;
    }
}
