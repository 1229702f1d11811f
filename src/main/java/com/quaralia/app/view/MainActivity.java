/*
 * Hosts the main screen: four fixed tabs, each a fragment in a pager that cannot be swiped, with a
 * bottom tab bar kept in step with the pager in both directions. onCreate builds the page list,
 * clamps the default index read from resources and hands both to the MainPagePresenter; showPages
 * sets up the pager and, when there is more than one page, the tab bar. Every page change is
 * broadcast on EventBus with the shown fragment, and fragments push badge values back through
 * attachFragment. Back and Home key presses send the user to the launcher instead of closing the
 * activity.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.quaralia.app.adapter.MainPagerAdapter;
import com.quaralia.app.widget.tabbar.MainTabBar;
import com.quaralia.app.bean.MainPageBean;
import com.quaralia.app.contract.FragmentHost;
import com.quaralia.app.contract.MainPageListView;
import com.quaralia.app.presenter.MainPagePresenter;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.ConfigUtil;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;
import com.quaralia.ui.widget.viewpager.EpointViewPager;
import com.quaralia.workplatform.wssb.ykb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends FrmBaseActivity implements FragmentHost {

    @BindView(R.id.ll_bottom)
    LinearLayout llTabParent;

    @BindView(R.id.vp)
    EpointViewPager pagerContainer;

    /**
     * Created in onCreate; onPageSelected reads pages through it and onDestroy checks it for null.
     */
    private MainPageListView presenter;

    /**
     * Stays null unless showPages receives more than one page, so every use is null-checked.
     */
    private MainTabBar tabBar;

    private MainPagerAdapter pagerAdapter;

    public static void go(Context context, boolean fromLogin) {
        Intent intent = new Intent(context, MainActivity.class);
        // Stored as an int, 1 or 0, not as a boolean.
        intent.putExtra("fromLogin", fromLogin ? 1 : 0);
        context.startActivity(intent);
    }

    private List<MainPageBean> createPageBeans() {
        List<MainPageBean> pageBeans = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            MainPageBean pageBean = null;
            // Looks up a fragment under the tag format the support FragmentPagerAdapter uses, so a
            // fragment the manager restored after recreation is reused and a new one is made only
            // when none is found.
            Fragment f = getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerContainer.getId() + ":" + i);
            // Each index from 0 to 3 has a case that creates the bean, so the assignment after the
            // switch never sees null.
            switch (i) {
                case 0:
                    pageBean = new MainPageBean();
                    pageBean.title = getString(R.string.tab_message);
                    pageBean.selectedImageId = R.mipmap.img_message_clicked_tab_btn;
                    pageBean.unselectedImageId = R.mipmap.img_message_tab_btn;
                    if (f == null) {
                        f = MainMessageFragment.newInstance();
                    }
                    break;
                case 1:
                    pageBean = new MainPageBean();
                    pageBean.title = getString(R.string.tab_module);
                    pageBean.selectedImageId = R.mipmap.img_apply_clicked_tab_btn;
                    pageBean.unselectedImageId = R.mipmap.img_apply_tab_btn;
                    if (f == null) {
                        f = MainModuleFragment.newInstance();
                    }
                    break;
                case 2:
                    pageBean = new MainPageBean();
                    pageBean.title = getString(R.string.tab_contact);
                    pageBean.selectedImageId = R.mipmap.img_address_clicked_tab_btn;
                    pageBean.unselectedImageId = R.mipmap.img_address_tab_btn;
                    if (f == null) {
                        f = MainContactFragment.newInstance();
                    }
                    break;
                case 3:
                    pageBean = new MainPageBean();
                    pageBean.title = getString(R.string.tab_personal);
                    pageBean.selectedImageId = R.mipmap.img_mine_clicked_tab_btn;
                    pageBean.unselectedImageId = R.mipmap.img_mine_tab_btn;
                    if (f == null) {
                        f = MainSettingFragment.newInstance();
                    }
                    break;
            }
            pageBean.fragment = f;
            pageBeans.add(pageBean);
        }
        return pageBeans;
    }

    private void setupPager(List<MainPageBean> pageBeans, int defStartPage) {
        // Out-of-range indexes fall back to the first page: with four pages, -1 or 4 both become
        // 0.
        if (defStartPage < 0 || defStartPage > pageBeans.size() - 1) {
            defStartPage = 0;
        }
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), pageBeans);
        pagerContainer.setAdapter(pagerAdapter);
        // Passing false jumps without the scroll animation.
        pagerContainer.setCurrentItem(defStartPage, false);
    }

    private void setupTabBar(List<MainPageBean> pageBeans, int defStartPage) {
        llTabParent.setVisibility(View.VISIBLE);
        tabBar = new MainTabBar(getContext());
        tabBar.setSelectedColor(getResources().getColor(R.color.nbbar_bg_blue));
        // A tab tap moves the pager without animation; onPageSelected then reselects that tab,
        // which keeps both in step.
        tabBar.bind(llTabParent, pageBeans, new MainTabBar.TabSelectListener() {
            @Override
            public void onTabSelected(int position) {
                pagerContainer.setCurrentItem(position, false);
            }
        });
        tabBar.selectTab(defStartPage);
    }

    /**
     * Shows a prompt asking the user to change the initial password; the positive button opens
     * ChangePwdActivity.
     */
    @Override
    public void init() {
        AlertDialogHelper.showConfirmDialog(
                pageControl.getContext(),
                pageControl.getContext().getString(R.string.prompt),
                pageControl.getContext().getString(R.string.user_modify_init_pwd),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ChangePwdActivity.go(pageControl.getContext());
                    }
                },
                null);
    }

    public void initView() {
        pageControl.getNavigationBar().hide();
        // Swiping is off, so pages change only through the tab bar or setCurrentItem calls.
        pagerContainer.setCanSlide(false);
        pagerContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                if (tabBar != null) {
                    tabBar.selectTab(position);
                }

                MainPageBean page = presenter.getPage(position);

                // Posts a MessageEvent with code 4097 whose data map holds the newly shown
                // fragment under key "fragment", letting subscribers tell which page became
                // visible.
                MessageEvent messageEvent = new MessageEvent(4097);
                Map<String, Object> params = new HashMap<>();
                params.put("fragment", page.fragment);
                messageEvent.data = params;
                EventBus.getDefault().post(messageEvent);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void attachFragment(Fragment fragment, Object params) {
        if (tabBar != null) {
            // Maps the reporting fragment to its tab index in the adapter and shows params as that
            // tab's badge; skipped when there is no tab bar.
            tabBar.setBadgeValue(pagerAdapter.indexOf(fragment), params);
        }
    }

    @Override
    protected boolean enableSlidClose() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageControl.setStatusBarVisible(false);
        setLayout(R.layout.wpl_main_activity);

        initView();

        presenter = new MainPagePresenter(pageControl, this);

        // Reads the start tab from the main_default_index string; for example "2" opens the
        // contact tab, while "7" is out of range and becomes 0.
        int defaultPageIndex = ConfigUtil.parseInt(getString(R.string.main_default_index), 0);
        if (defaultPageIndex < 0 || defaultPageIndex >= createPageBeans().size()) {
            defaultPageIndex = 0;
        }

        // Hands the pages and start index to the presenter; the view-side pager and tab setup
        // lives in showPages.
        presenter.showPages(createPageBeans(), defaultPageIndex);

        presenter.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.init();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back or Home on key-down opens the launcher as a new task and returns true, so Back
        // never finishes this activity and the app just moves to the background.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            //桌面
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a logged-in session calls hideRefresh on resume.
        if (AppConfig.getInstance().isLogin()) {
            presenter.hideRefresh();
        }
    }

    @Override
    public void showPages(List<MainPageBean> pageBeans, int defStartPage) {
        if (pageBeans != null && pageBeans.size() > 0) {
            // An offscreen limit of size minus one keeps every page alive; with four pages it is
            // 3, so switching tabs never destroys a fragment.
            pagerContainer.setOffscreenPageLimit(pageBeans.size() - 1);
            setupPager(pageBeans, defStartPage);
            // A single page gets no tab bar, leaving tabBar null.
            if (pageBeans.size() > 1) {
                setupTabBar(pageBeans, defStartPage);
            }
        }
    }
}
