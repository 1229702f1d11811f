/*
 * Builds the contact tab screen: a navigation bar with a search button and an optional offline
 * button, a row of tab labels above a ViewPager, and a slide indicator under the labels.
 * setupViews runs from onActivityCreated after the layout is set. It reads plugin settings to
 * choose three, four or five pages, fills fragments in tab order and tags each label with its page
 * index. A label click moves the pager through onClick, and the pager then calls onPageSelected.
 * moveSlideTo animates the indicator and recolors the labels, so label colors follow only the
 * pager's selection.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.app.adapter.ContactPagerAdapter;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.device.DeviceUtil;
import com.quaralia.ui.baseactivity.BaseFragment;
import com.quaralia.ui.baseactivity.FrmFragmentActivity;
import com.quaralia.workplatform.wssb.ykb.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainContactFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    @BindView(R.id.view_slide)
    View viewSlide;
    @BindView(R.id.ll_slide)
    LinearLayout llSlide;
    @BindView(R.id.tv_org)
    TextView tvOrg;
    @BindView(R.id.tv_myou)
    TextView tvMyOU;
    @BindView(R.id.tv_recent)
    TextView tvRecent;
    @BindView(R.id.tv_group)
    TextView tvGroup;
    @BindView(R.id.ll_group)
    LinearLayout llGroup;
    @BindView(R.id.tv_device)
    TextView tvDevice;
    @BindView(R.id.ll_device)
    LinearLayout llDevice;

    @BindView(R.id.contact_vp)
    ViewPager pagerContainer;

    /**
     * Pages in tab order: ContactFragment pages built with 0, 1 and 2, then a ChatGroupFragment
     * and a ChatDeviceFragment when the plugins allow them; each page's index matches the tag set
     * on its label.
     */
    public List<Fragment> fragments;
    public ContactPagerAdapter pagerAdapter;
    /**
     * Width in pixels of one tab, the distance moveSlideTo shifts the indicator for each page.
     */
    public int slideWidth;

    public MainContactFragment() {
        // Created here so setupViews can clear and refill the same list each time the view is set
        // up.
        fragments = new ArrayList<>();
    }

    public static MainContactFragment newInstance() {
        MainContactFragment fragment = new MainContactFragment();
        // Arguments are an empty Bundle; the set of pages comes from configuration in setupViews,
        // not from arguments.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fragment lifecycle runs onDestroyView before onDestroy, so EventBus is already
        // unregistered and onReceiveMsg can no longer reach pageControl once it is cleared here.
        if (pagerAdapter != null)
            pagerAdapter = null;
        if (pageControl != null)
            pageControl = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.wpl_main_contact_fragment);
        // Paired with the unregister in onDestroyView, so each new view registers once and drops
        // the registration when the view goes.
        EventBus.getDefault().register(this);
        // setupViews reads the bound label, row and pager fields, so it must follow setLayout.
        setupViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent event) {
        // Only code 4097 is handled, and only when the data map's "fragment" entry is this very
        // instance, compared by reference; then pageControl is just flagged for refresh and every
        // other event is ignored.
        if (4097 == event.code) {
            Map<String, Object> data = event.data;
            if (data != null) {
                if (data.get("fragment") == this) {
                    pageControl.setNeedRefresh(true);
                }
            }
        }
    }

    @Override
    public void onNbRight(View v, int position) {
        super.onNbRight(v, position);
        // Position is the index of the right-hand navigation button: 0 is the search button and 1
        // the offline button set up in setupViews; other indexes do nothing.
        if (position == 0) {
            SearchActivity.go(getActivity(), false, 0);
        } else if (position == 1) {
            FrmFragmentActivity.go(pageControl.getContext(), OfflineContactFragment.class);
        }
    }

    public void setupViews() {
        // The back button is hidden and right button 0 is always shown, while button 1 depends on
        // the offline setting below.
        getNbViewHolder().nbBack.setVisibility(View.GONE);
        getNbViewHolder().nbRightIvs[0].setImageResource(R.mipmap.img_search_nav_btn);
        getNbViewHolder().nbRightIvs[1].setImageResource(R.mipmap.img_offline_nav_btn);
        getNbViewHolder().nbRightIvs[0].setVisibility(View.VISIBLE);
        //控制是否有离线功能
        if (!TextUtils.equals(pageControl.getAppContext().getString(R.string.contact_offline), "1")) {
            // The offline button stays only when the contact_offline string is exactly "1"; any
            // other value hides it.
            getNbViewHolder().nbRightIvs[1].setVisibility(View.GONE);
        } else {
            getNbViewHolder().nbRightIvs[1].setVisibility(View.VISIBLE);
        }

        setTitle(getString(R.string.tab_contact));

        // Clearing first keeps the list from growing when setupViews runs again for a new view.
        fragments.clear();
        fragments.add(ContactFragment.newInstance(0));
        fragments.add(ContactFragment.newInstance(1));
        fragments.add(ContactFragment.newInstance(2));
        int tabCount = 3;

        // The checks run in order: qim or ccim gives five pages (group and device), otherwise
        // fastmsg gives four (group only), otherwise three. For example, with only fastmsg enabled
        // the list holds four fragments, the device row is hidden and tabCount is 4.
        if (AppConfig.getInstance().isPluginEnabled("qim") || AppConfig.getInstance().isPluginEnabled("ccim")) {
            tabCount = 5;
            llDevice.setVisibility(View.VISIBLE);
            llGroup.setVisibility(View.VISIBLE);
            fragments.add(ChatGroupFragment.newInstance());
            fragments.add(ChatDeviceFragment.newInstance());
        } else if (AppConfig.getInstance().isPluginEnabled("fastmsg")) {
            tabCount = 4;
            llDevice.setVisibility(View.GONE);
            llGroup.setVisibility(View.VISIBLE);
            fragments.add(ChatGroupFragment.newInstance());
        } else {
            llDevice.setVisibility(View.GONE);
            llGroup.setVisibility(View.GONE);
        }

        llSlide.setWeightSum(tabCount);
        // Integer division drops any remainder: a 1080-pixel screen gives 360 per tab with three
        // tabs and 216 with five, while 1000 pixels with three tabs gives 333.
        slideWidth = DeviceUtil.getScreenWidth(getContext()) / tabCount;

        // Tags are page indexes that onClick reads back; labels in hidden rows keep their tags but
        // receive no clicks while their row is gone.
        tvOrg.setTag(0);
        tvMyOU.setTag(1);
        tvRecent.setTag(2);
        tvGroup.setTag(3);
        tvDevice.setTag(4);

        tvOrg.setOnClickListener(this);
        tvMyOU.setOnClickListener(this);
        tvRecent.setOnClickListener(this);
        tvGroup.setOnClickListener(this);
        tvDevice.setOnClickListener(this);

        pagerContainer.addOnPageChangeListener(this);
        // A limit of size minus one keeps every page alive off screen (for example 4 for five
        // pages), so switching tabs does not rebuild them.
        pagerContainer.setOffscreenPageLimit(fragments.size() - 1);
        // The pages are handed to the host activity's support FragmentManager.
        pagerAdapter = new ContactPagerAdapter(getActivity().getSupportFragmentManager(), fragments);
        pagerContainer.setAdapter(pagerAdapter);
        // Starts on the first tab with no scroll animation.
        pagerContainer.setCurrentItem(0, false);
    }

    @Override
    public void onClick(View v) {
        // Views without an Integer tag are ignored; the jump is immediate, and onPageSelected then
        // moves the indicator.
        if (v.getTag() != null && v.getTag() instanceof Integer) {
            pagerContainer.setCurrentItem((int) v.getTag(), false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page changes from swipes and from label clicks both arrive here, so the indicator and
        // colors follow the pager.
        moveSlideTo(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Moves the indicator to slideWidth times position over 200 ms (page 2 with 360-pixel tabs
     * lands at 720 pixels), then paints every label grey and the selected one blue.
     */
    public void moveSlideTo(int position) {
        ViewPropertyAnimator.animate(viewSlide).setDuration(200).translationX((float) (slideWidth * position))
                .setListener(new Animator.AnimatorListener() {
                    // Labels are disabled while the indicator moves, so a click cannot start
                    // another move mid-animation; end and cancel both re-enable them, so an
                    // interrupted animation does not leave the tabs unresponsive.
                    @Override
                    public void onAnimationStart(Animator animator) {
                        tvOrg.setEnabled(false);
                        tvMyOU.setEnabled(false);
                        tvRecent.setEnabled(false);
                        tvGroup.setEnabled(false);
                        tvDevice.setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        tvOrg.setEnabled(true);
                        tvMyOU.setEnabled(true);
                        tvRecent.setEnabled(true);
                        tvGroup.setEnabled(true);
                        tvDevice.setEnabled(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        tvOrg.setEnabled(true);
                        tvMyOU.setEnabled(true);
                        tvRecent.setEnabled(true);
                        tvGroup.setEnabled(true);
                        tvDevice.setEnabled(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

        int defColor = getResources().getColor(R.color.text_grey);
        int hilColor = getResources().getColor(R.color.text_blue);

        // All labels are reset first so that only one stays highlighted; a position outside 0 to 4
        // leaves them all grey.
        tvOrg.setTextColor(defColor);
        tvMyOU.setTextColor(defColor);
        tvRecent.setTextColor(defColor);
        tvGroup.setTextColor(defColor);
        tvDevice.setTextColor(defColor);

        switch (position) {
            case 0:
                tvOrg.setTextColor(hilColor);
                break;
            case 1:
                tvMyOU.setTextColor(hilColor);
                break;
            case 2:
                tvRecent.setTextColor(hilColor);
                break;
            case 3:
                tvGroup.setTextColor(hilColor);
                break;
            case 4:
                tvDevice.setTextColor(hilColor);
                break;
        }
    }
}
