/*
 * Gives every page activity a shared frame by handing layout, title, loading indicator, toasts,
 * edge-slide closing and lifecycle events to a DefaultPageControl created in onCreate. Before
 * onCreate runs, pageControl is null, so the null-checked helpers do nothing and getContext
 * returns null. setLayout, setTitle and getNbViewHolder have no null check, so they need onCreate
 * to have run first. The class also pins the font scale to the default, sets FLAG_SECURE on the
 * window unless a resource flag allows screenshots, and can restart the app at creation. Its
 * navigation-bar callbacks are empty hooks, except back, which finishes the page.
 */
package com.quaralia.ui.baseactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.AppInfoUtils;
import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.control.DefaultPageControl;
import com.quaralia.ui.baseactivity.control.NavigationBar;
import com.quaralia.ui.baseactivity.control.PageControl;

public abstract class FrmBaseActivity extends AppCompatActivity implements NavigationBar.NavigationListener {

    /**
     * Assigned once in onCreate and read by almost every method here; it stays null until then.
     */
    public PageControl pageControl;

    @Override
    public void finish() {
        // The page control is told only after the activity has been asked to finish.
        super.finish();
        if (pageControl != null) {
            pageControl.onActivityFinish();
        }
    }

    public Activity getActivity() {
        return this;
    }

    protected boolean enableSlidClose() {
        return true;
    }

    public Context getContext() {
        if (pageControl != null) {
            return pageControl.getContext();
        }
        return null;
    }

    /**
     * Not null-checked, so calling this before onCreate throws.
     */
    public NavigationBar.NavigationViewHolder getNbViewHolder() {
        return pageControl.getNavigationBar().getViewHolder();
    }

    // Keeps the font scale at the default so the system font size does not change the layout
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();

        // Any scale other than 1, for example 1.3 from large system text, is reset on each lookup,
        // so it is reset again whenever the system scale changes.
        if (resources.getConfiguration().fontScale != 1) {
            android.content.res.Configuration configuration = new android.content.res.Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    public void hideLoading() {
        if (pageControl != null) {
            pageControl.hideLoading();
        }
    }

    /**
     * The || short-circuits, so when the page control consumes a touch, the activity's views never
     * receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A slide from the left edge closes the page while enableSlidClose allows it.
        return (pageControl != null && pageControl.dispatchTouchEvent(ev)) || super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onNbBack() {
        // Calls the finish override, so the page control also gets onActivityFinish.
        finish();
    }

    /**
     * Empty so that subclasses override only the navigation events they handle.
     */
    @Override
    public void onNbLeft(View view) {

    }

    @Override
    public void onNbRight(View v, int position) {

    }

    @Override
    public void onNbSearch(String key) {

    }

    @Override
    public void onNbSearchClear() {

    }

    @Override
    public void onNbTitle(View v) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hidden because the title and navigation bar come from pageControl instead.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Called before any content view exists, so FLAG_SECURE covers the page from its first
        // frame.
        setScreenShotEnable();

        pageControl = new DefaultPageControl(this, this);
        // A null container means the created view is not attached to a parent here.
        pageControl.createView(LayoutInflater.from(this), null);
        // enableSlidClose is read only here, so a subclass must decide through its override and
        // cannot switch it later through this path.
        pageControl.setSlidCloseEnabled(enableSlidClose());

        // Runs only when the resource string is exactly "1" and AppContext reports a restart is
        // needed; the page control is already built when restartApp finishes the page.
        if ("1".equals(FrmBaseActivity.this.getString(R.string.enable_verify_restart_app)) && AppContext.getInstance().isNeedRestart()) {
            restartApp();
        }
    }

    @Override
    protected void onDestroy() {
        // The loading indicator is dismissed while pageControl still exists, before destroy
        // releases it.
        hideLoading();
        if (pageControl != null) {
            pageControl.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (pageControl != null) {
            pageControl.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pageControl != null) {
            pageControl.onResume();
        }
    }

    @Override
    protected void onStop() {
        if (pageControl != null) {
            pageControl.onStop();
        }
        super.onStop();
    }

    public void restartApp() {
        AppInfoUtils.restartApp(this);
        // super.finish skips this class's finish override, so onActivityFinish is not sent to the
        // page control on a restart.
        super.finish();
    }

    public void setLayout(int layout) {
        pageControl.setLayout(layout);
    }

    public void setLayout(View view) {
        pageControl.setContentView(view);
    }

    // Blocks screenshots unless they are enabled in the resources
    public void setScreenShotEnable() {
        // Any value other than "1", including an empty string, blocks screenshots and screen
        // recording of this window.
        if (!TextUtils.equals(getString(R.string.enable_shot_screen), "1")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public void setTitle(String title) {
        pageControl.setTitle(title);
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        // Overrides Activity.setTitle so that a string id also goes to the page's title bar
        // instead of the window title.
        pageControl.setTitle(getString(titleId));
    }

    public void showLoading() {
        if (pageControl != null) {
            pageControl.showLoading();
        }
    }

    public void showLoading(String message) {
        if (pageControl != null) {
            pageControl.showLoadingMessage(message);
        }
    }

    @SuppressLint("RestrictedApi")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // Activity routes startActivity through this three-argument method as well, so the page
        // control hears of both kinds of launch.
        super.startActivityForResult(intent, requestCode, options);
        if (pageControl != null) {
            pageControl.onActivityStarted();
        }
    }

    public void toast(String msg) {
        if (pageControl != null) {
            pageControl.toast(msg);
        }
    }
}
