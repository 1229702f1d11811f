/*
 * Binds MainModuleFragment's view fields to views found under a source view and routes clicks on
 * iv_edit_card to goEditCardActivity. The constructor does all lookups at once; unbind reverses
 * them, using the kept click view to remove its listener.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.ui.widget.ObservableScrollView;
import com.quaralia.workplatform.wssb.ykb.R;

public class MainModuleFragment_ViewBinding implements Unbinder {
    private MainModuleFragment target;

    private View viewEditCard;
    @UiThread
            public MainModuleFragment_ViewBinding ( final MainModuleFragment target, View source ) {
         this .target = target;

        View view;
        target.llSloganParent = Utils.findRequiredViewAsType(source, R.id.ll_slogan, "field 'llSloganParent'", LinearLayout.class);
        target.llNbbarParent = Utils.findRequiredViewAsType(source, R.id.ll_nbbar, "field 'llNbbarParent'", LinearLayout.class);
        target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
        target.tvWeek = Utils.findRequiredViewAsType(source, R.id.tv_week, "field 'tvWeek'", TextView.class);
        target.ivBg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'ivBg'", ImageView.class);
        target.llContainer = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'llContainer'", LinearLayout.class);
        target.sv = Utils.findRequiredViewAsType(source, R.id.sv, "field 'sv'", ObservableScrollView.class);
        target.flag = Utils.findRequiredView(source, R.id.view_flag, "field 'flag'");
        target.llEditCard = Utils.findRequiredViewAsType(source, R.id.ll_edit_card, "field 'llEditCard'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_edit_card, "method 'goEditCardActivity'");
        viewEditCard = view;
        // DebouncingOnClickListener drops clicks that come in quick succession, so a double tap
        // opens the editor once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick ( View p0 ) {
                target.goEditCardActivity();
            }
        });
    }

    @Override
    @CallSuper

    public void unbind () {
        MainModuleFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llSloganParent = null;
        target.llNbbarParent = null;
        target.tvDate = null;
        target.tvWeek = null;
        target.ivBg = null;
        target.llContainer = null;
        target.sv = null;
        target.flag = null;
        target.llEditCard = null;

        viewEditCard.setOnClickListener(null);
        viewEditCard = null;
    }
}
