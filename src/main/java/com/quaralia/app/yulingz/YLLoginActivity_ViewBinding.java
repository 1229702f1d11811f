/*
 * Connects YLLoginActivity's annotated fields and click handlers to the views of an inflated
 * layout, and undoes that on unbind. The constructor looks up each required view by ID, casts it
 * to the field's type and stores it on the target. Views that carry click handlers are also kept
 * here so unbind can detach their listeners. Each listener is a ButterKnife
 * DebouncingOnClickListener that forwards to onViewClicked or, for ll_head, to showDebug. unbind
 * can run only once: it nulls every bound field on the target, then removes the listeners.
 */
package com.quaralia.app.yulingz;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.ui.widget.DrawableText;
import com.quaralia.workplatform.wssb.ykb.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class YLLoginActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null here means the bindings were already released.
   */
  private YLLoginActivity target;

  /**
   * Held only so unbind can remove their click listeners; ll_head, wssb_btn_login, wssb_regist_tv,
   * wssb_dx_tv and wssb_login_more have no field on the target, so these references are the only
   * handle on them.
   */
  private View viewLlGr;

  private View viewLlFr;

  private View viewYzmBtn;

  private View viewLlHead;

  private View viewBtnLogin;

  private View viewRegistTv;

  private View viewDxTv;

  private View viewLoginMore;

  @UiThread
  public YLLoginActivity_ViewBinding(final YLLoginActivity target, View source) {
    this.target = target;

    View view;
    // A missing ID or a view of another type makes the lookup throw with the quoted field name, so
    // a layout mismatch shows up at bind time rather than at first use.
    target.lyName = Utils.findRequiredViewAsType(source, R.id.ly_name, "field 'lyName'", LinearLayout.class);
    target.lyPwd = Utils.findRequiredViewAsType(source, R.id.ly_pwd, "field 'lyPwd'", LinearLayout.class);
    target.lyPhone = Utils.findRequiredViewAsType(source, R.id.ly_phone, "field 'lyPhone'", LinearLayout.class);
    target.lyCode = Utils.findRequiredViewAsType(source, R.id.ly_code, "field 'lyCode'", LinearLayout.class);
    target.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", RoundedImageView.class);
    target.loginEt = Utils.findRequiredViewAsType(source, R.id.wssb_login_et, "field 'loginEt'", EditText.class);
    target.loginPsd = Utils.findRequiredViewAsType(source, R.id.wssb_login_psd, "field 'loginPsd'", EditText.class);
    target.loginPhone = Utils.findRequiredViewAsType(source, R.id.wssb_mobile_login_et, "field 'loginPhone'", EditText.class);
    target.loginCode = Utils.findRequiredViewAsType(source, R.id.wssb_login_yzm_et, "field 'loginCode'", EditText.class);
    target.sw_type = Utils.findRequiredViewAsType(source, R.id.sw_type, "field 'sw_type'", LinearLayout.class);
    // ll_gr is both a field and a click source, so it is found once, cast for the field and kept
    // for unbind.
    view = Utils.findRequiredView(source, R.id.ll_gr, "field 'll_gr' and method 'onViewClicked'");
    target.ll_gr = Utils.castView(view, R.id.ll_gr, "field 'll_gr'", LinearLayout.class);
    viewLlGr = view;
    // Clicks go to target.onViewClicked, which chooses its action by the view's ID.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_fr, "field 'll_fr' and method 'onViewClicked'");
    target.ll_fr = Utils.castView(view, R.id.ll_fr, "field 'll_fr'", LinearLayout.class);
    viewLlFr = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.tv_gr = Utils.findRequiredViewAsType(source, R.id.tv_gr, "field 'tv_gr'", TextView.class);
    target.tv_fr = Utils.findRequiredViewAsType(source, R.id.tv_fr, "field 'tv_fr'", TextView.class);
    target.space_gr = Utils.findRequiredViewAsType(source, R.id.space_gr, "field 'space_gr'", RelativeLayout.class);
    target.space_fr = Utils.findRequiredViewAsType(source, R.id.space_fr, "field 'space_fr'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.wssb_yzm_btn, "field 'codeBtn' and method 'onViewClicked'");
    target.codeBtn = Utils.castView(view, R.id.wssb_yzm_btn, "field 'codeBtn'", DrawableText.class);
    viewYzmBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.wv = Utils.findRequiredViewAsType(source, R.id.wv, "field 'wv'", WebView.class);
    target.tv_filing_number = Utils.findRequiredViewAsType(source, R.id.tv_filing_number, "field 'tv_filing_number'", TextView.class);
    // ll_head is bound only for its click, which goes to showDebug; there is no field for it on
    // the target.
    view = Utils.findRequiredView(source, R.id.ll_head, "method 'showDebug'");
    viewLlHead = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.showDebug();
      }
    });
    view = Utils.findRequiredView(source, R.id.wssb_btn_login, "method 'onViewClicked'");
    viewBtnLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.wssb_regist_tv, "method 'onViewClicked'");
    viewRegistTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.wssb_dx_tv, "method 'onViewClicked'");
    viewDxTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.wssb_login_more, "method 'onViewClicked'");
    viewLoginMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    YLLoginActivity target = this.target;
    // A second unbind throws instead of repeating the teardown.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The target reference is cleared first, so the check above catches any later call.
    this.target = null;

    // Each field set in the constructor is nulled, so the activity no longer holds those views.
    target.lyName = null;
    target.lyPwd = null;
    target.lyPhone = null;
    target.lyCode = null;
    target.ivHead = null;
    target.loginEt = null;
    target.loginPsd = null;
    target.loginPhone = null;
    target.loginCode = null;
    target.sw_type = null;
    target.ll_gr = null;
    target.ll_fr = null;
    target.tv_gr = null;
    target.tv_fr = null;
    target.space_gr = null;
    target.space_fr = null;
    target.codeBtn = null;
    target.wv = null;
    target.tv_filing_number = null;

    // Listeners are detached before the stored views are dropped, so no later click reaches the
    // activity.
    viewLlGr.setOnClickListener(null);
    viewLlGr = null;
    viewLlFr.setOnClickListener(null);
    viewLlFr = null;
    viewYzmBtn.setOnClickListener(null);
    viewYzmBtn = null;
    viewLlHead.setOnClickListener(null);
    viewLlHead = null;
    viewBtnLogin.setOnClickListener(null);
    viewBtnLogin = null;
    viewRegistTv.setOnClickListener(null);
    viewRegistTv = null;
    viewDxTv.setOnClickListener(null);
    viewDxTv = null;
    viewLoginMore.setOnClickListener(null);
    viewLoginMore = null;
  }
}
