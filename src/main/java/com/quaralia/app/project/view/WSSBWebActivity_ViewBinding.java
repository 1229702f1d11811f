/*
 * Binds WSSBWebActivity's webView field to the wssb_wv view when constructed and nulls it on
 * unbind, which may run once per instance, since a repeat call throws IllegalStateException.
 */
package com.quaralia.app.project.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.workplatform.wssb.ykb.R;

public class WSSBWebActivity_ViewBinding implements Unbinder {
	private WSSBWebActivity target;

	@UiThread
	public WSSBWebActivity_ViewBinding(WSSBWebActivity target, View source) {
		this.target = target;

		target.webView = Utils.findRequiredViewAsType(source, R.id.wssb_wv, "field 'webView'", WebView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		WSSBWebActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Nulling target before clearing the field makes any later unbind fail immediately.
		this.target = null;

		target.webView = null;
	}
}
