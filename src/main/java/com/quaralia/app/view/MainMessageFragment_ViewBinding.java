/*
 * Connects MainMessageFragment's two RecyclerViews, its SwipeRefreshLayout and its parting line to
 * views found by id under the source view, and clears them on unbind. Each lookup is required and
 * throws if the view is absent; the line uses an untyped lookup because its field is a plain View.
 * A second unbind throws, because target is set to null first.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.workplatform.wssb.ykb.R;

public class MainMessageFragment_ViewBinding implements Unbinder {
    private MainMessageFragment target;

    @UiThread
    public MainMessageFragment_ViewBinding(MainMessageFragment target, View source) {
        this.target = target;

        target.rvModule = Utils.findRequiredViewAsType(source, R.id.rv_module, "field 'rvModule'", RecyclerView.class);
        target.rvIM = Utils.findRequiredViewAsType(source, R.id.rv_im, "field 'rvIM'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.line = Utils.findRequiredView(source, R.id.parting_line, "field 'line'");
    }

    @Override
    @CallSuper
    public void unbind() {
        MainMessageFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvModule = null;
        target.rvIM = null;
        target.swipeRefreshLayout = null;
        target.line = null;
    }
}
