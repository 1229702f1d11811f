/*
 * Connects MainContactFragment's bound fields to views found by id under the source view, and
 * clears them again on unbind. The constructor looks up each id through ButterKnife's Utils, which
 * throws if a required view is absent or, for the typed lookups, of the wrong class. unbind
 * forgets the target before clearing the fields, so a second call throws instead of running again.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.workplatform.wssb.ykb.R;

public class MainContactFragment_ViewBinding implements Unbinder {
    /**
     * The fragment whose fields are filled; it becomes null after unbind, which marks the binding
     * as cleared.
     */
    private MainContactFragment target;

    @UiThread
    public MainContactFragment_ViewBinding(MainContactFragment target, View source) {
        this.target = target;

        // Plain lookup with no type check, because viewSlide is declared as a View.
        target.viewSlide = Utils.findRequiredView(source, R.id.view_slide, "field 'viewSlide'");
        target.llSlide = Utils.findRequiredViewAsType(source, R.id.ll_slide, "field 'llSlide'", LinearLayout.class);
        target.tvOrg = Utils.findRequiredViewAsType(source, R.id.tv_org, "field 'tvOrg'", TextView.class);
        target.tvMyOU = Utils.findRequiredViewAsType(source, R.id.tv_myou, "field 'tvMyOU'", TextView.class);
        target.tvRecent = Utils.findRequiredViewAsType(source, R.id.tv_recent, "field 'tvRecent'", TextView.class);
        target.tvGroup = Utils.findRequiredViewAsType(source, R.id.tv_group, "field 'tvGroup'", TextView.class);
        target.llGroup = Utils.findRequiredViewAsType(source, R.id.ll_group, "field 'llGroup'", LinearLayout.class);
        target.tvDevice = Utils.findRequiredViewAsType(source, R.id.tv_device, "field 'tvDevice'", TextView.class);
        target.llDevice = Utils.findRequiredViewAsType(source, R.id.ll_device, "field 'llDevice'", LinearLayout.class);
        target.pagerContainer = Utils.findRequiredViewAsType(source, R.id.contact_vp, "field 'pagerContainer'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainContactFragment target = this.target;
        // A second call finds target null and throws rather than touching the fragment again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewSlide = null;
        target.llSlide = null;
        target.tvOrg = null;
        target.tvMyOU = null;
        target.tvRecent = null;
        target.tvGroup = null;
        target.llGroup = null;
        target.tvDevice = null;
        target.llDevice = null;
        target.pagerContainer = null;
    }
}
