/*
 * Shows messages of one category on two pages, unread and all, switched by two tab labels and a
 * sliding indicator. go passes the category id and name as extras; onCreate reads them before
 * initView builds the two MessageHistoryFragment pages, so both pages receive them. Tab clicks set
 * the pager page from the index stored in each label's tag, and onPageSelected moves the indicator
 * and recolours the labels, so swipes and clicks end in the same state. The first right-hand nav
 * button opens message settings for the category.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.app.adapter.ContactPagerAdapter;
import com.quaralia.core.device.DeviceUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.wssb.ykb.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * 未读和全部消息记录
 */

public class MessageHistoryActivity extends FrmBaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    @BindView(R.id.ll_slide)
    LinearLayout llSlide;

    @BindView(R.id.view_slide)
    View viewSlide;

    @BindView(R.id.msg_vp)
    ViewPager pagerContainer;

    @BindView(R.id.tv_unread_msg)
    TextView tvUnreadMsg;

    @BindView(R.id.tv_all_message)
    TextView tvAllMessage;

    /**
     * Read from the typeid extra in onCreate; null if the extra is absent.
     */
    String typeId;

    String typeName;

    private ContactPagerAdapter pagerAdapter;

    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Half the screen width, the distance the indicator moves per tab.
     */
    private int tabWidth;

    /**
     * @param typeId   消息分类Id
     * @param typeName 消息分类名称
     */
    public static void go(Context context, String typeId, String typeName) {
        Intent intent = new Intent(context, MessageHistoryActivity.class);
        intent.putExtra("typeid", typeId);
        intent.putExtra("typename", typeName);
        context.startActivity(intent);
    }

    /**
     * 加载标签布局Layout。
     */
    public  void initView() {
        // The first right-hand nav image shows the settings icon; position 0 in onNbRight opens
        // settings.
        pageControl.getNavigationBar().getViewHolder().nbRightIvs[0].setImageResource(R.mipmap.img_setting_nav_btn);
        pageControl.getNavigationBar().getViewHolder().nbRightIvs[0].setVisibility(View.VISIBLE);
        setTitle(typeName);
        // Page 0 is built with argument 1 and page 1 with argument 0; page order matches the label
        // tags set below.
        fragments.add(MessageHistoryFragment.newInstance(1, typeName, typeId));
        fragments.add(MessageHistoryFragment.newInstance(0, typeName, typeId));
        llSlide.setWeightSum(2f);
        // e.g. a 1080 px wide screen gives 540 px per tab; integer division drops an odd pixel.
        tabWidth = DeviceUtil.getScreenWidth(getContext()) / 2;
        // Tags hold the page index each label selects in onClick.
        tvUnreadMsg.setTag(0);
        tvAllMessage.setTag(1);
        tvUnreadMsg.setOnClickListener(this);
        tvAllMessage.setOnClickListener(this);
        pagerContainer.addOnPageChangeListener(this);
        // With two pages the limit is 1, so the other page stays alive and switching does not
        // rebuild it.
        pagerContainer.setOffscreenPageLimit(fragments.size() - 1);
        pagerAdapter = new ContactPagerAdapter(getSupportFragmentManager(), fragments);
        pagerContainer.setAdapter(pagerAdapter);
        pagerContainer.setCurrentItem(0, false);

    }

    public void moveSlideTo(int index) {
        // Slides the indicator to index times tabWidth over 200 ms, e.g. index 1 with 540 px tabs
        // ends at 540 px. Both labels are disabled while it moves and re-enabled on end or cancel,
        // so taps during the slide are ignored.
        ViewPropertyAnimator.animate(viewSlide).setDuration(200).translationX(index * tabWidth).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                tvUnreadMsg.setEnabled(false);
                tvAllMessage.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                tvUnreadMsg.setEnabled(true);
                tvAllMessage.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                tvUnreadMsg.setEnabled(true);
                tvAllMessage.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        // Both labels go grey, then the selected one turns blue; an index other than 0 or 1 leaves
        // both grey.
        int defaultColor = getResources().getColor(R.color.text_grey);
        int selectColor = getResources().getColor(R.color.text_blue);
        tvUnreadMsg.setTextColor(defaultColor);
        tvAllMessage.setTextColor(defaultColor);

        switch (index) {
            case 0:
                tvUnreadMsg.setTextColor(selectColor);
                break;
            case 1:
                tvAllMessage.setTextColor(selectColor);
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Only views with an Integer tag, the two labels, switch pages; the switch is not
        // animated, and onPageSelected then moves the indicator.
        if (v.getTag() instanceof Integer) {
            int index = (int) v.getTag();
            pagerContainer.setCurrentItem(index, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_messagehistory2_activity);
        typeName = getIntent().getStringExtra("typename");
        typeId = getIntent().getStringExtra("typeid");
        initView();
    }

    @Override
    public void onNbRight(View v, int position) {
        super.onNbRight(v, position);
        switch (position) {
            case 0:
                // Opens the settings page for this category with argument 1.
                MessageSetActivity.go(this, typeId, 1);
                break;

            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swipes and tab clicks both end here, keeping indicator and label colours in step with
        // the page.
        moveSlideTo(position);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
