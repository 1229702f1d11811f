/*
 * Unlocks the app by checking a drawn pattern against the bytes stored under the gesture key. init
 * reads the launch extras and the stored pattern, wires the listener and allows five attempts.
 * Each mismatch decrements errorCount, and at zero an alert logs the user out when clicked. On a
 * match, onUnlockSuccess opens CreateGestureActivity for a REQUEST_CREATE launch, or otherwise the
 * class named in the mainClassName extra, then finishes with RESULT_OK. The forget and change-user
 * buttons both log out after a confirmation dialog; forget also removes the stored gesture first.
 */
package com.quaralia.ui.component.lockpattern.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.image.AvatarBinder;
import com.quaralia.ui.R;
import com.quaralia.ui.util.lockpattern.gesture.GestureUtils;
import com.quaralia.ui.util.lockpattern.gesture.storage.GestureStorage;
import com.quaralia.ui.util.lockpattern.gesture.constant.GestureConstants;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.component.lockpattern.widget.LockPatternView;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;

import java.util.List;

public class GestureLoginActivity extends FrmBaseActivity {

    private LockPatternView patternView;
    private ImageView headImage;
    private TextView headNameTv;
    private TextView changeUserBtn;
    private TextView messageTv, forgetBtn, nameTv;
    private LinearLayout rootLayout;
    private GestureStorage gestureStore;
    /**
     * Loaded once in init and passed to GestureUtils.matches for every drawing.
     */
    private byte[] savedPattern;

    /**
     * Remaining attempts. init sets it to 5, and the ERROR message shows it.
     */
    private int errorCount;

    /**
     * Fully qualified class name from the "mainClassName" extra, which only go(Context, Class)
     * puts. It is loaded by reflection after a successful unlock.
     */
    private String mainClassName;

    /**
     * Read from the "requestCode" extra, with DEFAULT_REQUEST when the extra is absent. It decides
     * how Back behaves and where a successful unlock leads.
     */
    private int requestCode;

    private enum LoginStatus {

        DEFAULT(R.string.gesture_default, R.color.grey_a5a5a5), ERROR(R.string.gesture_error,
            R.color.red_warning), CORRECT(R.string.gesture_correct, R.color.grey_a5a5a5);

        private int textRes;
        private int colorRes;

        private LoginStatus(int textRes, int colorRes) {
            this.textRes = textRes;
            this.colorRes = colorRes;
        }
    }

