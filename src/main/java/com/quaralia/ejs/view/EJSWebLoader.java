/*
 * Activity that hosts one EJSFragment built from an EJSBean taken from saved state or the "bean"
 * extra. onCreate hides the navigation bar, sets the layout, adds the fragment to R.id.baseContent
 * and registers a connectivity receiver. Back presses, permission and activity results, and
 * network changes are forwarded to the fragment's EJSWebController. A bean with openStyle 1 gets a
 * bottom slide animation on opening and closing.
 */
package com.quaralia.ejs.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.WindowManager;

import com.quaralia.core.receiver.FrmBroadcastReceiver;
import com.quaralia.core.device.DeviceUtil;
import com.quaralia.ejs.R;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.control.EJSWebController;
import com.quaralia.ejs.view.webview.EJSWebChromeClient;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 用来加载EJS页面的Activity。
 * 
 */
public class EJSWebLoader extends FrmBaseActivity implements FrmBroadcastReceiver.OnReceiveListener
{
    /**
     * Set by addFragment. The back, result and network handlers reach the controller through it.
     */
    public EJSFragment webFragment;
    /**
     * Created and registered once by registerNetReceiver, and unregistered in onDestroy.
     */
    public FrmBroadcastReceiver receiver;
    /**
     * Saved and restored under the key "bean" so it survives recreation.
     */
    public EJSBean bean;

    /**
     * 加载H5页面
     * 
     * @param context
     *            当前上下文
     * @param url
     *            地址
     */
    public static void go(Context context, String url) {
        // Builds a bean from the URL alone.
        EJSWebLoader.go(context,
                new EJSBean(url));
    }

    /**
     * 加载H5页面
     * 
     * @param context
     *            当前上下文
     * @param bean
     *            传入内容
     */
    public static void go(Context context, EJSBean bean) {
        // The bean travels as a Serializable extra, which initBean reads back.
        Intent intent = new Intent(context, EJSWebLoader.class);
        intent.putExtra("bean", bean);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish() so that it animates the closing. Any openStyle other than 1
        // keeps the default transition.
        if (this.bean != null) {
            int openstyle = this.bean.openStyle;
            if (openstyle == 1) {
                overridePendingTransition(R.anim.frm_epth5_slide_in_from_bottom,
                        R.anim.frm_epth5_slide_out_to_bottom);
            }
        }
    }

    public void addFragment(int contentID) {
        // Built from the current bean, so initBean has to run first.
        this.webFragment = EJSFragment.newInstance(this.bean);
        getSupportFragmentManager().beginTransaction().add(contentID, this.webFragment)
                .commit();
    }

    /**
     * 初始化EJSBean
     * 
     * @param savedInstanceState
     *            恢复的Bundle
     */
    public void initBean(Bundle savedInstanceState) {
        // Saved state takes precedence over the intent, so after recreation the saved bean is used
        // even though the intent still carries the first one.
        if (savedInstanceState != null && savedInstanceState.containsKey("bean")) {
            this.bean = (EJSBean) savedInstanceState
                    .getSerializable("bean");
        }
        else if (getIntent().hasExtra("bean")) {
            this.bean = (EJSBean) getIntent().getSerializableExtra("bean");
        }
        // If neither source supplies a bean, a data-error toast is shown and finish() is called.
        if (this.bean == null) {
            toast(getString(R.string.status_data_error));
            finish();
        }
    }

    /**
     * 注册网络状态改变的广播接收器
     */
    public void registerNetReceiver() {
        // The null check stops repeated calls from registering a second receiver.
        if (receiver == null) {
            receiver = new FrmBroadcastReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(receiver, filter);
        }
    }

    /****************************** 重写方法 *************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 只取请求码的低16位
        webFragment.getEjsControl().onActivityResult(requestCode & 0xffff,
                resultCode, data);
    }

    @Override
    public void onBackPressed() {
        EJSWebController webController = this.webFragment.getEjsControl();
        if (webController != null) {
            // 先检测当前的H5页面注册了OnClickBack方法，如果有，执行此方法并不会执行本地的返回
            if (webController.callbackInvoker.hasCallback("OnClickBack")) {
                webController.callbackInvoker.onClickBack();
            }
            else {
                // With no OnClickBack handler on the page, the fragment's goBack decides what
                // happens.
                webFragment.goBack();
            }
        }
        else {
            // With no controller, the base activity's navigation-bar back handling runs.
            super.onNbBack();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Acts only while a custom view from EJSWebChromeClient is showing. Landscape switches to
        // full screen. Portrait leaves full screen and clears the flag, so later rotations do
        // nothing.
        if (EJSWebChromeClient.customViewShowing) {
            switch (newConfig.orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow()
                            .addFlags(
                                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    EJSWebChromeClient.customViewShowing = false;
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageControl.getNavigationBar().hide();
        initBean(savedInstanceState);
        setLayout(R.layout.ejs_webloader_activity);
        if (this.bean != null) {
            int openstyle = this.bean.openStyle;
            // openStyle 1 enters with the same bottom slide that finish uses and also turns off
            // slide-to-close.
            if (openstyle == 1) {
                overridePendingTransition(R.anim.frm_epth5_slide_in_from_bottom,
                        R.anim.frm_epth5_slide_out_to_bottom);
                pageControl.setSlidCloseEnabled(false);
            }
        }
        addFragment(R.id.baseContent);
        registerNetReceiver();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered only if it was created. pageControl is dropped after the
        // base class has finished destroying.
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (pageControl != null) {
            pageControl = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // The base class handles the result first, then the page controller.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        webFragment.getEjsControl().onPermissionsResult(requestCode,
                permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key keeps the bean that initBean loaded.
        if (savedInstanceState.containsKey("bean")) {
            this.bean = (EJSBean) savedInstanceState
                    .getSerializable("bean");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only a non-null bean is saved, so a page that failed initBean restores without one.
        if (this.bean != null) {
            outState.putSerializable("bean", this.bean);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Intents with no action are ignored.
        if (action == null) {
            return;
        }
        if (action
                .equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // 广播网络状态改变
            if (this.webFragment == null) {
                return;
            }
            EJSWebController webController = this.webFragment.getEjsControl();
            if (webController != null) {
                // 判断JS页面注册了OnNetChanged这个方法，才会再广播。
                if (webController.callbackInvoker.hasCallback("OnNetChanged")) {
                    // The page receives a map with a single key, netWorkType, holding the value
                    // that DeviceUtil.getNetworkType returns for this context.
                    Map<String, Object> map = new HashMap<>();
                    map.put("netWorkType",
                            DeviceUtil.getNetworkType(context));
                    webController.callbackInvoker.onNetChanged(map);
                }
            }
        }
    }

}
