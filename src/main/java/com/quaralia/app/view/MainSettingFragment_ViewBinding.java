/*
 * Binds MainSettingFragment's view fields from a source view and wires clicks on ll_edit_my_info
 * to editPersonalInfo through a debouncing listener. unbind clears those fields, the click
 * listener and its own target, so the fragment no longer refers to the views.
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

import com.quaralia.workplatform.wssb.ykb.R;

public class MainSettingFragment_ViewBinding implements Unbinder {
    private MainSettingFragment target;

    private View viewEditMyInfo;
    @UiThread
            public MainSettingFragment_ViewBinding ( final MainSettingFragment target, View source ) {
         this .target = target;

        View view;
        target.llContainer = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'llContainer'", LinearLayout.class);
        target.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", ImageView.class);
        target.tvHead = Utils.findRequiredViewAsType(source, R.id.tv_head, "field 'tvHead'", TextView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.rlUser = Utils.findRequiredViewAsType(source, R.id.rl_user, "field 'rlUser'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.ll_edit_my_info, "method 'editPersonalInfo'");
        // Kept in a field so unbind can remove the listener later.
        viewEditMyInfo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick ( View p0 ) {
                target.editPersonalInfo();
            }
        });
    }

    @Override
    @CallSuper

    public void unbind () {
        // A second unbind throws IllegalStateException because target is already null.
        MainSettingFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llContainer = null;
        target.ivHead = null;
        target.tvHead = null;
        target.tvName = null;
        target.tvTitle = null;
        target.rlUser = null;

        viewEditMyInfo.setOnClickListener(null);
        viewEditMyInfo = null;
    }
}
