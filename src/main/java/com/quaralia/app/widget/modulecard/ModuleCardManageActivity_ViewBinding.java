/*
 * Binds the two grids of ModuleCardManageActivity from its layout and routes taps on the recover
 * view to recover(), through a debouncing listener that drops rapid repeat clicks. unbind clears
 * those references and the click listener; a second call throws IllegalStateException.
 */
package com.quaralia.app.widget.modulecard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.workplatform.wssb.ykb.R;

public class ModuleCardManageActivity_ViewBinding implements Unbinder {
    private ModuleCardManageActivity target;
    private View recoverView;

    @UiThread
    public ModuleCardManageActivity_ViewBinding(final ModuleCardManageActivity target, View source) {
        this.target = target;
        target.rvFav = Utils.findRequiredViewAsType(source, R.id.rv_fav, "field 'rvFav'", RecyclerView.class);
        target.rvOther = Utils.findRequiredViewAsType(source, R.id.rv_other, "field 'rvOther'", RecyclerView.class);
        // The recover view is kept so that unbind can remove its listener.
        source = Utils.findRequiredView(source, R.id.tv_recover, "method 'recover'");
        recoverView = source;
        source.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.recover();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ModuleCardManageActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Fields are nulled so the binding no longer holds the activity's views.
        target.rvFav = null;
        target.rvOther = null;
        recoverView.setOnClickListener(null);
        recoverView = null;
    }
}
