/*
 * Binds the device check activity's code input view and wires its scan and hint buttons to scan
 * and getVerifyCodeHint; unbind undoes both. Each lookup is required and fails when its id is
 * missing. The button views are kept in fields only so that unbind can remove their listeners. The
 * debouncing listeners drop repeat taps that come too close together.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.widget.verifycode.VerifyCodeView;
import com.quaralia.workplatform.wssb.ykb.R;

public class DeviceCheckActivity_ViewBinding implements Unbinder{
    private DeviceCheckActivity target;
    private       View scanButton;
    private       View hintButton;

    @UiThread
    public DeviceCheckActivity_ViewBinding(final DeviceCheckActivity target, View source){
        this.target = target;

        target.verifyCodeView = Utils.findRequiredViewAsType(source, R.id.verifycode, "field 'verifyCodeView'", VerifyCodeView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btn_scan, "method 'scan'");
        scanButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view){
                target.scan();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_hint, "method 'getVerifyCodeHint'");
        hintButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view){
                target.getVerifyCodeHint();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind(){
        DeviceCheckActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so a repeat call fails at the check above
        // instead of releasing twice.
        this.target = null;

        target.verifyCodeView = null;

        scanButton.setOnClickListener(null);
        scanButton = null;
        hintButton.setOnClickListener(null);
        hintButton = null;
    }
}
