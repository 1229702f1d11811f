package com.quaralia.ui.baseactivity.control;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * Page helper that FrmBaseActivity creates in onCreate. The activity forwards resume, stop,
 * finish, start, destroy, permission results, loading and toast calls to it.
 */
public interface PageControl {

    public Activity getActivity();

    public Context getContext();

    /** The application's context. */
    public Context getAppContext();

    public Fragment getFragment();

    public View getTitleBar();

    public View getContentView();

    public void setContentView(View contentView);

    public View getRootView();

    public int getLayoutId();

    public void setLayout(int layoutId);

    /**
     * FrmBaseActivity passes a null container. Content set through setLayout or setContentView
     * goes into the view built here.
     */
    public View createView(LayoutInflater inflater, ViewGroup container);

    public NavigationBar getNavigationBar();

    public NavigationView getNavigationView();

    public void setNavigationView(NavigationView navigationView);

    public void setTitle(String title);

    public void setProgressVisible(boolean show);

    public NavigationBar.NavigationListener getNavigationListener();

    public void showLoadingMessage(String message);

    public void showLoading();

    public void hideLoading();

    public void toast(String msg);

    public void setStatusBarVisible(boolean visible);

    public void setResponseCallback(Call<ResponseBody> responseCallback);

    public void hideKeyboard();

    public void onResume();

    public void setSlidCloseEnabled(Boolean enabled);

    /** A touch of the activity's window before its views get it; true when it closed the page. */
    boolean dispatchTouchEvent(MotionEvent event);

    public void setBackEnabled(boolean backEnabled);

    public void destroy();

    public View findViewById(int id);

    public void onPause();

    public void onStop();

    public void onActivityFinish();

    public void onActivityStarted();

    boolean isActive();

    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    /**
     * The page's views are in place: hides the keyboard and the page's status page (the page may
     * set its own status page next).
     */
    void initPage();

    /** A disabled page's own status page stays hidden (pages that show no status, e.g. the splash). */
    void setStatusPageEnabled(boolean enabled);

    /** Shows or hides the navigation bar. */
    void setToolbarVisible(boolean visible);

    /** Height in pixels of the system status bar. */
    int getStatusBarHeight();

    /** Whether the page draws under a translucent status bar. */
    boolean isImmersive();

    /** Whether the page keeps a top padding of the status bar's height while immersive. */
    void setFitsStatusBar(boolean fits);

    /** Dark status bar icons (for light bars) or light ones. */
    void setStatusBarDarkFont(boolean dark);

    /** The page body: the content area with the status page over it. */
    View getPageBody();

    /** A fragment page flagged here reloads (its pull-to-refresh) when it is resumed next. */
    void setNeedRefresh(boolean needRefresh);
}
