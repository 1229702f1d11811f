/*
 * Binds NotificationSettingActivity's three switches, two containers and recycler view by id, and
 * clears them on unbind. Only field lookups happen here; the activity attaches the switch
 * listeners itself in initView.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.workplatform.wssb.ykb.R;

public class NotificationSettingActivity_ViewBinding implements Unbinder
{
    private NotificationSettingActivity target;
    
    @UiThread
    public NotificationSettingActivity_ViewBinding(NotificationSettingActivity target, View source)
    {
        this.target = target;
        
        // Each lookup throws if the id is missing or the view is not of the requested class, with
        // the quoted field name in the message.
        target.tbOpen = Utils.findRequiredViewAsType(source, R.id.tb_notification, "field 'tbOpen'", SwitchButton.class);
        target.tbVoice = Utils.findRequiredViewAsType(source, R.id.tb_voice, "field 'tbVoice'", SwitchButton.class);
        target.tbVibrate = Utils.findRequiredViewAsType(source, R.id.tb_vibrate, "field 'tbVibrate'", SwitchButton.class);
        // llSet is bound as a plain View, so findRequiredView is used without a type cast.
        target.llSet = Utils.findRequiredView(source, R.id.ll_set, "field 'llSet'");
        target.llMsgType = Utils.findRequiredViewAsType(source, R.id.ll_msg_type, "field 'llMsgType'", LinearLayout.class);
        target.rvMsgType = Utils.findRequiredViewAsType(source, R.id.rv_msg_type, "field 'rvMsgType'", RecyclerView.class);
    }
    
    @Override
    @CallSuper
    public void unbind()
    {
        NotificationSettingActivity target = this.target;
        if(target == null)
        {
            // A second unbind finds target already null and throws.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        
        target.tbOpen = null;
        target.tbVoice = null;
        target.tbVibrate = null;
        target.llSet = null;
        target.llMsgType = null;
        target.rvMsgType = null;
    }
}
