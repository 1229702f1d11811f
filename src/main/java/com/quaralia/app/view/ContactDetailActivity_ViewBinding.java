/*
 * Binds the contact detail activity's views from an inflated layout into the activity's fields and
 * sends taps on the back view to clickBack; unbind undoes both. The constructor must run on the UI
 * thread after the layout exists, because each lookup is required and fails when its id is
 * missing. unbind may run only once: a second call throws because the activity reference is
 * already null.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.FrmFrameLayout;
import com.quaralia.workplatform.wssb.ykb.R;

public class ContactDetailActivity_ViewBinding implements Unbinder{
    private ContactDetailActivity activity;
    private View           infoBackView;

    @UiThread
    public ContactDetailActivity_ViewBinding(final ContactDetailActivity target, View source){
        // Kept so that unbind can clear this same activity's fields; a null value later marks the
        // binding as released.
        this.activity = target;
        target.llInfocontainer = Utils.findRequiredViewAsType(source, R.id.ll_infocontainer, "field 'llInfocontainer'", LinearLayout.class);
        target.llMenucontainer = Utils.findRequiredViewAsType(source, R.id.ll_menucontainer, "field 'llMenucontainer'", LinearLayout.class);
        target.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", ImageView.class);
        target.tvHead = Utils.findRequiredViewAsType(source, R.id.tv_head, "field 'tvHead'", TextView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", DrawableText.class);
        target.nbRoot = Utils.findRequiredViewAsType(source, R.id.contact_nbRoot, "field 'nbRoot'", RelativeLayout.class);
        target.llHead = Utils.findRequiredViewAsType(source, R.id.ll_head, "field 'llHead'", LinearLayout.class);
        target.infoWater = Utils.findRequiredViewAsType(source, R.id.infoWater, "field 'infoWater'",
                FrmFrameLayout.class);
        View view;
        // The back view is kept in a field only so that unbind can detach its listener. The
        // debouncing listener drops taps that come too close together.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'clickBack'");
        infoBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view){
                target.clickBack();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind(){
        ContactDetailActivity target = activity;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so a repeat call fails at the check above instead of clearing
        // twice.
        activity = null;

        target.llInfocontainer = null;
        target.llMenucontainer = null;
        target.ivHead = null;
        target.tvHead = null;
        target.tvName = null;
        target.nbRoot = null;
        target.llHead = null;
        target.infoWater = null;

        infoBackView.setOnClickListener(null);
        infoBackView = null;
    }
}
