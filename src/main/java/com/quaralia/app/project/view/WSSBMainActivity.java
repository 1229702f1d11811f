/*
 * Hosts the app's bottom-tab main screen, where each tab is an H5 page fragment in a pager that
 * cannot be swiped. onCreate builds the tab list from ModuleRepository menus, or from three
 * built-in tabs when there are none, and hands it to MainPagePresenter. showPages then installs
 * the pager adapter and, for more than one tab, a MainTabBar. Tab taps go through selectTab, which
 * opens a login-only tab only when the native or the H5 login flag is "1" and otherwise starts a
 * login screen. The shown index lives in currentTabIndex and is written to
 * ejs_WSSB_Current_Tab_Index on each change. Activity and permission results for the visible tab's
 * web page are passed to its EJSWebController.
 */
package com.quaralia.app.project.view;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.quaralia.app.adapter.MainPagerAdapter;
import com.quaralia.app.data.CacheHelper;
import com.quaralia.app.data.ModuleRepository;
import com.quaralia.app.bean.MainPageBean;
import com.quaralia.app.bean.MenuBean;
import com.quaralia.app.bean.ModuleBean;
import com.quaralia.app.bean.ParamBean;
import com.quaralia.app.login.ui.SecretDialog;
import com.quaralia.app.contract.FragmentHost;
import com.quaralia.app.contract.MainPageListView;
import com.quaralia.app.presenter.MainPagePresenter;
import com.quaralia.app.widget.tabbar.MainTabBar;
import com.quaralia.app.project.receiver.WSSBMainReceiver;
import com.quaralia.app.widget.modulecard.ModuleCardManager;
import com.quaralia.app.yulingz.YLLoginActivity;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.net.NetResponseListener;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.control.EJSWebController;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.ThemeBean;
import com.quaralia.ui.baseactivity.control.ThemeManager;
import com.quaralia.ui.widget.toast.ToastUtil;
import com.quaralia.ui.widget.viewpager.EpointViewPager;
import com.quaralia.workplatform.wssb.ykb.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WSSBMainActivity extends FrmBaseActivity implements FragmentHost, NetResponseListener {

    /**主页控制器*/
    private MainPageListView mainPresenter;

    /**
     * Bound by WSSBMainActivity_ViewBinding. initView turns swiping off, so pages change only
     * through setCurrentItem calls in selectTab and setupPagerAdapter.
     */
    @BindView(R.id.wssb_vp)
    EpointViewPager pagerContainer;

    /**
     * Replaced on each setupPagerAdapter call. attachFragment asks it for a fragment's position so
     * it can place a badge.
     */
    public MainPagerAdapter pagerAdapter;

    /**
     * Stays null when there is one tab or none, so every use checks for null first.
     */
    public MainTabBar bottomTabBar;

    @BindView(R.id.wssb_ll_bottom)
    LinearLayout llBottom;

    /**
     * buildPages may set this from an isDefault flag. onCreate resets it to 0 when that tab needs
     * a login that has not been made.
     */
    public int currentTabIndex = 0;

    /**
     * Tabs in bar order. Index i is pager position i and the tag suffix i that buildPages uses to
     * find fragments.
     */
    public List<MainPageBean> pages;

    /**双击退出*/
    private long lastBackPressTime = 0;

    /**
     * This activity is set as its listener before the remote modules are requested.
     */
    private ModuleCardManager moduleCardView;

    /** 模块列表 */
    private List<ModuleBean> modules;

    @Override
    protected boolean enableSlidClose() {
        return false;
    }

    private WSSBMainReceiver mainReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
        // setLayout must come before initView and initPages, because both read the bound pager and
        // the bottom layout.
        setLayout(R.layout.activity_wssbmain);
        CacheHelper.initialize();
        initView();
        // initView runs first and stores index 0. buildPages overwrites that stored value when a
        // menu carries isDefault "1".
        initPages();
        mainPresenter = new MainPagePresenter(pageControl, this);
        // The presenter gets the default index chosen by isDefault (0 when none is marked). A
        // default tab that needs a login falls back to 0 until a login is made, as selectTab checks.
        if ("1".equals(pages.get(currentTabIndex).isNeedLogin) && !AppConfig.getConfigValue("key_isLogin").equals("1")
                && !AppConfig.getConfigValue("ejs_key_isLogin").equals("1")) {
            // Example: the menus mark tab 2 as default, it needs a login, and neither flag is "1".
            // The index drops to 0 and the stored value is rewritten to match.
            currentTabIndex = 0;
            AppConfig.setConfigValue("ejs_WSSB_Current_Tab_Index", String.valueOf(currentTabIndex));
        }
        mainPresenter.showPages(pages,currentTabIndex);
        mainPresenter.start();
        // 隐私协议
        if (!AppConfig.getConfigValue("secretagree").equals("1")){
            // The privacy dialog appears on every start while secretagree is not "1".
            showSecretAgreement();
        }
    }

    public void initPages() {
        pages = new ArrayList<>();
        buildPages();
    }

    /**隐私协议*/
    public void showSecretAgreement(){
        SecretDialog secretDialog = new SecretDialog(this);
        secretDialog.show();
    }

    /** 设置主题 */
    private void applyTheme() {
        // Only a non-empty top bar colour other than "#ffffff" installs a theme. Null, empty or
        // white leaves ThemeManager untouched.
        List<ThemeBean> themeBeans = new ArrayList<>();
        ThemeBean themeBean = new ThemeBean();
        themeBean.themeId = "theme_default_blue";
        String topBGColor = AppConfig.getConfigValue("ejs_key_head_bg");
        if (topBGColor != null && !topBGColor.isEmpty() && !topBGColor.equals("#ffffff")){
            try {
                // Color.parseColor throws IllegalArgumentException for text it cannot read, such
                // as "#12345". The catch then returns without adding any theme.
                themeBean.topbarBackground = Color.parseColor(topBGColor);
            } catch (Exception e) {
                return;
            }
            // With a coloured bar, the back icon, button text and title all turn white. For
            // example, "#1E88E5" gives a blue bar with white text.
            themeBean.topbarBackImage = R.mipmap.frm_nav_back;
            themeBean.topbarButtonTextColor = R.color.white;
            themeBean.topbarTitleTextColor = R.color.white;
            themeBeans.add(themeBean);
            ThemeManager.getInstance().setThemes(themeBeans);
        }
    }

    public void initView() {
        moduleCardView = new ModuleCardManager();
        moduleCardView.setListener(this);
        moduleCardView.loadRemoteModules(this);
        mainReceiver = new WSSBMainReceiver();
        // The receiver listens for the "mainchangetab" broadcast and is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter("mainchangetab");
        registerReceiver(mainReceiver, intentFilter);
        AppConfig.setConfigValue("ejs_WSSB_Current_Tab_Index", String.valueOf(currentTabIndex));
        pageControl.getNavigationBar().hide();
        // With swiping off, a login-only tab cannot be reached by dragging past selectTab's check.
        pagerContainer.setCanSlide(false);
        pagerContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the bar's highlight in step with whichever page the pager selects.
                if(bottomTabBar != null) {
                    bottomTabBar.selectTab(position);
                }
                // On each switch the newly shown EjsPageFragment has onResume called directly so
                // it runs its resume work. Any exception it throws is ignored.
                Fragment fragment = pages.get(position).fragment;
                if(fragment != null && fragment instanceof EjsPageFragment) {
                    try {
                        ((EjsPageFragment) fragment).onResume();
                    }
                    catch (Exception e) {}
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // An exception from the base onDestroy is swallowed so the receiver is still unregistered
        // afterwards.
        try {
            super.onDestroy();
        } catch (Exception e) { }
        if (mainReceiver != null) {
            unregisterReceiver(mainReceiver);
        }
    }

    @Override
    public void init() {

    }


    @Override
    public void onDataChanged(Object response) {
        // selectTab reads this flag to choose between the module error toast and a login screen.
        // The reloaded modules are where selectTab looks for the login module.
        AppConfig.setConfigValue("ejs_key_modules_success", "1");
        modules = ModuleRepository.getModules("1");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
        }
        return false;
    }

    /**双击退出*/
    public void handleBackPress() {
        // Two back presses within 2000 ms close the screen. Example: a press at 10000 ms shows the
        // toast and stores 10000. A press at 11500 ms gives 1500, which is not over 2000, so
        // finish() runs. A press at 12500 ms would show the toast again instead.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtil.show(this, getResources().getString(R.string.app_exit));
            lastBackPressTime = System.currentTimeMillis();
        }
        else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mainPresenter.hideRefresh();
    }

    /**
     * Results and permission answers of requests a tab page started from this activity (page
     * router, device.requestPermissions) go to the current tab's web controller, as EJSWebLoader
     * hands them on; requests the tab fragments started reach them through super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EJSWebController control = currentWebControl();
        // Example: a plain request code 5 gives 5 >> 16 = 0 and is forwarded. A fragment-started
        // code such as 0x10005 gives 1 and is left to super.
        if ((requestCode >> 16) == 0 && control != null) {
            control.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EJSWebController control = currentWebControl();
        // Uses the same upper-16-bit rule as onActivityResult before forwarding.
        if ((requestCode >> 16) == 0 && control != null) {
            control.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private EJSWebController currentWebControl() {
        // Returns null when there are no pages or when the current pager item is not an
        // EjsPageFragment. Both callers then skip forwarding.
        if (pages == null || pages.isEmpty() || !(pages.get(pagerContainer.getCurrentItem()).fragment instanceof EjsPageFragment)) {
            return null;
        }
        return ((EjsPageFragment) pages.get(pagerContainer.getCurrentItem()).fragment).getEjsControl();
    }

    @Override
    public void attachFragment(Fragment fragment, Object badgeValue) {
        if(bottomTabBar != null) {
            // The badge goes to the tab at the adapter's position for this fragment. With no bar
            // (one tab or fewer) the call does nothing.
            bottomTabBar.setBadgeValue(pagerAdapter.indexOf(fragment), badgeValue);
        }
    }

    @Override
    public void showPages(List<MainPageBean> pages, int defaultTabIndex) {
        // A null or empty list leaves the pager without an adapter.
        if(pages == null || pages.size() <= 0) {
            return;
        }
        // Keeps every other tab alive offscreen. With 3 tabs the limit is 2, so switching never
        // drops a tab's web page.
        pagerContainer.setOffscreenPageLimit(pages.size() - 1);
        setupPagerAdapter(pages, defaultTabIndex);
        // 少于2个tab不显示TabBar
        if(pages.size() > 1) {
            setupBottomBar(pages, defaultTabIndex);
        }
    }

    /**
     * 构建底部TAB页面
     */
    private void buildPages(){
        // mFragment为空才重新new
        List<MenuBean> menuBeans = ModuleRepository.getMenus();
        // Each menu becomes one tab, in menu order. Its params set the icons, colours, login need
        // and default flag.
        if (menuBeans.size() > 0){
            for (int i = 0; i < menuBeans.size(); i++){
                MenuBean menuBean = menuBeans.get(i);
                MainPageBean pageBean = new MainPageBean();
                for (ParamBean spec : menuBean.params) {
                    if (spec.name.equals("icon")) {
                        // Icon values that lack "http" count as relative and get the
                        // ejs_h5-enter-url base prepended. For example, "img/tab.png" becomes the
                        // base followed by "img/tab.png".
                        if (!spec.value.contains("http")) {
                            pageBean.unselectedImageUrl = AppConfig.getConfigValue("ejs_h5-enter-url") + spec.value;
                        } else {
                            pageBean.unselectedImageUrl = spec.value;
                        }
                    } else if (spec.name.equals("icon-selected")) {
                        if (!spec.value.contains("http")) {
                            pageBean.selectedImageUrl = AppConfig.getConfigValue("ejs_h5-enter-url") + spec.value;
                        } else {
                            pageBean.selectedImageUrl = spec.value;
                        }
                    } else if (spec.name.equals("font-color")) {
                        pageBean.fontColor = spec.value;
                    } else if (spec.name.equals("font-select-color")) {
                        pageBean.fontSelectedColor = spec.value;
                    } else if (spec.name.equals("isNeedLogin")) {
                        pageBean.isNeedLogin = spec.value;
                    } else if (spec.name.equals("isDefault")) {
                        // When several menus are marked "1", the last one wins, because each match
                        // overwrites the index.
                        if (spec.value.equals("1")){
                            this.currentTabIndex = i;
                            AppConfig.setConfigValue("ejs_WSSB_Current_Tab_Index", String.valueOf(i));
                        }
                    }
                }
                EJSBean pageBean1 = new EJSBean(menuBean.loadBean.h5Enter);
                if (!menuBean.loadBean.h5Enter.startsWith("http://") && !menuBean.loadBean.h5Enter.startsWith("https://")) {
                    pageBean1.pageUrl = AppConfig.getConfigValue("ejs_h5-enter-url") + menuBean.loadBean.h5Enter;
                }
                // Looks for a fragment already registered under the tag the support
                // FragmentPagerAdapter gives position i. After the activity is recreated, the
                // restored fragment is reused instead of a second one being made.
                EjsPageFragment mFragment = (EjsPageFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerContainer.getId() + ":" + i);
                if (mFragment == null) {
                    mFragment = EjsPageFragment.create(pageBean1);
                }
                pageBean.title = menuBean.menuname;
                // isNeedLogin stays null when the menu has no such param, and selectTab treats
                // null as open.
                pageBean.fragment = mFragment;
                // 设置TAB信息
                pages.add(pageBean);
            }
        }
        else {
            // 加载不到模块数据时使用本地模块数据
            MainPageBean pageBean0 = new MainPageBean();
            // With no menus, three built-in tabs are used: home, the services list and a personal
            // tab. Each reuses a restored fragment by the same tag rule as above.
            pageBean0.isNeedLogin = "0";
            pageBean0.title = getResources().getString(R.string.main_default_main);
            pageBean0.fontColor = "#464646";
            pageBean0.fontSelectedColor = "#0385EF";
            pageBean0.selectedImageId = R.mipmap.img_home_tab_selected;
            pageBean0.unselectedImageId = R.mipmap.img_home_tab_normal;
            EjsPageFragment mFragment0 = (EjsPageFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerContainer.getId() + ":0");
            if (mFragment0 == null) {
                mFragment0 = EjsPageFragment.create(new EJSBean(AppConfig.getConfigValue("ejs_h5-enter-url") + "home/home_index.html"));
            }
            pageBean0.fragment = mFragment0;
            pages.add(pageBean0);

            MainPageBean pageBean1 = new MainPageBean();
            pageBean1.isNeedLogin = "0";
            pageBean1.title = getResources().getString(R.string.main_default_want_to_do);
            pageBean1.fontColor = "#464646";
            pageBean1.fontSelectedColor = "#0385EF";
            pageBean1.selectedImageId = R.mipmap.img_want_do_tab_selected;
            pageBean1.unselectedImageId = R.mipmap.img_want_do_tab_normal;
            EjsPageFragment mFragment1 = (EjsPageFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerContainer.getId() + ":1");
            if (mFragment1 == null) {
                mFragment1 = EjsPageFragment.create(new EJSBean(AppConfig.getConfigValue("ejs_h5-enter-url") + "mattercenter/matter_enjoyservice_main.html"));
            }
            pageBean1.fragment = mFragment1;
            pages.add(pageBean1);

            MainPageBean pageBean2 = new MainPageBean();
            // Only this built-in tab requires a login.
            pageBean2.isNeedLogin = "1";
            pageBean2.title = getResources().getString(R.string.tab_personal);
            pageBean2.fontColor = "#464646";
            pageBean2.fontSelectedColor = "#0385EF";
            pageBean2.selectedImageId = R.mipmap.img_mine_tab_selected;
            pageBean2.unselectedImageId = R.mipmap.img_mine_tab_normal;
            EjsPageFragment mFragment2 = (EjsPageFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerContainer.getId() + ":2");
            if (mFragment2 == null) {
                mFragment2 = EjsPageFragment.create(new EJSBean(AppConfig.getConfigValue("ejs_h5-enter-url") + "personcenter/my_index.html"));
            }
            pageBean2.fragment = mFragment2;
            pages.add(pageBean2);
        }

        // One tab or none hides the bottom area. showPages likewise skips building a bar in that
        // case.
        if (pages.size() <= 1){
            llBottom.setVisibility(View.GONE);
        }
        else {
            llBottom.setVisibility(View.VISIBLE);
        }
        AppConfig.setConfigValue("ejs_key_tab_size", String.valueOf(pages.size()));
    }

    public void setupPagerAdapter(List<MainPageBean> pages, int defaultTabIndex) {
        // An out-of-range index falls back to 0. For example, 5 with 3 pages shows tab 0.
        if(defaultTabIndex < 0 || defaultTabIndex > pages.size() -1) {
            defaultTabIndex = 0;
        }
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), pages);
        pagerContainer.setAdapter(pagerAdapter);
        pagerContainer.setCurrentItem(defaultTabIndex,false);
    }

    public void setupBottomBar(List<MainPageBean> pages, int defaultTabIndex) {
        int primaryColor = getResources().getColor(R.color.nbbar_bg_blue);
        initBottomBar(pages, primaryColor, defaultTabIndex);
    }

    public void initBottomBar(List<MainPageBean> pages, int primaryColor, int defaultTabIndex) {
        bottomTabBar = new MainTabBar(getContext());
        bottomTabBar.setSelectedColor(primaryColor);
        // Taps go to this activity's selectTab, where the login rule is applied.
        bottomTabBar.bind(llBottom, pages, new MainTabBar.TabSelectListener() {

            @Override
            public void onTabSelected(int index) {
                selectTab(index);
            }
        });
        bottomTabBar.selectTab(defaultTabIndex);
    }

    /**
     * A tab with isNeedLogin "1" opens only when key_isLogin (native login) or ejs_key_isLogin
     * (the H5 login page's storage) is "1". Otherwise the pager stays
     * where it is. If modules never loaded, a toast is shown. If they did, the login page comes
     * from the module whose modulename equals the login_title string, or YLLoginActivity when no
     * such module exists.
     */
    public void selectTab(int index) {
        // index must lie within pages. Only a null or empty list is caught, and it shows a data
        // error toast.
        if(pages == null || pages.size() < 1) {
            toast(getResources().getString(R.string.data_error));
            return;
        }
        // 登录的界面的验证
        MainPageBean pageBean = pages.get(index);
        String isNeedLogin = pageBean.isNeedLogin;
        if (isNeedLogin != null && isNeedLogin.equals("1")){
            // A login made on the H5 login page is its flag in web storage (ejs_key_isLogin)
            if (!AppConfig.getConfigValue("key_isLogin").equals("1") && !AppConfig.getConfigValue("ejs_key_isLogin").equals("1")){
                // Only onDataChanged sets this flag to "1". Until then no login module can be
                // looked up.
                if (!AppConfig.getConfigValue("ejs_key_modules_success").equals("1")){
                    ToastUtil.show(this, getResources().getString(R.string.module_get_error));
                }
                else {
                    List<ParamBean> param = new ArrayList<>();
                    String loginUrl = "";
                    // modules is null until onDataChanged runs. An empty list leads to
                    // YLLoginActivity.
                    if (this.modules == null) this.modules = new ArrayList<>();
                    for (ModuleBean moduleBean : modules){
                        // The first module whose name equals the login_title string supplies the
                        // login page URL.
                        if (moduleBean.modulename.equals(getResources().getString(R.string.login_title))){
                            loginUrl = moduleBean.loadBean.h5Enter;
                            param = moduleBean.params;
                            break;
                        }
                    }
                    if (loginUrl.isEmpty()) {
                        Intent intent = new Intent(this, YLLoginActivity.class);
                        startActivity(intent);
                    } else {
                        // A relative login URL gets the H5 base prefix, using the same "http" test
                        // as the tab icons.
                        if (!loginUrl.contains("http")) {
                            loginUrl = AppConfig.getConfigValue("ejs_h5-enter-url") + loginUrl;
                        }
                        Intent intent = new Intent(this, WSSBH5LoginActivity.class);
                        intent.putExtra("pageUrl", loginUrl);
                        startActivity(intent);
                    }
                }
            }
            else{
                // A blocked tab never reaches this branch, so currentTabIndex and the stored index
                // stay unchanged for it.
                pagerContainer.setCurrentItem(index, false);
                currentTabIndex = index;
                AppConfig.setConfigValue("ejs_WSSB_Current_Tab_Index", String.valueOf(currentTabIndex));
            }
        }
        else{
            pagerContainer.setCurrentItem(index, false);
            currentTabIndex = index;
            AppConfig.setConfigValue("ejs_WSSB_Current_Tab_Index", String.valueOf(currentTabIndex));
        }
    }

}
