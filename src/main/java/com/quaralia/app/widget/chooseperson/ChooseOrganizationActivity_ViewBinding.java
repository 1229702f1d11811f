/*
 * Looks up the two RecyclerViews by id in the given root view and stores them in the activity's
 * fields. unbind sets both fields back to null and drops the target, so calling unbind a second
 * time throws IllegalStateException.
 */
package com.quaralia.app.widget.chooseperson;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.workplatform.wssb.ykb.R;

public class ChooseOrganizationActivity_ViewBinding implements Unbinder {
	private ChooseOrganizationActivity target;

	@UiThread
	public ChooseOrganizationActivity_ViewBinding(ChooseOrganizationActivity target, View source) {
		this.target = target;

		// findRequiredViewAsType fails at once if the id is missing from the layout or the view is
		// not a RecyclerView.
		target.orientationRv = Utils.findRequiredViewAsType(source, R.id.rv_parentou, "field 'orientationRv'", RecyclerView.class);
		target.verticalRv = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'verticalRv'", RecyclerView.class);
	}

	@CallSuper
	@Override
	public void unbind() {
		ChooseOrganizationActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.orientationRv = null;
		target.verticalRv = null;
	}
}
