/*
 * Binds the guide pager of an IntroActivity by its layout id and clears it on unbind. A second
 * unbind throws because the target is already null.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.workplatform.wssb.ykb.R;

public class IntroActivity_ViewBinding implements Unbinder {
    private IntroActivity target;

    @UiThread
    public IntroActivity_ViewBinding(IntroActivity target, View source) {
        this.target = target;
        // The required lookup throws if the id is missing or if the view is not a ViewPager.
        target.vp = Utils.findRequiredViewAsType(source, R.id.vp, "field 'vp'", ViewPager.class);
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        IntroActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.vp = null;
    }
}
