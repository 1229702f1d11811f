/*
 * Binds the views of a file-management screen into the fields of a FileManageActivity and clears
 * them again. The constructor looks up each view by its layout id in the given root view and
 * stores it in the matching package-level field of the activity. unbind later sets those fields
 * and its own reference to null. The constructor must run after the layout is inflated, and unbind
 * may be called only once per binding.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.viewpager.EpointViewPager;
import com.quaralia.workplatform.wssb.ykb.R;

public class FileManageActivity_ViewBinding implements Unbinder {
    private FileManageActivity target;

    @UiThread
    public FileManageActivity_ViewBinding(final FileManageActivity target, View source) {
        this.target = target;
        // Butter Knife's required lookups throw when an id is absent from source or the view has a
        // different type, and the quoted field name goes into that error message.
        target.tvPrompt = Utils.findRequiredViewAsType(source, R.id.tv_prompt, "field 'tvPrompt'", TextView.class);
        target.tvDelete = Utils.findRequiredViewAsType(source, R.id.tv_delete, "field 'tvDelete'", DrawableText.class);
        target.tvOrder = Utils.findRequiredViewAsType(source, R.id.tv_order, "field 'tvOrder'", DrawableText.class);
        target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvCount'", TextView.class);
        target.tvSelectedCount = Utils.findRequiredViewAsType(source, R.id.tv_selectedcount, "field 'tvSelectedCount'", TextView.class);
        // Plain findRequiredView is used where the field is typed as View, so no cast is needed.
        target.rlNormal = Utils.findRequiredView(source, R.id.rl_normal, "field 'rlNormal'");
        target.rlAction = Utils.findRequiredView(source, R.id.rl_action, "field 'rlAction'");
        target.tvWord = Utils.findRequiredViewAsType(source, R.id.tv_word, "field 'tvWord'", TextView.class);
        target.tvMedia = Utils.findRequiredViewAsType(source, R.id.tv_media, "field 'tvMedia'", TextView.class);
        target.tvZip = Utils.findRequiredViewAsType(source, R.id.tv_zip, "field 'tvZip'", TextView.class);
        target.tvOther = Utils.findRequiredViewAsType(source, R.id.tv_other, "field 'tvOther'", TextView.class);
        target.tvSelect = Utils.findRequiredViewAsType(source, R.id.tv_select, "field 'tvSelect'", DrawableText.class);
        target.deleteBtn = Utils.findRequiredViewAsType(source, R.id.btn_del, "field 'deleteBtn'", Button.class);
        target.viewSlide = Utils.findRequiredView(source, R.id.view_slide, "field 'viewSlide'");
        target.vp = Utils.findRequiredViewAsType(source, R.id.vp, "field 'vp'", EpointViewPager.class);
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        // The local copy lets this.target be cleared first, so a second unbind finds null and
        // throws instead of clearing twice.
        FileManageActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.tvPrompt = null;
        target.tvDelete = null;
        target.tvOrder = null;
        target.tvCount = null;
        target.tvSelectedCount = null;
        target.rlNormal = null;
        target.rlAction = null;
        target.tvWord = null;
        target.tvMedia = null;
        target.tvZip = null;
        target.tvOther = null;
        target.tvSelect = null;
        target.deleteBtn = null;
        target.viewSlide = null;
        target.vp = null;
    }
}
