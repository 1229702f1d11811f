/*
 * Connects SignInActivity's view fields and its onClick handler to views found under a source
 * root, and undoes that in unbind. The constructor resolves each id and fails if a view is missing
 * or of the wrong type. unbind nulls the fields and removes the listener.
 */
package com.quaralia.app.widget.signin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.workplatform.wssb.ykb.R;

public class SignInActivity_ViewBinding implements Unbinder {
    private SignInActivity target;

    /**
     * Kept only so unbind can remove the click listener.
     */
    private View sourceView;

    @UiThread
    public SignInActivity_ViewBinding(final SignInActivity target, View source) {
        this.target = target;

        View view;
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
        target.rvSignIn = Utils.findRequiredViewAsType(source, R.id.rv_signin, "field 'rvSignIn'", RecyclerView.class);
        target.ctLayout = Utils.findRequiredViewAsType(source, R.id.ct_layout, "field 'ctLayout'", ConstraintLayout.class);
        view = Utils.findRequiredView(source, R.id.ll_sigin, "method 'onClick'");
        sourceView = view;
        // DebouncingOnClickListener ignores a click that follows another too quickly, so a single
        // tap opens the map plugin once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SignInActivity target = this.target;
        // target is nulled first, so a second unbind throws instead of clearing twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;
        target.tvTime = null;
        target.tvDate = null;
        target.rvSignIn = null;
        target.ctLayout = null;

        sourceView.setOnClickListener(null);
        sourceView = null;
    }
}
