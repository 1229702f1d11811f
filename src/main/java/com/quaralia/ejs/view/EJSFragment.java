/*
 * Hosts one EJS page and acts as the EJSHost that the bridge hands to API methods.
 * onActivityCreated resolves the bean from saved state first, then from the arguments. It then
 * applies page style, card mode, orientation and a title from the URL, builds an EJSWebController
 * and loads the page. onDestroyView destroys and clears that controller, so later callbacks check
 * it for null. Card mode switches off the navigation bar, the progress bar, orientation changes
 * and closing the activity, and it is the only case in which getCardView returns a card.
 */
package com.quaralia.ejs.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.quaralia.ejs.R;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.control.EJSWebController;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.ui.baseactivity.BaseFragment;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.cardview.CardActions;

import java.util.List;

/**
 * EJS页面Fragment：承载EJSWebView和它的EJSWebController，是JS接口调用时的宿主(EJSHost)。
 * 用在EJSWebLoader(整页)、主界面的页签(EjsPageFragment)和首页卡片(EJSCardView，卡片模式)中。
 * 参数"bean"为页面EJSBean，"pageStyle"为-1时不显示导航栏。
 */
public class EJSFragment extends BaseFragment implements EJSHost {
    public static final String ARG_BEAN = "bean";
    public static final String ARG_PAGE_STYLE = "pageStyle";
    public static final String ARG_CARD_HEIGHT = "cardHeight";

    protected EJSBean bean;
    protected EJSWebView webView;
    protected ProgressBar progressBar;
    protected EJSWebController ejsControl;
    protected boolean cardMode;
    /**
     * 卡片模式下所在的卡片
     */
    protected EJSCardView cardView;

