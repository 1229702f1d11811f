/*
 * Connects WSSBMobileLoginActivity's four view fields to the views in its layout. Taps on the code
 * and login buttons go to onViewClicked, which tells them apart by view id. Clicks pass through
 * DebouncingOnClickListener, so rapid repeat taps are dropped. unbind clears the fields and both
 * listeners, and a second call throws IllegalStateException.
 */
package com.quaralia.app.project.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.ui.widget.DrawableText;
import com.quaralia.workplatform.wssb.ykb.R;

public class WSSBMobileLoginActivity_ViewBinding implements Unbinder {
  private WSSBMobileLoginActivity target;

  /**
   * Kept so that unbind can remove the listener from the same view it was set on.
   */
  private View codeBtnView;

  private View loginBtnView;

  @UiThread
  public WSSBMobileLoginActivity_ViewBinding(WSSBMobileLoginActivity target, View source) {
    this.target = target;

    View view;
    target.loginEt = Utils.findRequiredViewAsType(source, R.id.wssb_mobile_login_et, "field 'loginEt'", EditText.class);
    target.codeEt = Utils.findRequiredViewAsType(source, R.id.wssb_login_yzm_et, "field 'codeEt'", EditText.class);
    // findRequiredView fails when the layout lacks this id. The message names both the field and
    // the method that need the view.
    view = Utils.findRequiredView(source, R.id.wssb_yzm_btn, "field 'codeBtn' and method 'onViewClicked'");
    target.codeBtn = Utils.castView(view, R.id.wssb_yzm_btn, "field 'codeBtn'", DrawableText.class);
    codeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClicked(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.wssb_btn_login, "field 'loginBtn' and method 'onViewClicked'");
    target.loginBtn = Utils.castView(view, R.id.wssb_btn_login, "field 'loginBtn'", Button.class);
    loginBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClicked(view);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WSSBMobileLoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loginEt = null;
    target.codeEt = null;
    target.codeBtn = null;
    target.loginBtn = null;

    // Listeners are cleared before the view references are dropped, so the buttons no longer call
    // into the activity.
    codeBtnView.setOnClickListener(null);
    codeBtnView = null;
    loginBtnView.setOnClickListener(null);
    loginBtnView = null;
  }
}
