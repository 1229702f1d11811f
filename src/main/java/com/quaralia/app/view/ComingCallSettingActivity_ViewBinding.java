/*
 * Connects ComingCallSettingActivity to its layout. The constructor looks up the switch and the
 * sync-time label by id and stores them in the activity's fields. It then attaches debounced click
 * listeners that call clickSwtich and synOrg. The two row views are kept in fields so unbind can
 * detach their listeners. unbind may run only once; it drops the target and every view reference,
 * so the activity's views are no longer held.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.workplatform.wssb.ykb.R;

public class ComingCallSettingActivity_ViewBinding implements Unbinder {
    private com.quaralia.app.view.ComingCallSettingActivity target;

    private View tbBtnView;
    private View synOrgView;

    @UiThread
    public ComingCallSettingActivity_ViewBinding(com.quaralia.app.view.ComingCallSettingActivity target, View source) {
        this.target = target;


        // A required lookup fails with an error naming the field if the id is absent or the view
        // has another type.
        target.tbOpenFile = Utils.findRequiredViewAsType(source, R.id.tb, "field 'tbOpenFile'", SwitchButton.class);
        target.tvSynTime = Utils.findRequiredViewAsType(source, R.id.tv_syn_time, "field 'tvSynTime'", TextView.class);
        tbBtnView = Utils.findRequiredView(source, R.id.tb_btn, "method 'clickSwtich'");
        tbBtnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickSwtich();
            }
        });
        synOrgView = Utils.findRequiredView(source, R.id.rl_syn_org, "method 'synOrg'");
        synOrgView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.synOrg();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        com.quaralia.app.view.ComingCallSettingActivity target = this.target;
        // A second call throws because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        target.tbOpenFile = null;
        target.tvSynTime = null;


        tbBtnView.setOnClickListener(null);
        tbBtnView = null;
        synOrgView.setOnClickListener(null);
        synOrgView = null;
    }
}
