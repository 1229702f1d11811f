/*
 * Binds MessageSetActivity's switches and text view by id, and wires the ignore-all and
 * clear-history rows to its onClick. Both click handlers forward the clicked view, so onClick
 * picks its branch by that view's id. The two row views are kept here only so that unbind can
 * detach their listeners.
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

import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.workplatform.wssb.ykb.R;

public class MessageSetActivity_ViewBinding implements Unbinder
{
    private MessageSetActivity target;

    private View rlIngnoreAllView;
    private View rlMessageClearView;
    
    @UiThread
    public MessageSetActivity_ViewBinding(MessageSetActivity target, View source)
    {
        this.target = target;
        
        target.tbTop = Utils.findRequiredViewAsType(source, R.id.tb_message_top, "field 'tbTop'", SwitchButton.class);
        target.tbNoDisturb = Utils.findRequiredViewAsType(source, R.id.tb_message_nodisturb, "field 'tbNoDisturb'", SwitchButton.class);
        target.tvMessageClear = Utils.findRequiredViewAsType(source, R.id.tv_message_clear, "field 'tvMessageClear'", TextView.class);
        View view;
        // rl_ingnore_all serves twice: it is stored as a RelativeLayout field and it also gets a
        // click listener, so it is looked up once and then cast with castView.
        view = Utils.findRequiredView(source, R.id.rl_ingnore_all, "field 'rlIngnoreAll' and method 'onClick'");
        target.rlIngnoreAll = Utils.castView(view, R.id.rl_ingnore_all, "field 'rlIngnoreAll'", RelativeLayout.class);
        rlIngnoreAllView = view;
        // DebouncingOnClickListener ignores clicks that arrive in quick succession after one is
        // accepted, so a double tap does not fire onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onClick(p0);
            }
        });
        // rl_message_clear has no field on the activity; only its listener is bound.
        view = Utils.findRequiredView(source, R.id.rl_message_clear, "method 'onClick'");
        rlMessageClearView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onClick(p0);
            }
        });
    }
    
    @Override
    @CallSuper
    public void unbind()
    {
        MessageSetActivity target = this.target;
        if(target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        
        target.tbTop = null;
        target.tbNoDisturb = null;
        target.tvMessageClear = null;
        target.rlIngnoreAll = null;
        
        // Listeners are removed before the references are dropped, so the rows no longer call back
        // into the cleared activity.
        rlIngnoreAllView.setOnClickListener(null);
        rlIngnoreAllView = null;
        rlMessageClearView.setOnClickListener(null);
        rlMessageClearView = null;
    }
}
