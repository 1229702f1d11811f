package com.quaralia.ui.baseactivity.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaralia.ui.R;
import com.quaralia.ui.widget.toast.ToastUtil;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * The page control FrmBaseActivity and BaseFragment create. createView builds the page (layout
 * frm_base_page): the NavigationBar on top, below it the page body with the content area that
 * setLayout / setContentView fill and the page's status page over it. It also keeps the loading
 * dialog, toasts, the status bar, the keyboard and the page's pending request.
 */
public class DefaultPageControl implements PageControl {

    private final Activity activity;
    private final Fragment fragment;
    private final NavigationBar.NavigationListener listener;
    private Context context;
    private LayoutInflater inflater;

    private ViewGroup rootView;
    private NavigationBar navigationBar;
    private ViewGroup pageBody;
    private FrameLayout contentFrame;
    private FrameLayout statusFrame;
    private int layoutId;

    private PageLayout defaultStatusPage;
    private NavigationView statusPage;

    private Dialog loadingDialog;
    private TextView loadingText;
    private Unbinder unbinder;
    private Call<ResponseBody> responseCallback;

    private boolean active;
    private boolean destroyed;
    private boolean needRefresh;
    private boolean slidCloseEnabled;
    /** Where the finger went down at the page's left edge, or -1. */
    private float slidFromX = -1;

    public DefaultPageControl(Activity activity, NavigationBar.NavigationListener listener) {
        this.activity = activity;
        this.fragment = null;
        this.listener = listener;
        this.context = activity;
    }

    public DefaultPageControl(Fragment fragment, NavigationBar.NavigationListener listener) {
        this.activity = null;
        this.fragment = fragment;
        this.listener = listener;
        this.context = fragment.getActivity();
    }

    @Override
    public Activity getActivity() {
        return fragment != null ? fragment.getActivity() : activity;
    }

    @Override
    public Context getContext() {
        if (fragment != null && fragment.getActivity() != null) {
            return fragment.getActivity();
        }
        return context;
    }

    @Override
    public Context getAppContext() {
        return getContext().getApplicationContext();
    }

    @Override
    public Fragment getFragment() {
        return fragment;
    }

