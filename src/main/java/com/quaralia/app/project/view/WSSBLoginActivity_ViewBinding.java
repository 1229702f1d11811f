/*
 * Wires WSSBLoginActivity's three view fields and five clickable views to views found inside a
 * root view, and undoes this on unbind. The header view's click calls showDebug. The other four
 * views all call onViewClicked with the clicked view, which lets the activity switch on its id.
 * Each clickable view is kept in a field so unbind can detach its listener afterwards.
 */
package com.quaralia.app.project.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.workplatform.wssb.ykb.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class WSSBLoginActivity_ViewBinding implements Unbinder {
  private WSSBLoginActivity target;

  /**
   * These references let unbind remove listeners without looking the views up again.
   */
  private View llHeadView;

  private View btnLoginView;

  private View registTvView;

  private View dxTvView;

  private View loginMoreView;

  @UiThread
  public WSSBLoginActivity_ViewBinding(final WSSBLoginActivity target, View source) {
    this.target = target;

    // One local is reused for each lookup. Each value is copied into its own field before the next
    // lookup replaces it.
    View view;
    target.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", RoundedImageView.class);
    target.loginEt = Utils.findRequiredViewAsType(source, R.id.wssb_login_et, "field 'loginEt'", EditText.class);
    target.loginPsd = Utils.findRequiredViewAsType(source, R.id.wssb_login_psd, "field 'loginPsd'", EditText.class);
    // The description string names the method that needs this view, and it appears in the error if
    // the id is missing.
    view = Utils.findRequiredView(source, R.id.ll_head, "method 'showDebug'");
    llHeadView = view;
    // DebouncingOnClickListener filters repeated clicks before calling the target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showDebug();
      }
    });
    // This view and the next three share one handler, onViewClicked, and differ only in the view
    // they pass.
    view = Utils.findRequiredView(source, R.id.wssb_btn_login, "method 'onViewClicked'");
    btnLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.wssb_regist_tv, "method 'onViewClicked'");
    registTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.wssb_dx_tv, "method 'onViewClicked'");
    dxTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.wssb_login_more, "method 'onViewClicked'");
    loginMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WSSBLoginActivity target = this.target;
    // A second unbind call throws instead of failing on the already-null view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivHead = null;
    target.loginEt = null;
    target.loginPsd = null;

    // Clearing each listener drops the reference that a view's anonymous listener holds to the
    // activity, and nulling the field lets the view go too.
    llHeadView.setOnClickListener(null);
    llHeadView = null;
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
    registTvView.setOnClickListener(null);
    registTvView = null;
    dxTvView.setOnClickListener(null);
    dxTvView = null;
    loginMoreView.setOnClickListener(null);
    loginMoreView = null;
  }
}
