/*
 * Binds AboutActivity's views and click handlers. The constructor looks up each required view by
 * id, stores the typed views in the activity's fields, and attaches debounced click listeners that
 * forward to checkUpdate, goShowUpdateLogs, goYsxy and showDebug. The views that got listeners are
 * kept in fields so unbind can detach them. unbind may run only once, and after it the activity's
 * bound fields are null.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.ui.widget.BadgeView;
import com.quaralia.workplatform.wssb.ykb.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  private View rlUpdateLogsView;

  private View checkUpdateView;

  private View ysxyView;

  private View debugIconView;

  @UiThread
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    target.tvBadge = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvBadge'", BadgeView.class);
    target.tvNoupdate = Utils.findRequiredViewAsType(source, R.id.tv_noupdate, "field 'tvNoupdate'", TextView.class);
    target.tvProvision = Utils.findRequiredViewAsType(source, R.id.tv_provision, "field 'tvProvision'", TextView.class);
    target.tv_filing_number = Utils.findRequiredViewAsType(source, R.id.tv_filing_number, "field 'tv_filing_number'", TextView.class);
    View view;
    // rl_updateLogs is both a bound field and a click target, so the view is looked up once, cast
    // for the field and also given the listener.
    view = Utils.findRequiredView(source, R.id.rl_updateLogs, "field 'rlUpdateLogs' and method 'goShowUpdateLogs'");
    target.rlUpdateLogs = Utils.castView(view, R.id.rl_updateLogs, "field 'rlUpdateLogs'", RelativeLayout.class);
    rlUpdateLogsView = view;
    // DebouncingOnClickListener drops further clicks until the main thread has processed the first
    // one, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goShowUpdateLogs();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_update, "method 'checkUpdate'");
    checkUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.checkUpdate();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_xieyi, "method 'goYsxy'");
    ysxyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goYsxy();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_icon, "method 'showDebug'");
    debugIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showDebug();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and cleared first, so a second unbind finds null and throws
    // IllegalStateException.
    AboutActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVersion = null;
    target.tvBadge = null;
    target.tvNoupdate = null;
    target.tvProvision = null;
    target.tv_filing_number = null;
    target.rlUpdateLogs = null;

    // Removing the listeners means the views no longer hold the anonymous listeners that reference
    // the activity.
    rlUpdateLogsView.setOnClickListener(null);
    rlUpdateLogsView = null;
    checkUpdateView.setOnClickListener(null);
    checkUpdateView = null;
    ysxyView.setOnClickListener(null);
    ysxyView = null;
    debugIconView.setOnClickListener(null);
    debugIconView = null;
  }
}
