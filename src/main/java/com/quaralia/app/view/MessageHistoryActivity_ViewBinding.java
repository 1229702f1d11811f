/*
 * Connects MessageHistoryActivity's view fields to views found by id in a source view, and later
 * clears them. The constructor fills all five fields in one pass. unbind may run only once, and it
 * nulls every field so the activity no longer holds the views.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.workplatform.wssb.ykb.R;

public class MessageHistoryActivity_ViewBinding implements Unbinder
{
    private MessageHistoryActivity target;
    
    @UiThread
    public MessageHistoryActivity_ViewBinding(MessageHistoryActivity target, View source)
    {
        this.target = target;
        
        // findRequiredView throws an exception naming the field when the id is absent, so a layout
        // that lacks any of these ids stops binding here.
        target.viewSlide = Utils.findRequiredView(source, R.id.view_slide, "field 'viewSlide'");
        target.llSlide = Utils.findRequiredViewAsType(source, R.id.ll_slide, "field 'llSlide'", LinearLayout.class);
        target.tvUnreadMsg = Utils.findRequiredViewAsType(source, R.id.tv_unread_msg, "field 'tvUnreadMsg'", TextView.class);
        target.tvAllMessage = Utils.findRequiredViewAsType(source, R.id.tv_all_message, "field 'tvAllMessage'", TextView.class);
        target.pagerContainer = Utils.findRequiredViewAsType(source, R.id.msg_vp, "field 'pagerContainer'", ViewPager.class);
    }
    
    @Override
    @CallSuper
    public void unbind()
    {
        MessageHistoryActivity target = this.target;
        if(target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes any second unbind call hit the exception above.
        this.target = null;
        
        target.viewSlide = null;
        target.llSlide = null;
        target.tvUnreadMsg = null;
        target.tvAllMessage = null;
        target.pagerContainer = null;
    }
}