    /**
     * Builds the page. An activity page becomes the activity's content view; a fragment page is
     * returned to be the fragment's view, and a fragment with argument pageStyle -1 is embedded in
     * a page that has its own bar, so its bar stays hidden.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        this.inflater = inflater;
        if (context == null) {
            context = inflater.getContext();
        }
        rootView = (ViewGroup) inflater.inflate(R.layout.frm_base_page, container, false);
        pageBody = (ViewGroup) rootView.findViewById(R.id.frm_page_body);
        contentFrame = (FrameLayout) rootView.findViewById(R.id.frm_page_content);
        statusFrame = (FrameLayout) rootView.findViewById(R.id.frm_status_frame);

        navigationBar = new NavigationBar(inflater.getContext(), listener);
        rootView.addView(navigationBar.getView(), 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        defaultStatusPage = new PageLayout(this, statusFrame, contentFrame);
        statusFrame.addView(defaultStatusPage.getView());
        statusPage = defaultStatusPage;

        if (fragment != null) {
            Bundle args = fragment.getArguments();
            if (args != null && args.getInt("pageStyle", 0) == -1) {
                navigationBar.hide();
            }
        } else {
            activity.setContentView(rootView);
            if (activity.getIntent() != null && activity.getIntent().getIntExtra("pageStyle", 0) == -1) {
                navigationBar.hide();
            }
            // A page opened with a "pageTitle" extra (e.g. PersonalInfoEditActivity.go) shows it as its title.
            if (activity.getIntent() != null && activity.getIntent().hasExtra("pageTitle")) {
                navigationBar.setTitle(activity.getIntent().getStringExtra("pageTitle"));
            }
        }
        return rootView;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public View getPageBody() {
        return pageBody;
    }

    @Override
    public View getTitleBar() {
        return navigationBar == null ? null : navigationBar.getView();
    }

    /**
     * The page root (root_layout): the navigation bar as its first child, then the page body with
     * the view set by setLayout / setContentView.
     */
    @Override
    public View getContentView() {
        return rootView;
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    @Override
    public void setLayout(int layoutId) {
        this.layoutId = layoutId;
        LayoutInflater li = inflater != null ? inflater : LayoutInflater.from(getContext());
        setContentView(li.inflate(layoutId, contentFrame, false));
    }

    /**
     * Puts the view into the content area and binds the page's ButterKnife fields and clicks to
     * the page (the fragment for a fragment page, else the activity).
     */
    @Override
    public void setContentView(View contentView) {
        contentFrame.removeAllViews();
        if (contentView.getLayoutParams() != null) {
            contentFrame.addView(contentView);
        } else {
            contentFrame.addView(contentView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        unbinder = ButterKnife.bind(fragment != null ? fragment : activity, rootView);
    }

    @Override
    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public NavigationBar getNavigationBar() {
        return navigationBar;
    }

    @Override
    public void initPage() {
        hideKeyboard();
        if (statusPage != null) {
            statusPage.hideStatus();
        }
    }

    @Override
    public NavigationBar.NavigationListener getNavigationListener() {
        return listener;
    }

    @Override
    public NavigationView getNavigationView() {
        return statusPage;
    }

    @Override
    public void setNavigationView(NavigationView navigationView) {
        this.statusPage = navigationView;
    }

    @Override
    public void setStatusPageEnabled(boolean enabled) {
        defaultStatusPage.setEnabled(enabled);
        statusFrame.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitle(String title) {
        navigationBar.setTitle(title);
    }

    @Override
    public void setToolbarVisible(boolean visible) {
        if (visible) {
            navigationBar.show();
        } else {
            navigationBar.hide();
        }
    }

    @Override
    public void setProgressVisible(boolean show) {
        navigationBar.setProgressVisible(show);
    }

    @Override
    public void showLoading() {
        showLoadingMessage(getContext().getString(R.string.frm_loading));
    }

    /**
     * Shows the page's loading dialog with the message, or changes the message of the one shown.
     */
    @Override
    public void showLoadingMessage(String message) {
        Activity host = getActivity();
        if (host == null || host.isFinishing() || destroyed) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new Dialog(host);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View body = LayoutInflater.from(host).inflate(R.layout.frm_loading_dialog, null);
            loadingText = (TextView) body.findViewById(R.id.frm_loading_tv);
            loadingDialog.setContentView(body);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingText.setText(message);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void toast(String msg) {
        ToastUtil.show(getContext(), msg);
    }

    /**
     * Shows or hides the system status bar of the host's window.
     */
    @Override
    public void setStatusBarVisible(boolean visible) {
        Activity host = getActivity();
        if (host == null) {
            return;
        }
        if (visible) {
            host.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            host.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public int getStatusBarHeight() {
        Context ctx = getContext();
        int id = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? ctx.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * True when the host's window lets the page draw under the status bar.
     */
    @Override
    public boolean isImmersive() {
        Activity host = getActivity();
        if (host == null) {
            return false;
        }
        Window window = host.getWindow();
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
            return true;
        }
        return (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
    }

    /**
     * While immersive, a page that fits the status bar keeps a top padding of its height.
     */
    @Override
    public void setFitsStatusBar(boolean fits) {
        if (rootView != null) {
            int top = fits && isImmersive() ? getStatusBarHeight() : 0;
            rootView.setPadding(rootView.getPaddingLeft(), top, rootView.getPaddingRight(), rootView.getPaddingBottom());
        }
    }

    @Override
    public void setStatusBarDarkFont(boolean dark) {
        Activity host = getActivity();
        if (host == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = host.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * The page's pending request; it is cancelled when the page is destroyed.
     */
    @Override
    public void setResponseCallback(Call<ResponseBody> responseCallback) {
        this.responseCallback = responseCallback;
    }

    @Override
    public void hideKeyboard() {
        Activity host = getActivity();
        if (host == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View focus = host.getCurrentFocus();
        View tokenView = focus != null ? focus : rootView;
        if (tokenView != null) {
            imm.hideSoftInputFromWindow(tokenView.getWindowToken(), 0);
        }
    }

    /**
     * Whether the page may be closed by sliding it away: a finger put down at its left edge and
     * slid right over a third of its width closes it.
     */
    @Override
    public void setSlidCloseEnabled(Boolean enabled) {
        slidCloseEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!slidCloseEnabled) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            slidFromX = event.getX() < 20 * getContext().getResources().getDisplayMetrics().density ? event.getX() : -1;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && slidFromX >= 0
                && event.getX() - slidFromX > rootView.getWidth() / 3) {
            activity.finish();
            return true;
        }
        return false;
    }

    /**
     * Whether the page offers the back button on its bar.
     */
    @Override
    public void setBackEnabled(boolean backEnabled) {
        if (backEnabled) {
            navigationBar.showBackButton();
        } else {
            navigationBar.hideNbBack();
        }
    }

    @Override
    public void onResume() {
        active = true;
        if (needRefresh && fragment != null) {
            needRefresh = false;
            refresh(fragment);
        }
    }

    @Override
    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /** Pulls to refresh the fragment, or else the page shown inside its view (e.g. a pager's). */
    private static void refresh(Fragment page) {
        if (page instanceof SwipeRefreshLayout.OnRefreshListener) {
            ((SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
            return;
        }
        for (Fragment child : page.getFragmentManager().getFragments()) {
            View view = child.getView();
            while (view != null && view != page.getView()) {
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            }
            if (child != page && view != null && child.getUserVisibleHint()) {
                refresh(child);
            }
        }
    }

    @Override
    public void onPause() {
        active = false;
    }

    @Override
    public void onStop() {
        active = false;
        hideKeyboard();
    }

    @Override
    public void onActivityFinish() {
        hideKeyboard();
        hideLoading();
    }

    @Override
    public void onActivityStarted() {
        hideKeyboard();
    }

    @Override
    public boolean isActive() {
        return active && !destroyed;
    }

    /**
     * Results go to the page itself (FrmBaseActivity and the fragments get them from the system);
     * the page control only closes its loading dialog, which a permission prompt would otherwise
     * leave over the page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        hideLoading();
    }

    /**
     * Closes the loading dialog, cancels the pending request and releases the view bindings.
     */
    @Override
    public void destroy() {
        destroyed = true;
        active = false;
        hideLoading();
        loadingDialog = null;
        if (responseCallback != null && !responseCallback.isCanceled()) {
            responseCallback.cancel();
        }
        responseCallback = null;
        if (unbinder != null) {
            try {
                unbinder.unbind();
            } catch (IllegalStateException e) {
                // Already unbound.
            }
            unbinder = null;
        }
    }
}
