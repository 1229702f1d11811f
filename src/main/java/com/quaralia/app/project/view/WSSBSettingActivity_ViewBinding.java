/*
 * Binds WSSBSettingActivity's llContainer to the ll_container view on construction and clears it
 * on unbind, and a second unbind throws IllegalStateException because target is already null.
 */
package com.quaralia.app.project.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.workplatform.wssb.ykb.R;

public class WSSBSettingActivity_ViewBinding implements Unbinder {
	/**
	 * Set only between construction and unbind; null marks the binding as cleared.
	 */
	private WSSBSettingActivity target;

	@UiThread
	public WSSBSettingActivity_ViewBinding(WSSBSettingActivity target, View source) {
		this.target = target;

		target.llContainer = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'llContainer'", LinearLayout.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		WSSBSettingActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.llContainer = null;
	}
}
