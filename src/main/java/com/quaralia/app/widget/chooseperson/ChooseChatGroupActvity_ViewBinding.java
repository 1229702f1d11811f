/*
 * Binds the activity's expandable list and status frame from the inflated view, failing when an id
 * is missing or has the wrong view type. unbind clears both fields and drops the target, so a
 * second call throws instead of running again.
 */
package com.quaralia.app.widget.chooseperson;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.workplatform.wssb.ykb.R;

public class ChooseChatGroupActvity_ViewBinding implements Unbinder {
    private ChooseChatGroupActvity target;

    @UiThread
    public ChooseChatGroupActvity_ViewBinding(ChooseChatGroupActvity target, View source) {
        this.target = target;

        target.elv = Utils.findRequiredViewAsType(source, R.id.elv, "field 'elv'", ExpandableListView.class);
        target.flStatus = Utils.findRequiredViewAsType(source, R.id.fl_status, "field 'flStatus'", FrameLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ChooseChatGroupActvity target = this.target;
        // A cleared target marks an earlier unbind, which is reported as an error instead of being
        // ignored.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.elv = null;
        target.flStatus = null;
    }
}
