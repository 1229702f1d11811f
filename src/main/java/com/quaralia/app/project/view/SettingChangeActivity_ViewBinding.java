/*
 * Connects SettingChangeActivity's valueEt field to the R.id.value_et view inside the given root
 * view, and clears that reference again on unbind.
 */
package com.quaralia.app.project.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.workplatform.wssb.ykb.R;

public class SettingChangeActivity_ViewBinding implements Unbinder {
  private SettingChangeActivity target;

  @UiThread
  public SettingChangeActivity_ViewBinding(SettingChangeActivity target, View source) {
    this.target = target;

    // Fails at bind time if the id is missing or is not an EditText, so a layout mismatch surfaces
    // early.
    target.valueEt = Utils.findRequiredViewAsType(source, R.id.value_et, "field 'valueEt'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingChangeActivity target = this.target;
    // Unbinding may happen only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.valueEt = null;
  }
}
