/*
 * Runs the launch screen. It shows a full-screen splash image, makes sure storage permission is
 * held, and then starts a SplashPresenter that reports back through the MessageView callbacks.
 * Depending on the callback, the screen opens the main screen, opens a web page through the plugin
 * manager, shows an error alert, or routes through a fingerprint or gesture unlock screen. A
 * launch that only brings an existing task forward finishes at once, except on the first run.
 */
package com.quaralia.app.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaralia.app.contract.MessageView;
import com.quaralia.app.contract.SimpleView;
import com.quaralia.app.presenter.SplashPresenter;
import com.quaralia.app.project.view.WSSBMainActivity;
import com.quaralia.app.widget.sendto.SendToActivity;
import com.quaralia.app.widget.sendto.SendToManager;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.device.DeviceUtil;
import com.quaralia.core.device.PermissionUtil;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.component.lockfinger.activity.FingerLoginActivity;
import com.quaralia.ui.component.lockpattern.activity.GestureLoginActivity;
import com.quaralia.ui.lock.finger.util.FingerprintUtils;
import com.quaralia.ui.util.lockpattern.gesture.GestureUtils;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;
import com.quaralia.workplatform.wssb.ykb.R;

import java.util.HashMap;
import java.util.Map;

public class InitActivity extends FrmBaseActivity implements MessageView {
    private SimpleView splashPresenter;
    private ImageView splashView;

    @Override
    public void clear() {
        startActivity(new Intent(this, WSSBMainActivity.class));
        finish();
    }

    @Override
    public void showMessage(String url) {
        // The URL goes to the plugin call under pageurl, and this screen closes right after the
        // call.
        Map<String, String> params = new HashMap<>();
        params.put("pageurl", url);
        PluginManager.getInstance().invoke(this, "ejs.provider.openNewPage", params, null);
        finish();
    }

    @Override
    public void onInitFailed(String url) {
        // The alert's button closes the launch screen.
        AlertDialogHelper.showAlert(this, getString(R.string.warn), url, false, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                InitActivity.this.finish();
            }
        });
    }

    public void initView() {
        // Hides the status page, the toolbar and the navigation bar so the splash image fills the
        // window.
        DeviceUtil.setFullScreen(this, false);
        pageControl.setStatusPageEnabled(false);
        pageControl.setToolbarVisible(false);
        pageControl.getNavigationBar().hide();
        this.splashView = new ImageView(this);
        this.splashView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.splashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.splashView.setImageResource(R.mipmap.img_init_bg);
        setLayout(this.splashView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Finish when started on top of an already running task
        boolean broughtToFront = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
        // A launch counts as a relaunch when the intent was brought to the front, or when a
        // launcher MAIN intent lands in a task that this activity is not the root of. The first
        // run is never treated as a relaunch.
        boolean relaunched = broughtToFront || (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(getIntent().getAction()));
        if (relaunched && AppContext.getInstance().isFirstRun()) {
            relaunched = false;
        }
        // super.onCreate still runs before the early finish, because Android fails an activity
        // whose onCreate returns without calling it.
        super.onCreate(savedInstanceState);
        if (relaunched) {
            finish();
            return;
        }
        initView();
        // Without storage permission the presenter is started later, from
        // onRequestPermissionsResult.
        if (!PermissionUtil.hasPermissions(getContext(), PermissionUtil.STORAGE_PERMISSIONS)) {
            PermissionUtil.requestPermissions2(getContext(), PermissionUtil.STORAGE_PERMISSIONS, PermissionUtil.STORAGE_REQUEST_CODE);
        } else {
            this.splashPresenter = new SplashPresenter(this.pageControl, this);
            this.splashPresenter.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SimpleView simpleView = this.splashPresenter;
        // The presenter started in onCreate or after the permission result is kept in this field.
        if (simpleView != null) {
            simpleView.onDestroy();
        }
    }

    @Override
    protected boolean enableSlidClose() {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The presenter starts for this request code whether or not permission was granted, since
        // grantResults is not checked. An IllegalArgumentException from starting it is only
        // logged.
        if (requestCode == PermissionUtil.STORAGE_REQUEST_CODE) {
            try {
                this.splashPresenter = new SplashPresenter(this.pageControl, this);
                this.splashPresenter.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void refresh() {
        // Fingerprint unlock takes precedence over gesture unlock. In each case the screen opened
        // after unlocking is the send-to screen when a shared file URL is pending.
        if (FingerprintUtils.isFingerprintAvailable()) {
            if (SendToManager.getInstance().hasFileUrl()) {
                FingerLoginActivity.go(this, SendToActivity.class);
            } else {
                FingerLoginActivity.go(this, MainActivity.class);
            }
        } else if (GestureUtils.isGestureEnabled()) {
            if (SendToManager.getInstance().hasFileUrl()) {
                GestureLoginActivity.go(this, SendToActivity.class);
            } else {
                GestureLoginActivity.go(this, WSSBMainActivity.class);
                finish();
            }
        } else {
            if (SendToManager.getInstance().hasFileUrl()) {
                // This path returns before the final finish, so the launch screen stays beneath
                // the send-to screen.
                SendToActivity.go(getActivity());
                return;
            }
            startActivity(new Intent(this, WSSBMainActivity.class));
            finish();
        }
        finish();
    }
}
