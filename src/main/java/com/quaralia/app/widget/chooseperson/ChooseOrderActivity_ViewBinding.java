/*
 * Binds the activity's nine views from the inflated layout: four RecyclerViews, three
 * LinearLayouts, a TextView and a plain View. Each lookup fails when its id is missing, and the
 * typed lookups also fail on a wrong view type. unbind nulls every field and drops the target, so
 * calling it twice throws.
 */
package com.quaralia.app.widget.chooseperson;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.workplatform.wssb.ykb.R;

public class ChooseOrderActivity_ViewBinding implements Unbinder {
    private ChooseOrderActivity target;

    @UiThread
    public ChooseOrderActivity_ViewBinding(ChooseOrderActivity target, View source) {
        this.target = target;

        // Each typed lookup checks both that the view exists and that it is of the declared class,
        // naming the field in the error.
        target.ouRv = Utils.findRequiredViewAsType(source, R.id.choose_order_ou_rv, "field 'ouRv'", RecyclerView.class);
        target.llGroup = Utils.findRequiredViewAsType(source, R.id.ll_group, "field 'llGroup'", LinearLayout.class);
        target.groupRv = Utils.findRequiredViewAsType(source, R.id.choose_group_rv, "field 'groupRv'", RecyclerView.class);
        target.llRoom = Utils.findRequiredViewAsType(source, R.id.ll_room, "field 'llRoom'", LinearLayout.class);
        target.roomRv = Utils.findRequiredViewAsType(source, R.id.choose_room_rv, "field 'roomRv'", RecyclerView.class);
        target.ouLl = Utils.findRequiredViewAsType(source, R.id.choose_order_ou_ll, "field 'ouLl'", LinearLayout.class);
        target.selectRv = Utils.findRequiredViewAsType(source, R.id.choose_order_person_rv, "field 'selectRv'", RecyclerView.class);
        target.tvRemind = Utils.findRequiredViewAsType(source, R.id.tv_remind, "field 'tvRemind'", TextView.class);
        // remindLine is declared as a plain View, so only its presence is checked and no cast is
        // made.
        target.remindLine = Utils.findRequiredView(source, R.id.remind_line, "field 'remindLine'");
    }

    @CallSuper
    @Override
    public void unbind() {
        ChooseOrderActivity target = this.target;
        // A cleared target means the bindings were already released, and a repeated unbind raises
        // an error.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ouRv = null;
        target.llGroup = null;
        target.groupRv = null;
        target.llRoom = null;
        target.roomRv = null;
        target.ouLl = null;
        target.selectRv = null;
        target.tvRemind = null;
        target.remindLine = null;
    }
}
