/*
 * Builds the home module page: a header image with date and slogan, a row of shortcut icons, and a
 * vertical container of cards under a navigation bar that is moved into this layout.
 * onActivityCreated sets the layout, wires the scroll listeners and title bar, then starts a
 * HomeCardPresenter. Cards arrive through the CardBinder methods bindCards, which adds native
 * module cards, and attachContext, which adds EJSCardView cards built from the presenter's list.
 * Scrolling runs updateScrollEffects, which switches the bar's colours at a threshold, shrinks the
 * header image and fades the slogan. Results from the edit, scan and module screens come back
 * through onActivityResult and reload or rebuild the matching cards.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.bean.CardBean;
import com.quaralia.app.contract.CardBinder;
import com.quaralia.app.contract.CardPageView;
import com.quaralia.app.contract.FragmentHost;
import com.quaralia.app.nav.PageNavigator;
import com.quaralia.app.presenter.HomeCardPresenter;
import com.quaralia.app.widget.modulecard.ModuleCard;
import com.quaralia.app.widget.modulecard.ModuleCardNoSilde;
import com.quaralia.app.widget.modulecard.ModuleMenuBinder;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.DateUtil;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSCardView;
import com.quaralia.ui.baseactivity.BaseFragment;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.widget.ObservableScrollView;
import com.quaralia.workplatform.wssb.ykb.R;
import com.nineoldandroids.view.ViewHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 应用页面
 */
public class MainModuleFragment extends BaseFragment implements CardBinder, ModuleCard.CardDataListener, ObservableScrollView.ScrollViewListener, ObservableScrollView.OverScrollListener {

    /**
     * Created in onActivityCreated; attachContext reads its card list, so attachContext cannot run
     * before that.
     */
    private CardPageView cardPresenter;

    @BindView(R.id.ll_slogan)
    LinearLayout llSloganParent;

    @BindView(R.id.ll_nbbar)
    LinearLayout llNbbarParent;

    @BindView(R.id.tv_date)
    TextView tvDate;

    @BindView(R.id.tv_week)
    TextView tvWeek;

    @BindView(R.id.iv_bg)
    ImageView ivBg;

    @BindView(R.id.ll_container)
    LinearLayout llContainer;

    @BindView(R.id.sv)
    ObservableScrollView sv;

    @BindView(R.id.view_flag)
    View flag;
    @BindView(R.id.ll_edit_card)
    LinearLayout llEditCard;

    /**
     * 常用功能
     */
    private ImageView shortcutIcons[];

    /**
     * Card id mapped to its EJSCardView, so a card already built is moved rather than rebuilt;
     * created on first use in attachContext and cleared in onDestroy.
     */
    private Map<String, View> cardViews;

    /**
     * True while the bar is in its scrolled state; it flips only when the threshold is crossed, so
     * each crossing posts one toolbar update, and event 4097 re-applies it.
     */
    private boolean nbbarShown = false;

    private PageNavigator scanHandler;

    /**
     * The most recently added native card; addCard overwrites it, so only the last one is reloaded
     * on result, refreshed on resume or released on destroy.
     */
    private ModuleCard moduleCard;

    /**
     * Built in attach() from shortcutIcons, so initShortcutViews must have run first.
     */
    private ModuleMenuBinder cardHelper;

