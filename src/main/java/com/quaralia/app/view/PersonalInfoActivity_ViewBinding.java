/*
 * Binds PersonalInfoActivity's avatar, five text views and row container by id, and attaches the
 * rl_quit and rl_head rows to logout and changeHeadPhoto. The click rows have no fields on the
 * activity; their views are kept here only so that unbind can remove the listeners.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.workplatform.wssb.ykb.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class PersonalInfoActivity_ViewBinding implements Unbinder
{
    private PersonalInfoActivity target;

    private View rlQuitView;
    private View rlHeadView;
    
    @UiThread
    public PersonalInfoActivity_ViewBinding(PersonalInfoActivity target, View source)
    {
        this.target = target;
        
        // A missing id or a view of the wrong class makes the lookup throw, naming the field in
        // the message, so the layout must contain every id below.
        target.iv_head = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'iv_head'", RoundedImageView.class);
        target.tv_head = Utils.findRequiredViewAsType(source, R.id.tv_head, "field 'tv_head'", TextView.class);
        target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
        target.tv_dept = Utils.findRequiredViewAsType(source, R.id.tv_dept, "field 'tv_dept'", TextView.class);
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        target.tv_sex = Utils.findRequiredViewAsType(source, R.id.tv_sex, "field 'tv_sex'", TextView.class);
        target.llParent = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'llParent'", LinearLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.rl_quit, "method 'logout'");
        rlQuitView = view;
        // The debouncing listener ignores clicks that follow an accepted one too quickly, so a
        // double tap on a row calls its method only once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.logout();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_head, "method 'changeHeadPhoto'");
        rlHeadView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.changeHeadPhoto();
            }
        });
    }
    
    @Override
    @CallSuper
    public void unbind()
    {
        PersonalInfoActivity target = this.target;
        if(target == null)
        {
            // Unbinding twice is an error, because the first call nulls target.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        
        target.iv_head = null;
        target.tv_head = null;
        target.tv_name = null;
        target.tv_dept = null;
        target.tv_title = null;
        target.tv_sex = null;
        target.llParent = null;
        
        // Removing the listeners ensures that a later tap on either row does not reach the
        // released activity.
        rlQuitView.setOnClickListener(null);
        rlQuitView = null;
        rlHeadView.setOnClickListener(null);
        rlHeadView = null;
    }
}
