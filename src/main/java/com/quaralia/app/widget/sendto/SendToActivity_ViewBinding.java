/*
 * Binds the required ll_root LinearLayout into SendToActivity.root on top of the parent class
 * bindings, and clears it again on unbind.
 */
package com.quaralia.app.widget.sendto;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.quaralia.app.widget.chooseperson.ChoosePersonActivity_ViewBinding;
import com.quaralia.workplatform.wssb.ykb.R;

public class SendToActivity_ViewBinding extends ChoosePersonActivity_ViewBinding {
    private SendToActivity target2;

    @UiThread
    public SendToActivity_ViewBinding(SendToActivity target, View source) {
        super(target, source);
        this.target2 = target;
        // findRequiredViewAsType throws if the view is missing or has another type, so the layout
        // must contain ll_root.
        target.root = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'root'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        // A second unbind finds target2 already null and throws IllegalStateException.
        SendToActivity target = this.target2;
        if (target != null) {
            this.target2 = null;
            target.root = null;
            super.unbind();
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
