/*
 * Binds the two RecyclerViews of the card-editing layout into an EditCardActivity by id and clears
 * them again in unbind. A second unbind throws because the target is already null.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.workplatform.wssb.ykb.R;

public class EditCardActivity_ViewBinding implements Unbinder {

    private EditCardActivity target;

    @UiThread
    public EditCardActivity_ViewBinding(EditCardActivity target, View view) {
        this.target = target;
        // Throws, naming the field, if the id is absent or the view is not a RecyclerView.
        target.rvFav = Utils.findRequiredViewAsType(view, R.id.rv_fav, "field 'rvFav'", RecyclerView.class);
        target.rvOther = Utils.findRequiredViewAsType(view, R.id.rv_other, "field 'rvOther'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EditCardActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.rvFav = null;
        target.rvOther = null;
    }
}
