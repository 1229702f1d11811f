/*
 * Connects ChatDeviceFragment's ll_computer view to clickComputer through a debounced click
 * listener, and keeps that view so unbind can remove the listener. unbind works once; a second
 * call throws because the target is already null.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.workplatform.wssb.ykb.R;

public class ChatDeviceFragment_ViewBinding implements Unbinder {
  private ChatDeviceFragment target;

  private View computerView;

  @UiThread
  public ChatDeviceFragment_ViewBinding(final ChatDeviceFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ll_computer, "method 'clickComputer'");
    computerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickComputer();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The fragment has no bound fields, so only the click listener is removed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;


    computerView.setOnClickListener(null);
    computerView = null;
  }
}