    @Override
    protected boolean enableSlidClose() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_gesture_login_activity);
        pageControl.getNavigationBar().hide();
        headImage = (ImageView) this.findViewById(R.id.iv_head);
        headNameTv = (TextView) this.findViewById(R.id.tv_head);
        patternView = (LockPatternView) findViewById(R.id.lockPatternView);
        messageTv = (TextView) findViewById(R.id.messageTv);
        forgetBtn = (TextView) findViewById(R.id.forgetGestureBtn);
        changeUserBtn = (TextView) findViewById(R.id.changeuserBtn);
        nameTv = (TextView) findViewById(R.id.nameTv);
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        String displayName = AppConfig.getInstance().getUserInfo().optString("displayname");
        nameTv.setText(displayName);
        AvatarBinder.bindAvatar(headImage, headNameTv, displayName, AppConfig.getInstance().getUserPhotoUrl());
        forgetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogHelper.showConfirmDialog(getActivity(), getString(R.string.gesture_forget_gesture),
                        getString(R.string.gesture_relogin), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The gesture is cleared through GestureUtils and its stored entry
                                // removed before logout, so the old pattern is gone from storage
                                // when the user signs in again.
                                GestureUtils.clear();
                                gestureStore.remove(GestureUtils.getGestureKey());
                                AppContext.getInstance().logout(getContext());
                            }
                        }, null);
            }
        });
        changeUserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogHelper.showConfirmDialog(getActivity(), getString(R.string.gesture_changge_user),
                        getString(R.string.gesture_confirm_changge_user), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Unlike forgetting, changing user logs out but leaves the stored
                                // gesture in place.
                                AppContext.getInstance().logout(getContext());
                            }
                        }, null);
            }
        });
        init();
    }

    /**
     * Adds the status bar height to the existing top padding in immersive mode, e.g. 16 plus a
     * 24-pixel bar gives 40. init calls it once; calling it again would add the height again.
     */
    private void applyTopPadding() {
        if (pageControl.isImmersive()) {
            rootLayout.setPadding(rootLayout.getPaddingLeft(),
                    rootLayout.getPaddingTop() + pageControl.getStatusBarHeight(),
                    rootLayout.getPaddingRight(), rootLayout.getPaddingBottom());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When neither REQUEST_MAIN nor REQUEST_CREATE matches, including a plain go() launch,
        // Back opens the home screen instead of closing this screen. Returning true consumes the
        // key. For those two codes, default Back handling applies.
        if (requestCode != GestureConstants.REQUEST_MAIN && requestCode != GestureConstants.REQUEST_CREATE
                && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            pageControl.getActivity().startActivity(home);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            // A null pattern is ignored and does not cost an attempt.
            if (pattern != null) {
                if (GestureUtils.matches(pattern, savedPattern)) {
                    updateStatus(LoginStatus.CORRECT);
                } else {
                    // Example: starting at 5, the fourth wrong drawing leaves 1, and ERROR shows
                    // that count. The fifth drawing reaches 0 and shows the logout alert instead
                    // of ERROR.
                    errorCount--;
                    if (errorCount <= 0) {
                        AlertDialogHelper.showAlert(getContext(),
                                getResources().getString(R.string.prompt),
                                getString(R.string.gesture_error_relogin), false,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AppContext.getInstance().logout(getContext());
                                    }
                                });
                    } else {
                        updateStatus(LoginStatus.ERROR);
                    }
                }
            }
        }

        @Override
        public void onPatternCleared() {
            patternView.clearPattern();
        }
    };

    private void updateStatus(LoginStatus status) {
        messageTv.setTextColor(getResources().getColor(status.colorRes));
        switch (status) {
            case DEFAULT:
                messageTv.setText(status.textRes);
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case ERROR:
                // The message string is formatted with the remaining attempt count as its
                // argument.
                String message = getString(status.textRes, errorCount);
                messageTv.setText(message);
                patternView.setPattern(LockPatternView.DisplayMode.ERROR);
                break;
            case CORRECT:
                messageTv.setText(status.textRes);
                onUnlockSuccess();
                break;
        }
    }

    /**
     * savedPattern is loaded before the listener is attached, so every detected drawing is
     * compared against the stored bytes. updateStatus(DEFAULT) does not read errorCount, so
     * setting the count afterwards is harmless.
     */
    public void init() {
        mainClassName = getIntent().getStringExtra("mainClassName");
        requestCode = getIntent().getIntExtra("requestCode", GestureConstants.DEFAULT_REQUEST);
        gestureStore = GestureStorage.getInstance(this);
        savedPattern = gestureStore.load(GestureUtils.getGestureKey());
        patternView.setOnPatternListener(patternListener);
        patternView.setTactileFeedbackEnabled(true);
        updateStatus(LoginStatus.DEFAULT);
        setErrorCount(5);
        applyTopPadding();
    }

    /**
     * The finally block runs on every path, including an unknown class name or no target at all,
     * so this screen always sets RESULT_OK and closes. A class that cannot be found only prints a
     * stack trace and opens nothing.
     */
    public void onUnlockSuccess() {
        try {
            if (requestCode == GestureConstants.REQUEST_CREATE) {
                // A REQUEST_CREATE launch goes on to drawing a new pattern once the current one is
                // verified.
                CreateGestureActivity.go(this, GestureConstants.REQUEST_CREATE);
            } else if (!TextUtils.isEmpty(mainClassName)) {
                Class<?> mainClass = Class.forName(mainClassName);
                startActivity(new Intent(this, mainClass));
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Overwrites the remaining attempts outright; earlier mistakes are not carried over.
     */
    public void setErrorCount(int count) {
        errorCount = count;
    }

    /**
     * 跳转到手势密码登录界面
     * 
     * @param context 上下文
     */
    public static void go(Context context) {
        context.startActivity(new Intent(context, GestureLoginActivity.class));
    }

    /**
     * 跳转到手势密码登录界面
     * 
     * @param context 上下文
     * @param mainClass app主界面的class
     */
    public static void go(Context context, Class mainClass) {
        Intent intent = new Intent(context, GestureLoginActivity.class);
        intent.putExtra("mainClassName", mainClass.getName());
        context.startActivity(intent);
    }

    /**
     * 跳转到手势密码登录界面
     * 
     * @param activity 父activity
     * @param requestCode 请求码
     */
    public static void startForResult(Activity activity, int requestCode) {
        // The code travels both as an extra, which init reads to choose Back and unlock behaviour,
        // and as the request code for the returned result.
        Intent intent = new Intent(activity, GestureLoginActivity.class);
        intent.putExtra("requestCode", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转到手势密码登录验证界面
     * 
     * @param activity 父activity
     * @param requestCode 请求码
     */
    public static void startLoginForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, GestureLoginActivity.class);
        intent.putExtra("requestCode", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }
}
