/*
 * Binds the activity's RecyclerView from the inflated view, failing when the id is missing or of
 * another type. unbind clears it once, and a second call throws.
 */
package com.quaralia.app.widget.chooseperson;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.workplatform.wssb.ykb.R;

public class ChooseGroupActivity_ViewBinding implements Unbinder {
    private ChooseGroupActivity target;

    @UiThread
    public ChooseGroupActivity_ViewBinding(ChooseGroupActivity target, View source) {
        this.target = target;

        target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ChooseGroupActivity target = this.target;
        // A null target means unbind already ran, and this is raised as an error.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rv = null;
    }
}
