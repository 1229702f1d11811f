/*
 * Shows a swipeable guide whose pages come from the pages array. A tap on the last page either
 * closes the guide for a logged-in user or opens the login screen. The adapter is set only when
 * pages is non-empty, so with no pages the pager stays empty.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;

import com.quaralia.app.adapter.GuidePagerAdapter;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.device.DeviceUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.wssb.ykb.R;

public class IntroActivity extends FrmBaseActivity implements GuidePagerAdapter.GuidePageListener {
    private String[] pages;
    @BindView(R.id.vp)
    ViewPager vp;

    public static void go(Context context) {
        Intent intent = new Intent(context, IntroActivity.class);
        context.startActivity(intent);
    }

    public void initView() {
        DeviceUtil.setFullScreen(this, false);
        pageControl.getNavigationBar().hide();
        bindPagerAdapter();
    }

    public void bindPagerAdapter() {
        if (this.pages != null && this.pages.length > 0) {
            GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(pageControl.getContext(), this.pages);
            pagerAdapter.setGuidePageListener(this);
            this.vp.setAdapter(pagerAdapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wpl_intro_activity);
        initView();
    }

    @Override
    protected boolean enableSlidClose() {
        return false;
    }

    @Override
    public void onGuidePageClick(View v, int position) {
        // Clicks come only from the adapter, which exists only when pages is non-empty, so pages
        // is non-null here. For a user who is not logged in, the guide stays open beneath the
        // login screen.
        if (position == this.pages.length - 1) {
            if (AppConfig.getInstance().isLogin()) {
                finish();
            } else {
                LoginActivity.go(getContext(), true);
            }
        }
    }
}