    public static EJSFragment newInstance(EJSBean bean) {
        EJSFragment fragment = new EJSFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_BEAN, bean);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 卡片中的页面：不显示导航栏和进度条，页面经card模块控制所在卡片
     *
     * @param height            内容区域高度(px)
     * @param appCustomTabsMode EJSCardView传0，不读取
     */
    public static EJSFragment newCardInstance(EJSBean bean, int height, int appCustomTabsMode, EJSCardView cardView) {
        EJSFragment fragment = new EJSFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_BEAN, bean);
        args.putInt(ARG_PAGE_STYLE, -1);
        args.putInt(ARG_CARD_HEIGHT, height);
        fragment.setArguments(args);
        // cardView and cardMode live only in fields, not in the arguments Bundle, so they belong
        // to this instance alone and are not carried by setArguments.
        fragment.cardView = cardView;
        fragment.cardMode = true;
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.ejs_fragment);
        Bundle args = getArguments();
        // Saved state wins over the arguments, so the bean is restored as it was at
        // onSaveInstanceState instead of as first passed in.
        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_BEAN)) {
            bean = (EJSBean) savedInstanceState.getSerializable(ARG_BEAN);
        } else if (args != null) {
            bean = (EJSBean) args.getSerializable(ARG_BEAN);
        }
        if (bean != null && args != null && args.containsKey(ARG_PAGE_STYLE)) {
            // An explicit pageStyle argument overrides the bean's own value. newCardInstance sets
            // -1, so card pages always hide the navigation bar.
            bean.pageStyle = args.getInt(ARG_PAGE_STYLE, bean.pageStyle);
        }
        webView = (EJSWebView) findViewById(R.id.ejs_webview);
        progressBar = (ProgressBar) findViewById(R.id.ejs_progress);

        // Runs after progressBar is found so that setProgressVisible can hide it. Until this call,
        // the cardMode from newCardInstance was only a flag.
        setCardMode(cardMode);
        if (bean != null && bean.pageStyle == -1) {
            setTitleVisible(false);
        }
        if (bean != null && !cardMode && getActivity() instanceof EJSWebLoader) {
            setOrientation(bean.orientation);
        }
        applyUrlTitle();

        // Created only after the bean, views and title are settled. The controller receives this
        // fragment as its host.
        ejsControl = new EJSWebController(this, bean, webView);
        ejsControl.loadPage();
    }

    /**
     * 地址带ejs_pagetitle时以它为标题，不再使用页面的title
     */
    private void applyUrlTitle() {
        // The contains check skips URL parsing for most pages. Example: a URL ending in
        // ?ejs_pagetitle=Report sets the title to "Report".
        if (bean == null || TextUtils.isEmpty(bean.pageUrl) || !bean.pageUrl.contains("ejs_pagetitle")) {
            return;
        }
        try {
            String title = Uri.parse(bean.pageUrl).getQueryParameter("ejs_pagetitle");
            if (!TextUtils.isEmpty(title)) {
                pageControl.setTitle(title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public EJSWebController getEjsControl() {
        return ejsControl;
    }

    /**
     * 按页面地址历史后退一页；已是第一页时关闭所在页面(页签和卡片中不关闭)
     */
    public void goBack() {
        if (ejsControl != null && ejsControl.viewHelper != null && webView != null) {
            // Example: history [A, B, C] drops C and loads B, leaving [A, B]. With one entry or
            // none, control falls through to the closing step below.
            List<String> history = ejsControl.viewHelper.getStringList();
            if (history != null && history.size() > 1) {
                history.remove(history.size() - 1);
                webView.loadUrl(history.get(history.size() - 1));
                return;
            }
        }
        Activity activity = getActivity();
        // Only a standalone EJSWebLoader page outside card mode is closed. In a tab or a card the
        // call does nothing.
        if (activity instanceof EJSWebLoader && !cardMode) {
            activity.finish();
        }
    }

    /**
     * 导航栏返回：页面登记了OnClickNbBack时交给页面，否则后退
     */
    @Override
    public void onNbBack() {
        // A page-registered OnClickNbBack handler takes over entirely, and the fallback back
        // navigation is skipped.
        if (ejsControl != null && ejsControl.callbackInvoker.hasCallback("OnClickNbBack")) {
            ejsControl.callbackInvoker.onClickNbBack();
        } else {
            goBack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ejsControl != null && ejsControl.webView != null) {
            ejsControl.resumeWebView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (ejsControl != null && ejsControl.webView != null) {
            ejsControl.pauseWebView();
        }
    }

    /**
     * 页面视图销毁时(如页签翻出缓存范围)释放控制器和WebView，重建视图时onActivityCreated再加载
     */
    @Override
    public void onDestroyView() {
        if (ejsControl != null) {
            ejsControl.onDestroy();
            // Nulled so that onResume, onPause and the result callbacks skip the destroyed
            // controller until onActivityCreated builds a new one.
            ejsControl = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (bean != null) {
            // Read back first in onActivityCreated.
            outState.putSerializable(ARG_BEAN, bean);
        }
    }

    /**
     * EJSWebLoader自己把结果交给控制器；其他宿主(主界面页签)中由这里转交
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!(getActivity() instanceof EJSWebLoader) && ejsControl != null) {
            ejsControl.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!(getActivity() instanceof EJSWebLoader) && ejsControl != null) {
            ejsControl.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /*************************** EJSHost ***************************/

    @Override
    public PageControl getBaseControl() {
        return pageControl;
    }

    @Override
    public EJSBean getBean() {
        return bean;
    }

    @Override
    public PageControl getPageControl() {
        return pageControl;
    }

    @Override
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public CardActions getCardView() {
        // Returns null outside card mode even if a cardView was set, which makes JSBridge.invoke
        // refuse CardActions parameters.
        return cardMode ? cardView : null;
    }

    @Override
    public void setOrientation(int orientation) {
        Activity activity = getActivity();
        // Ignored in card mode so that a card cannot rotate the activity that shows it.
        if (activity != null && !cardMode) {
            activity.setRequestedOrientation(orientation);
        }
    }

    @Override
    public EJSWebView getWebView() {
        return webView;
    }

    @Override
    public void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            // Card mode forces GONE whatever the page asks.
            progressBar.setVisibility(visible && !cardMode ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setTitleVisible(boolean visibility) {
        if (pageControl == null || pageControl.getNavigationBar() == null) {
            return;
        }
        if (visibility) {
            pageControl.getNavigationBar().show();
        } else {
            pageControl.getNavigationBar().hide();
        }
    }

    @Override
    public void setCardMode(boolean cardMode) {
        this.cardMode = cardMode;
        // Turning card mode off does not show the bars again.
        if (cardMode) {
            setTitleVisible(false);
            setProgressVisible(false);
        }
    }
}
