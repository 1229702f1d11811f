/*
 * Binds the contact fragment's two RecyclerViews and its divider view from the inflated layout
 * into the fragment's fields, and clears them in unbind. Each lookup is required and fails when
 * its id is missing. The swipe refresh layout is not bound here, because the fragment finds it
 * itself. unbind may run only once; a second call throws.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.workplatform.wssb.ykb.R;

public class ContactFragment_ViewBinding implements Unbinder{
    private ContactFragment target;

    @UiThread
    public ContactFragment_ViewBinding(ContactFragment target, View source){
        this.target = target;

        target.orientationRv = Utils.findRequiredViewAsType(source, R.id.rv_parentou, "field 'orientationRv'", RecyclerView.class);
        target.verticalRv = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'verticalRv'", RecyclerView.class);
        target.seqLine = Utils.findRequiredView(source, R.id.seq_line, "field 'seqLine'");
    }

    @Override
    @CallSuper
    public void unbind(){
        ContactFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.orientationRv = null;
        target.verticalRv = null;
        target.seqLine = null;
    }
}
