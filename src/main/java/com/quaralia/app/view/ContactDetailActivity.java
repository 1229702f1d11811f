/*
 * Person detail screen that hands its data work to ContactDetailPresenter. onCreate lays out the
 * page, applies the watermark and status bar spacing, then creates and starts the presenter with
 * pageControl and this activity. The presenter calls back through ReloadView: init adds the footer
 * into the menu container, and reload binds the name, avatar and info rows. The system back key
 * goes to onNbBack, which hands over to the presenter; the back icon goes through the page
 * control's navigation listener.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.contract.HeaderView;
import com.quaralia.app.contract.ReloadView;
import com.quaralia.app.presenter.ContactDetailPresenter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.FrmFrameLayout;
import com.quaralia.ui.widget.WatermarkDrawable;
import com.quaralia.workplatform.wssb.ykb.R;

/**
 * 人员详细信息
 */
public class ContactDetailActivity extends FrmBaseActivity implements ReloadView {

    @BindView(R.id.ll_head)
    LinearLayout llHead;
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_head)
    TextView tvHead;
    @BindView(R.id.tv_name)
    DrawableText tvName;
    @BindView(R.id.ll_infocontainer)
    LinearLayout llInfocontainer;
    @BindView(R.id.ll_menucontainer)
    LinearLayout llMenucontainer;
    @BindView(R.id.infoWater)
    FrmFrameLayout infoWater;
    @BindView(R.id.contact_nbRoot)
    RelativeLayout nbRoot;
    /**
     * Typed as HeaderView; both header binding and footer setup go through it.
     */
    private HeaderView presenter;

    public static void go(Context context, String userguid) {
        go(context, userguid, null);
    }

    public static void go(Context context, String userguid, String sequenceId) {
        go(context, userguid, sequenceId, 0);
    }

    /**
     * The shorter overloads pass a null sequence id and isOffline 0; pageStyle is always -1.
     */
    public static void go(Context context, String userguid, String sequenceId, int isOffline) {
        Intent intent = new Intent(context, ContactDetailActivity.class);
        intent.putExtra("userguid", userguid);
        intent.putExtra("sequenceid", sequenceId);
        intent.putExtra("isOffline", isOffline);
        intent.putExtra("pageStyle", -1);
        context.startActivity(intent);
    }

    @Override
    public void init() {
        presenter.addFooter(llMenucontainer);
    }

    @OnClick(R.id.iv_back)
    public void clickBack() {
        pageControl.getNavigationListener().onNbBack();
    }

    @Override
    public void reload() {
        presenter.bindHeader(tvName, ivHead, tvHead, llInfocontainer);
    }

    public void initView() {
        WatermarkDrawable watermarkDrawable = new WatermarkDrawable(getContext(), "");
        infoWater.setBackground(watermarkDrawable);
        applyStatusBarPadding();
    }

    private void applyStatusBarPadding() {
        // Applies only in immersive mode: the toolbar root gains top padding and the head block
        // grows by the status bar height, so a 200 px head with a 60 px bar becomes 260 px. Run it
        // once only, because each call adds the height again.
        if (pageControl.isImmersive()) {
            nbRoot.setPadding(nbRoot.getPaddingLeft(), nbRoot.getPaddingTop() + pageControl.getStatusBarHeight(), nbRoot.getPaddingRight(), nbRoot.getPaddingBottom());
            pageControl.setFitsStatusBar(false);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llHead.getLayoutParams();
            layoutParams.height = layoutParams.height + pageControl.getStatusBarHeight();
            llHead.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onBackPressed() {
        onNbBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_contact_detail_activity);
        setTitle(getString(R.string.contact_title));
        initView();
        // Created after initView, so the views are already bound and padded when start runs.
        presenter = new ContactDetailPresenter(pageControl, this);
        presenter.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the base class teardown has finished.
        presenter.init();
    }

    @Override
    public void onNbBack() {
        presenter.isExpanded();
    }
}
