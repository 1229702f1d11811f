/*
 * Connects ConfigActivity to its layout. The constructor resolves the two ListViews, the debug and
 * setting switches and their container rows into the activity's fields. It then attaches debounced
 * click listeners to btn_debug and btn_setting that call setDebug and setChange. Those two button
 * views are kept in fields so unbind can detach their listeners later. unbind may run only once;
 * it clears the target and every view reference it set, so the activity no longer holds its views.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.workplatform.wssb.ykb.R;

public class ConfigActivity_ViewBinding implements Unbinder {
    private com.quaralia.app.view.ConfigActivity target;

    private View debugBtnView;
    private View settingBtnView;

    @UiThread
    public ConfigActivity_ViewBinding(com.quaralia.app.view.ConfigActivity target, View source) {
        this.target = target;


        // Each required lookup fails with an error naming the field when the id is absent or the
        // view has another type.
        target.lvPlatform = Utils.findRequiredViewAsType(source, R.id.lv_platform, "field 'lvPlatform'", ListView.class);
        target.lvPlugin = Utils.findRequiredViewAsType(source, R.id.lv_plugin, "field 'lvPlugin'", ListView.class);
        target.sb = Utils.findRequiredViewAsType(source, R.id.tb_debug, "field 'sb'", SwitchButton.class);
        target.llDebug = Utils.findRequiredViewAsType(source, R.id.ll_debug, "field 'llDebug'", LinearLayout.class);
        target.st = Utils.findRequiredViewAsType(source, R.id.tb_setting, "field 'st'", SwitchButton.class);
        target.llSt = Utils.findRequiredViewAsType(source, R.id.ll_setting, "field 'llSt'", LinearLayout.class);
        debugBtnView = Utils.findRequiredView(source, R.id.btn_debug, "method 'setDebug'");
        // The debouncing listener drops a tap that arrives before the previous one has been
        // handled, so one double tap does not send setDebug's plugin call twice.
        debugBtnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.setDebug();
            }
        });
        settingBtnView = Utils.findRequiredView(source, R.id.btn_setting, "method 'setChange'");
        settingBtnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.setChange();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        com.quaralia.app.view.ConfigActivity target = this.target;
        // A second call throws because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        target.lvPlatform = null;
        target.lvPlugin = null;
        target.sb = null;
        target.llDebug = null;
        target.st = null;
        target.llSt = null;


        // Listeners are detached before the views are dropped, so later taps reach no activity.
        debugBtnView.setOnClickListener(null);
        debugBtnView = null;
        settingBtnView.setOnClickListener(null);
        settingBtnView = null;
    }
}