    /**
     * 初始化页面
     */
    public void initShortcutViews() {
        // Every child of ll_shortcut is cast to ImageView, so the layout must hold only ImageViews
        // there.
        LinearLayout llScut = (LinearLayout) findViewById(R.id.ll_shortcut);
        shortcutIcons = new ImageView[llScut.getChildCount()];
        for (int i = 0; i < shortcutIcons.length; i++) {
            shortcutIcons[i] = (ImageView) llScut.getChildAt(i);
        }
        sv.setOverScrolledListener(this);
        sv.setScrollViewListener(this);
        initTitleBar();
        adjustBackgroundHeight();
        ViewHelper.setPivotX(ivBg, 0);
        //设置透明flag
        flag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    sv.setTouch(false);
                }
                return false;
            }
        });
    }

    private void adjustBackgroundHeight() {
        // In immersive mode the image height becomes status bar height plus
        // wpl_module_topiv_height, e.g. 24 px + 180 px = 204 px; otherwise the layout height
        // stays.
        if (pageControl.isImmersive()) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivBg.getLayoutParams();
            lp.height = pageControl.getStatusBarHeight() + pageControl.getContext().getResources().getDimensionPixelSize(R.dimen.wpl_module_topiv_height);
            ivBg.setLayoutParams(lp);
        }
    }

    private void initTitleBar() {
        setTitle(getString(R.string.app_name));
        LinearLayout rootLayout = (LinearLayout) pageControl.getContentView().findViewById(R.id.root_layout);
        // The shared bar view is removed from root_layout only when it is that layout's first
        // child, then added to ll_nbbar; adding a view that still has a parent throws
        // IllegalStateException.
        if (rootLayout.getChildAt(0) == pageControl.getNavigationBar().getView()) {
            rootLayout.removeViewAt(0);
        }
        llNbbarParent.addView(pageControl.getNavigationBar().getView());
        pageControl.getNavigationBar().show();
        pageControl.getNavigationBar().resetNbbar();
        // Starts with no background, a white title and a white status bar, the same state
        // updateScrollEffects sets below the threshold.
        pageControl.getNavigationBar().setNbbarBackground(0);
        pageControl.getNavigationBar().setStatusBarColor(Color.WHITE);
        pageControl.getNavigationBar().getViewHolder().nbTitle.setTextColor(Color.WHITE);
    }

    /**
     * 页面对象
     */
    public static MainModuleFragment newInstance() {
        MainModuleFragment fragment = new MainModuleFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void updateDateWeek() {
        // Today's date in yyyy-MM-dd form goes to tvDate and DateUtil's weekday text to tvWeek;
        // onResume calls this each time the page returns.
        String weekStr = DateUtil.format(new Date(), "yyyy-MM-dd");
        String week = DateUtil.getWeek();
        tvDate.setText(weekStr);
        tvWeek.setText(week);
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
        // Passes the view's current scroll offsets rather than the callback's x and y, with both
        // flags false.
        updateScrollEffects(scrollView, scrollView.getScrollX(), scrollView.getScrollY(), false, false);
    }

    @Override
    public void attach() {
        // shortcutIcons comes from initShortcutViews, which runs in onActivityCreated.
        cardHelper = new ModuleMenuBinder(pageControl, shortcutIcons);
        cardHelper.loadMenus();
    }

    public void addDefaultCard() {
        // Type "0" is not "1", so addCard builds the sliding ModuleCard.
        addCard("0");
    }

    private LinearLayout.LayoutParams createCardLayoutParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A bottom margin of wpl_card_item_spacing separates each card from the next; native and
        // EJS cards share these parameters.
        params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.wpl_card_item_spacing));
        return params;
    }

    public void addCard(String cardType) {
        // Type "1" builds ModuleCardNoSilde; any other value, null included, builds ModuleCard.
        // Each call appends a new card to llContainer.
        if (TextUtils.equals(cardType, "1")) {
            moduleCard = new ModuleCardNoSilde(pageControl, this);
        } else {
            moduleCard = new ModuleCard(pageControl, this);
        }
        moduleCard.setLayoutParams(createCardLayoutParams());
        llContainer.addView(moduleCard);
    }

    @Override
    public Map<String, View> getCardView() {
        return cardViews;
    }

    @OnClick
    public void goEditCardActivity() {
        // maxFavCount is also the request code that onActivityResult matches to rebuild the web
        // cards.
        EditCardActivity.go(pageControl.getFragment(), EditCardActivity.maxFavCount);
    }

    @Override
    public void onData(Object data) {
        // Only an Integer payload under a FragmentHost activity is handled: a positive value
        // passes true to attachFragment, zero or less passes false, e.g. 48 gives true and 0 gives
        // false.
        if (getActivity() instanceof FragmentHost && data instanceof Integer) {
            int marginBottom = (int) data;
            ((FragmentHost) getActivity()).attachFragment(pageControl.getFragment(), marginBottom > 0);
        }
    }

    @Override
    public void updateScrollEffects(ObservableScrollView scrollView, int x, int y, boolean isFirstScroll, boolean isDragging) {
        // Overscroll can report negative offsets; clamping to 0 keeps scale and alpha at 1.
        if (y < 0) {
            y = 0;
        }
        float imageHeight = ivBg.getHeight();
        float scaleY;
        float alpha;
        // The threshold is five pixels short of the flag view's height; past it the bar gets the
        // nbbar_bg background, a visible divider line and a black title.
        if (y > flag.getHeight() - 5) {
            pageControl.getNavigationBar().setNbbarBackground(R.color.nbbar_bg);
            pageControl.getNavigationBar().getViewHolder().line.setVisibility(View.VISIBLE);
            pageControl.getNavigationBar().getViewHolder().nbTitle.setTextColor(0xFF000000);
            pageControl.getNavigationBar().setStatusBarColor(R.color.nbbar_bg_blue);
            // The toolbar change is posted 200 ms later and reads nbbarShown when it runs, so
            // quick back-and-forth scrolling ends on the latest state; it returns early once
            // onDestroy has cleared pageControl.
            if (!nbbarShown) {
                nbbarShown = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pageControl == null) {
                            return;
                        }
                        ((FrmBaseActivity) pageControl.getActivity()).pageControl.setToolbarVisible(nbbarShown);
                    }
                }, 200);
            }
        } else {
            pageControl.getNavigationBar().setNbbarBackground(0);
            pageControl.getNavigationBar().resetNbbar();
            pageControl.getNavigationBar().getViewHolder().nbTitle.setTextColor(0xFFFFFFFF);
            pageControl.getNavigationBar().setStatusBarColor(0xFFFFFFFF);
            // Mirror of the branch above: the delayed update runs only on the change back to the
            // unscrolled state.
            if (nbbarShown) {
                nbbarShown = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pageControl == null) {
                            return;
                        }
                        ((FrmBaseActivity) pageControl.getActivity()).pageControl.setToolbarVisible(nbbarShown);
                    }
                }, 200);
            }
        }
        // The header image shrinks linearly with scroll: with a 400 px image, y = 100 gives 0.75
        // and y = 400 gives 0; past that the value is negative, is not applied, and the last scale
        // stays.
        scaleY = 1 - (float) y / imageHeight;
        if (scaleY > 1) {
            scaleY = 1;
        }
        if (scaleY >= 0) {
            ViewHelper.setScaleY(ivBg, scaleY);
        }
        // The slogan fades twice as fast: with a 400 px image, y = 100 gives alpha 0.5 and y = 200
        // gives 0; negative values are not applied.
        alpha = 1 - 2 * (float) y / imageHeight;
        if (alpha > 1) {
            alpha = 1;
        }
        if (alpha >= 0) {
            ViewHelper.setAlpha(llSloganParent, alpha);
        }
    }

    @Override
    public void bindCards(List<CardBean> cards) {
        // A non-null list adds one sliding module card per entry tagged "module" and shows the
        // edit entry; an empty list adds none but still shows it. A null list adds a single
        // ModuleCardNoSilde and hides the edit entry.
        if (cards != null) {
            for (CardBean card : cards) {
                if (TextUtils.equals("module", card.nativetag)) {
                    addDefaultCard();
                }
            }
            llEditCard.setVisibility(View.VISIBLE);
        } else {
            addCard("1");
            llEditCard.setVisibility(View.GONE);
        }
    }

    @Override
    public void attachContext(Context context) {
        // Created only once, so repeated calls keep cards already built.
        if (cardViews == null) {
            cardViews = new HashMap<>();
        }

        for (CardBean card : cardPresenter.getCards()) {
            // A known id is removed and re-added, moving its view to the end in the presenter's
            // order without loading its page again.
            if (cardViews.containsKey(card.id)) {
                llContainer.removeView(cardViews.get(card.id));
                llContainer.addView(cardViews.get(card.id));
                continue;
            }
            EJSCardView ejsCardView = new EJSCardView(context);
            EJSBean bean = new EJSBean(card.pageurl);
            // The header shows when either the title or the icon URL is non-empty; with both empty
            // the header row is hidden.
            if (!TextUtils.isEmpty(card.title) || !TextUtils.isEmpty(card.iconurl)) {
                ejsCardView.setHeaderUrl(card.title, card.iconurl);
            } else {
                ejsCardView.headerLayout.setVisibility(View.GONE);
            }
            // Height comes from the card's heightunit through getPixelHeight and is passed to show
            // with the host activity and the page bean.
            int height = ejsCardView.getPixelHeight(card.heightunit);
            ejsCardView.show((AppCompatActivity) pageControl.getActivity(), bean, height);
            // Links the card's inner scroll view to sv, the page's outer scroller.
            ejsCardView.scrollView.setParentScrollView(sv);
            ejsCardView.setLayoutParams(createCardLayoutParams());
            ejsCardView.hideActions();
            llContainer.addView(ejsCardView);
            // Cached by id so the next call reuses this view.
            cardViews.put(card.id, ejsCardView);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with unregister in onDestroyView.
        EventBus.getDefault().register(this);
        setLayout(R.layout.wpl_module_fragment);
        // initShortcutViews looks up views in this layout, so it must follow setLayout.
        initShortcutViews();
        // The presenter is created after the views are ready, since attachContext and bindCards
        // add cards to llContainer.
        cardPresenter = new HomeCardPresenter(pageControl, this);
        cardPresenter.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 reloads the native card, which assumes a card has already been added.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            moduleCard.loadData();
        } else if (requestCode == ScanCaptureActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra(ScanCaptureActivity.SCAN_RESULT);
            // The navigator is made on the first scan result and kept until onDestroy detaches it.
            if (scanHandler == null) {
                scanHandler = new PageNavigator(pageControl);
            }
            scanHandler.handleQrCodeResult(result);
        } else if (requestCode == EditCardActivity.maxFavCount && resultCode == Activity.RESULT_OK) {
            // Counts EJS cards among the children after index 0 and removes that many from the
            // end; e.g. 5 children with 3 EJS cards removes indexes 2 to 4.
            int count = llContainer.getChildCount();
            int ejsCount = 0;
            for (int i = 1; i < count; i++) {
                if (llContainer.getChildAt(i) instanceof EJSCardView) {
                    ejsCount++;
                }
            }
            // ejs卡片位于容器末尾
            llContainer.removeViewsInLayout(count - ejsCount, ejsCount);
            // The cache still holds the removed views; removeView on a detached view does nothing,
            // so known ids are simply appended again in list order.
            attachContext(pageControl.getContext());
            //重新加载
            cardPresenter.refresh();
        }
    }

    @Override
    public void onDestroy() {
        // Helpers are released and references dropped; pageControl is nulled here, which the
        // delayed toolbar runnables check before using it.
        super.onDestroy();
        if (scanHandler != null) {
            scanHandler.detach();
            scanHandler = null;
        }
        if (cardViews != null) {
            cardViews.clear();
            cardViews = null;
        }
        if (shortcutIcons != null) {
            shortcutIcons = null;
        }
        if (pageControl != null) {
            pageControl = null;
        }
        cardPresenter.init();
        if (moduleCard != null) {
            moduleCard.release();
            moduleCard = null;
        }
        if (cardHelper != null) {
            cardHelper.release();
            cardHelper = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent event) {
        // Only event code 4097 whose "fragment" entry is this very instance, compared by
        // reference, re-applies the toolbar visibility matching the current scroll state.
        if (4097 == event.code) {
            Map eventData = event.data;
            if (eventData != null && eventData.get("fragment") == this) {
                pageControl.setToolbarVisible(nbbarShown);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDateWeek();
        // The native card is refreshed only when the user is logged in and a card exists.
        if (AppConfig.getInstance().isLogin() && moduleCard != null) {
            moduleCard.attachContext();
        }
    }
}
