/*
 * Drives the login screen: it checks the typed login id and password, sends them to a
 * LoginPresenter through submit, and overrides contract methods that end the flow in different
 * ways. The clear path marks the app as logged in and opens SendToActivity when a shared file is
 * pending, otherwise MainActivity. The onSave path passes the credentials on to
 * DeviceCheckActivity. Stored user info from AppConfig decides whether the avatar shows the saved
 * user's photo and name or the default image. View fields are filled by LoginActivity_ViewBinding,
 * initView attaches the listeners, and the presenter is created last in onCreate and released in
 * onDestroy.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.app.contract.NavigationView;
import com.quaralia.app.contract.ValidatedFormView;
import com.quaralia.app.presenter.LoginPresenter;
import com.quaralia.app.widget.sendto.SendToActivity;
import com.quaralia.app.widget.sendto.SendToManager;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.device.DeviceUtil;
import com.quaralia.core.util.image.AvatarBinder;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;
import com.quaralia.workplatform.wssb.ykb.R;

import org.json.JSONObject;

public class LoginActivity extends FrmBaseActivity implements NavigationView, View.OnClickListener {

    @BindView(R.id.et_loginid)
    EditText etLoginid;

    @BindView(R.id.et_pwd)
    EditText etPwd;

    @BindView(R.id.iv_head)
    ImageView ivHead;

    @BindView(R.id.tv_head)
    TextView tvHead;

    @BindView(R.id.iv_clear)
    ImageView ivClear;

    @BindView(R.id.iv_showpwd)
    ImageView ivShowPwd;

    @BindView(R.id.btn_login)
    Button btnLogin;

    /**
     * Holds the LoginPresenter built in onCreate; it is null before that, which is why onDestroy
     * checks it.
     */
    private ValidatedFormView presenter;

    /**
     * Counts avatar taps in the current burst; the handler sets it back to 0 after a one-second
     * pause.
     */
    private int loginTapCount = 0;

    // Resets the avatar tap counter once tapping pauses
    private Handler tapResetHandler = new Handler() {
        // The avatar listener only posts what = 0 and cancels earlier ones, so a delivered message
        // means a full second passed since the last tap.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loginTapCount = 0;
        }
    };

    public static void go(Context context) {
        // Opens the login screen without asking for an update check.
        go(context, false);
    }

    public static void go(Context context, boolean needCheckUpdate) {
        Intent intent = new Intent(context, LoginActivity.class);
        // The flag travels as a boolean extra keyed needCheckUpdate.
        intent.putExtra("needCheckUpdate", needCheckUpdate);
        context.startActivity(intent);
    }

    /**
     * Empties both fields, restores the default avatar and puts focus back on the login id before
     * asking the presenter to wipe the stored user and login info.
     */
    private void clearInputs() {
        ivClear.setVisibility(View.GONE);
        tvHead.setText("");
        etLoginid.setText("");
        etPwd.setText("");
        etLoginid.requestFocus();
        ivHead.setImageResource(R.mipmap.img_head_default_bg);
        presenter.init();
    }

    /**
     * Finishes a successful login: drops the spinner, hides the keyboard from whichever field
     * holds focus, records the logged-in state, then opens the share target if SendToManager holds
     * a file URL and the main screen otherwise.
     */
    @Override
    public void clear() {
        hideLoading();
        if (etLoginid.hasFocus()) {
            DeviceUtil.hideSoftInput(etLoginid);
        } else {
            DeviceUtil.hideSoftInput(etPwd);
        }
        // Set before leaving, because onDestroy only discards a pending shared file while
        // isLogin() is still false.
        AppConfig.getInstance().setLogin(true);
        if (SendToManager.getInstance().hasFileUrl()) {
            SendToActivity.go(getActivity());
        } else {
            MainActivity.go(getContext(), true);
        }

    }

    /**
     * Shows the login_more_fail text in a dialog whose empty negative label and null listeners
     * leave confirm as the only action; attemptLogin calls this when validate rejects the id.
     */
    @Override
    public void reset() {
        hideLoading();
        AlertDialogHelper.showConfirmDialog(pageControl.getContext(), getString(R.string.login_more_fail), null, false,
                getString(R.string.confirm), "", null, null);
    }

    /**
     * Passes the same normalized credentials as attemptLogin (id trimmed and lower-cased, password
     * trimmed) to DeviceCheckActivity, then finishes so Back does not return here.
     */
    @Override
    public void onSave() {
        hideLoading();
        DeviceCheckActivity.go(this, etLoginid.getText().toString().trim().toLowerCase(),
                etPwd.getText().toString().trim());
        finish();
    }

    /**
     * Re-enables the login button and toasts the message, falling back to login_fail when it is
     * null or empty; no toast while the activity is finishing.
     */
    @Override
    public void setMessage(final String message) {
        hideLoading();
        btnLogin.setClickable(true);
        if (!isFinishing()) {
            toast(TextUtils.isEmpty(message) ? getString(R.string.login_fail) : message);
        }
    }

    /**
     * Prefills a non-empty id, moves focus to the password and shows the stored display name and
     * photo; a null or empty id keeps only the default avatar.
     */
    @Override
    public void navigate(String loginId) {
        if (!TextUtils.isEmpty(loginId)) {
            etLoginid.setText(loginId);
            etPwd.requestFocus();

            JSONObject user = AppConfig.getInstance().getUserInfo();
            String userName = user.optString("displayname");
            AvatarBinder.bindAvatar(ivHead, tvHead, userName, AppConfig.getInstance().getUserPhotoUrl());
        } else {
            ivHead.setImageResource(R.mipmap.img_head_default_bg);
        }
    }

    /**
     * Registers every listener on the bound views; none touches the presenter until a tap or key
     * arrives, so this can run before the presenter exists.
     */
    public void initView() {
        btnLogin.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        ivShowPwd.setOnClickListener(this);
        // Starts masked; togglePasswordVisibility restores this same combination when hiding the
        // text again.
        etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        etLoginid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible only while the id field has text, so clearInputs can
                // only be reached from a non-empty field.
                if (!TextUtils.isEmpty(s)) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String userLoginId = etLoginid.getText().toString();
                    // The empty check matters because optString returns an empty string for a
                    // missing loginid, so an empty field would otherwise count as a match and show
                    // the stored avatar.
                    if (!"".equals(userLoginId) && TextUtils.equals(userLoginId,
                            AppConfig.getInstance().getUserInfo().optString("loginid"))) {
                        JSONObject user = AppConfig.getInstance().getUserInfo();
                        String userName = user.optString("displayname");
                        AvatarBinder.bindAvatar(ivHead, tvHead, userName, AppConfig.getInstance().getUserPhotoUrl());
                    } else {
                        // Any other id blanks the name and shows the default avatar, so a
                        // different user never sees the stored photo.
                        tvHead.setText("");
                        ivHead.setImageResource(R.mipmap.img_head_default_bg);
                    }
                }
            }
        });

        etPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's Go action or a hardware Enter key-down; event is null for
                // soft-keyboard actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_GO
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    attemptLogin();
                }
                // Returns true for every action, so the field consumes it and default editor
                // handling never runs.
                return true;
            }
        });

        // Tapping the avatar ten times in quick succession opens the config page
        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling and rescheduling on each tap means the counter resets only after a
                // full second without a tap.
                tapResetHandler.removeMessages(0);
                tapResetHandler.sendEmptyMessageDelayed(0, 1000);
                // Checked before the increment: taps one to nine raise the count to 9, the tenth
                // sees 9 and opens ConfigActivity, and an eleventh within the second sees 10 and
                // does nothing.
                if (loginTapCount == 9) {
                    ConfigActivity.go(getContext());
                }
                loginTapCount++;
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Views are matched by identity against the bound fields.
        if (v == btnLogin) {
            attemptLogin();
        } else if (v == ivClear) {
            clearInputs();
        } else if (v == ivShowPwd) {
            togglePasswordVisibility();
        }
    }

    @Override
    protected boolean enableSlidClose() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageControl.setStatusBarVisible(false);
        pageControl.setToolbarVisible(false);
        pageControl.getNavigationBar().hide();
        setLayout(R.layout.wpl_login_activity);
        // Runs after setLayout because it dereferences the view fields.
        initView();

        // Created after the views are ready, since the presenter receives this activity as its
        // view.
        presenter = new LoginPresenter(pageControl, this);
        presenter.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending shared file only if login never completed and this launch carried the
        // sendto_sendfileurl extra; once clear() sets the login flag, the URL survives for
        // SendToActivity.
        if (!AppConfig.getInstance().isLogin() && getIntent().hasExtra("sendto_sendfileurl")) {
            SendToManager.getInstance().clearFileUrl();
        }
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    public void attemptLogin() {
        // The id is trimmed and lower-cased, so " UserA " becomes "usera"; the password is only
        // trimmed.
        String userName = etLoginid.getText().toString().trim().toLowerCase();
        String password = etPwd.getText().toString().trim();

        // Check for a valid user name.
        if (TextUtils.isEmpty(userName)) {
            toast(this.getString(R.string.login_id_empty));
            return;
        }
        // Check for a valid password
        else if (TextUtils.isEmpty(password)) {
            toast(this.getString(R.string.login_pwd_empty));
            return;
        }

        // The loading indicator is shown even when submit is skipped because isRequesting()
        // returns true.
        if (presenter.validate(userName)) {
            showLoading(getString(R.string.login_ing));
            if (!presenter.isRequesting()) {
                presenter.submit(userName, password, null);
            }
        } else {
            // A rejected id shows the reset() dialog without submitting anything.
            reset();
        }

    }

    public void togglePasswordVisibility() {
        // Any type other than visible-password, including the masked combination set in initView,
        // counts as hidden, so the first call reveals the text.
        if (etPwd.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            ivShowPwd.setImageResource(R.mipmap.img_open_eyes_btn);
        } else {
            etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            ivShowPwd.setImageResource(R.mipmap.img_close_eyes_btn);
        }

        // Changing the input type can move the caret, so it is put back after the last character.
        Editable etext = etPwd.getText();
        Selection.setSelection(etext, etext.length());
    }

    @Override
    public void setScreenShotEnable() {
        // FLAG_SECURE makes the system block screenshots and show the window blank in screen
        // recordings and the recent-apps list.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }
}
