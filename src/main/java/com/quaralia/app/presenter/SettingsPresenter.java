/*
 * Runs the security settings page. start syncs the toggles from GestureUtils, FingerUtils and
 * countProvider. setVisible and refresh open gesture screens through launchGesture, and release
 * opens fingerprint login after its checks pass. onActivityResult applies the change once a
 * launched screen returns, keyed on request code. The two locks exclude each other: gesture
 * changes are refused while fingerprint is enabled, and fingerprint login is refused while gesture
 * is enabled.
 */
package com.quaralia.app.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.quaralia.app.contract.CountProvider;
import com.quaralia.app.contract.SettingsView;
import com.quaralia.app.contract.ToggleView;
import com.quaralia.app.settings.CountProviderImpl;
import com.quaralia.app.view.ChangePwdActivity;
import com.quaralia.ui.lock.finger.util.FingerUtils;
import com.quaralia.ui.util.lockpattern.gesture.GestureUtils;
import com.quaralia.ui.lock.gesture.util.codes.RequestCodes;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.component.lockfinger.activity.FingerLoginActivity;
import com.quaralia.ui.component.lockpattern.activity.CreateGestureActivity;
import com.quaralia.ui.component.lockpattern.activity.GestureLoginActivity;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;
import com.quaralia.workplatform.wssb.ykb.R;

public class SettingsPresenter implements SettingsView {
    private PageControl pageControl;
    private ToggleView  toggleView;
    private CountProvider    countProvider;

    public SettingsPresenter(PageControl settingToolListView, ToggleView toggle) {
        this.pageControl = settingToolListView;
        this.toggleView = toggle;
        this.countProvider = new CountProviderImpl();
    }

    @Override
    public void init() {
        if (toggleView != null) {
            toggleView = null;
        }
        if (pageControl != null) {
            pageControl = null;
        }
    }

    @Override
    public void bindEvents() {
        if (pageControl != null) {
            ChangePwdActivity.go(pageControl.getContext());
        }
    }

    @Override
    public void setVisible(boolean isOn) {
        if (FingerUtils.isFingerEnabled()) {
            if (pageControl != null) {
                pageControl.toast(pageControl.getContext().getString(R.string.set_toast_lockfinger_close));
                return;
            }
        }
        if (isOn) {
            launchGesture(RequestCodes.CLOSE_GESTURE);
        } else {
            launchGesture(RequestCodes.CREATE_GESTURE);
        }
    }

    @Override
    public void setLoading(boolean visible) {

    }

    @Override
    public void start() {
        if (toggleView != null) {
            toggleView.showLockPattern(GestureUtils.isGestureEnabled());
        }
        // The fingerprint state is pushed only on devices where fingerprint is supported.
        if (FingerUtils.isFingerSupported() && toggleView != null) {
            toggleView.setLoading(FingerUtils.isFingerEnabled());
        }
        // A count of -1 or below leaves the toggle untouched. Exactly 1 turns it on, and any other
        // non-negative count turns it off, e.g. 0 or 2 gives false.
        int count = countProvider.getCount();
        if (count > -1 && toggleView != null) {
            toggleView.setAutoRefresh(count == 1);
        }
    }

    @Override
    public void refresh() {
        // Opens gesture login with LOGIN_GESTURE; onActivityResult has no branch for that code, so
        // nothing changes on return.
        launchGesture(RequestCodes.LOGIN_GESTURE);
    }

    @Override
    public void release() {
        if (GestureUtils.isGestureEnabled()) {
            if (pageControl != null) {
                pageControl.toast(pageControl.getContext().getString(R.string.set_toast_lockpattern_close));
                return;
            }
        }
        if (!FingerUtils.isFingerRegistered()) {
            if (pageControl != null) {
                AlertDialogHelper.showAlert(pageControl.getContext(),
                        pageControl.getContext().getString(R.string.prompt),
                        pageControl.getContext().getString(R.string.set_text_lockfinger_remind1), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ACTION_SETTINGS opens the main system settings, where the user
                                // can register a fingerprint.
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                pageControl.getContext().startActivity(intent);
                            }
                        });
                return;
            }
        }
        if (pageControl != null) {
            FingerLoginActivity.startForResult(pageControl.getActivity());
        }
    }

    /**
     * Maps each request code to its gesture screen and passes the same code on, so the result
     * comes back under it. An unknown code or a null pageControl launches nothing.
     */
    private void launchGesture(int requestCode) {
        if (requestCode == RequestCodes.CREATE_GESTURE && pageControl != null) {
            CreateGestureActivity.go(pageControl.getActivity(), requestCode);
        } else if (requestCode == RequestCodes.LOGIN_GESTURE && pageControl != null) {
            GestureLoginActivity.startLoginForResult(pageControl.getActivity(), requestCode);
        } else if (requestCode == RequestCodes.CLOSE_GESTURE && pageControl != null) {
            GestureLoginActivity.startForResult(pageControl.getActivity(), requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
        //成功进入创建手势密码页
        if (requestCode == RequestCodes.CREATE_GESTURE && toggleView != null) {
            GestureUtils.enableGesture();
            toggleView.showLockPattern(true);
        }
        //成功进行手势解锁并关闭手势功能
        else if (requestCode == RequestCodes.CLOSE_GESTURE && toggleView != null) {
            GestureUtils.disableGesture();
            toggleView.showLockPattern(false);
        }
        //切换指纹来解锁并更改列表指纹项状态
        else if (requestCode == RequestCodes.FINGER_TOGGLE && toggleView != null) {
            // Flips the stored fingerprint setting from its current value rather than setting a
            // fixed one, and mirrors the new state on the toggle.
            if (FingerUtils.isFingerEnabled()) {
                FingerUtils.disableFinger();
                toggleView.setLoading(false);
            } else {
                FingerUtils.enableFinger();
                toggleView.setLoading(true);
            }
        }
    }
}
