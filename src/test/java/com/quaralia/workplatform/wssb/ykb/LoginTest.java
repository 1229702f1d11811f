/*
 * Drives the login screens under Robolectric against the PlatformServer that the rule hands to the
 * server field. start() follows the launcher intent to the main screen and waits for its modules
 * flag. openLogin() taps the gated tab and builds the login activity from the intent that was
 * started. signIn() and setText() fill fields by resource id and press the button. Each test then
 * waits on server state or on the screen finishing, and checks what AppConfig stored. Captcha text
 * and SMS codes are read back from the server instead of being typed as fixed values.
 */
package com.quaralia.workplatform.wssb.ykb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.quaralia.workplatform.wssb.ykb.AppHost.tap;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralia.app.project.view.WSSBLoginActivity;
import com.quaralia.app.project.view.WSSBMainActivity;
import com.quaralia.app.project.view.WSSBMobileLoginActivity;
import com.quaralia.app.view.LoginActivity;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.view.SettingActivity;
import com.quaralia.app.yulingz.YLLoginActivity;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.stubs.server.PlatformServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The login flows from the program's start: the gated tab "我的" of the main screen opens the YL
 * login, whose password and SMS-code tabs sign in against the platform server replacement; the
 * WSSB password and SMS login screens sign in too, and logout from the settings screen opens the
 * login screen with the last user.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Assigned through the callback passed to AppHost.platform. The SMS tests read the captcha
     * uuid, its text and the issued codes from here.
     */
    private PlatformServer server;

    /**
     * JUnit runs this rule around every test. The lambda is how the class gets the PlatformServer
     * the rule works with.
     */
    @Rule
    public final TestRule platform = AppHost.platform(s -> server = s);

    @Test
    public void passwordLogin() throws Exception {
        WSSBMainActivity main = start();
        YLLoginActivity login = openLogin(main);
        tap(login.findViewById(R.id.ll_fr));
        // A wrong password comes first. The test expects the error toast and the screen to stay
        // open, so a failed sign-in must not finish the activity.
        signIn(login, "zhangsan", "wrong-pass");
        assertTrue(AppHost.waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(login.isFinishing());

        // The same screen is reused for the right password. Finishing within 5000 ms is the sign
        // that login succeeded.
        signIn(login, "zhangsan", "Zs#2026pass");
        assertTrue(AppHost.waitUntil(login::isFinishing, 5000));
        assertEquals("zhangsan", AppConfig.getInstance().getUserAccount());
        // Once signed in, the gated tab no longer opens the login. The main screen switches to it
        // instead, which is index 2.
        tap(main, "我的");
        assertEquals(2, main.currentTabIndex);
    }

    @Test
    public void smsCodeLogin() throws Exception {
        YLLoginActivity login = openLogin(start());
        // With the mobile field empty, the code button is refused at once with a toast, before any
        // request is made.
        tap(login.findViewById(R.id.wssb_yzm_btn));
        assertEquals(login.getString(R.string.mobile_no_empty), ShadowToast.getTextOfLatestToast());

        String mobile = "13800000002";
        setText(login, R.id.wssb_mobile_login_et, mobile);
        tap(login.findViewById(R.id.wssb_yzm_btn));
        // The code button first asks for a captcha. The server records the uuid it issued, so
        // waiting on it shows that the request arrived.
        assertTrue(AppHost.waitUntil(() -> server.lastCaptchaUuid() != null, 5000));
        // Gives the captcha dialog time to show before ShadowDialog.getLatestDialog() is read.
        AppHost.settle(500);
        Dialog captcha = ShadowDialog.getLatestDialog();
        ((TextView) captcha.findViewById(R.id.et_code)).setText(server.captchaText(server.lastCaptchaUuid()));
        // Confirming with the text the server issued for that uuid makes it send the SMS code,
        // which the server keeps per mobile number.
        tap(captcha.findViewById(R.id.btn_confirm));
        assertTrue(AppHost.waitUntil(() -> server.smsCode(mobile) != null, 5000));

        // The code typed is the one the server generated for this number, so the login only
        // succeeds if the app sent that same mobile.
        setText(login, R.id.wssb_login_yzm_et, server.smsCode(mobile));
        tap(login.findViewById(R.id.wssb_btn_login));
        assertTrue(AppHost.waitUntil(login::isFinishing, 5000));
        assertTrue(AppConfig.getInstance().isLogin());
        // The stored account is the one the server answers for this number. It differs from the
        // account used by the password tests.
        assertEquals("lisi", AppConfig.getInstance().getUserAccount());
    }

    @Test
    public void smsCodeSentAsPrefixedPassword() throws Exception {
        YLLoginActivity login = openLogin(start());
        // wssb_dx_tv starts the separate mobile-login screen for a result. The shadow hands back
        // that intent so the screen can be built from it.
        tap(login.findViewById(R.id.wssb_dx_tv));
        Intent next = shadowOf(login).getNextStartedActivityForResult().intent;
        WSSBMobileLoginActivity mobileLogin = Robolectric.buildActivity(WSSBMobileLoginActivity.class, next).setup().get();
        String mobile = "13800000001";
        setText(mobileLogin, R.id.wssb_mobile_login_et, mobile);
        tap(mobileLogin.findViewById(R.id.wssb_yzm_btn));
        assertTrue(AppHost.waitUntil(() -> server.smsCode(mobile) != null, 5000));

        setText(mobileLogin, R.id.wssb_login_yzm_et, server.smsCode(mobile));
        tap(mobileLogin.findViewById(R.id.wssb_btn_login));
        assertTrue(AppHost.waitUntil(mobileLogin::isFinishing, 5000));
        // After the SMS sign-in, both the stored account and the ejs_key_isLogin flag are set, the
        // flag as the string "1".
        assertEquals("zhangsan", AppConfig.getInstance().getUserAccount());
        assertEquals("1", AppConfig.getConfigValue("ejs_key_isLogin"));
    }

    @Test
    public void wssbPasswordLogin() throws Exception {
        WSSBMainActivity main = start();
        // no screen of the code starts this one (the manifest declares it): opened from the main screen
        WSSBLoginActivity login = Robolectric.buildActivity(WSSBLoginActivity.class, new Intent(main, WSSBLoginActivity.class).putExtra("from", "main")).setup().get();
        // This screen has its own id and password fields. They are filled directly because
        // signIn() takes a YLLoginActivity.
        setText(login, R.id.wssb_login_et, "zhangsan");
        setText(login, R.id.wssb_login_psd, "Zs#2026pass");
        tap(login.findViewById(R.id.wssb_btn_login));
        assertTrue(AppHost.waitUntil(login::isFinishing, 5000));
        // On success this screen stores the id under ejs_WSSB_LoginId and starts the main screen
        // before finishing.
        assertEquals("zhangsan", AppConfig.getConfigValue("ejs_WSSB_LoginId"));
        assertEquals(WSSBMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        tap(main, "我的");
        assertEquals(2, main.currentTabIndex);
    }

    @Test
    public void logoutAsksForLoginAgain() throws Exception {
        // nativeSignedIn returns the native main screen already signed in. The fourth child of its
        // tab bar leads to the 设置 row.
        MainActivity main = AppHost.nativeSignedIn(server, "zhangsan", "Zs#2026pass");
        tap(((ViewGroup) main.findViewById(R.id.wssb_ll_tab)).getChildAt(3));
        tap(main, "设置");
        SettingActivity settings = AppHost.followTo(AppHost.waitForNextActivity(main, 5000), SettingActivity.class);
        // The logout row is found by its label text, then the confirmation dialog's positive
        // button is pressed.
        tap(settings, settings.getString(R.string.user_btn_logout));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Logout clears both the login flag and the stored user token. The last login id is kept,
        // and the login screen shows it below.
        assertFalse(AppConfig.getInstance().isLogin());
        assertTrue(AppConfig.getConfigValue("key_userToken").isEmpty());
        LoginActivity login = AppHost.followTo(AppHost.waitForNextActivity(settings, 5000), LoginActivity.class);
        assertEquals("zhangsan", ((TextView) login.findViewById(R.id.et_loginid)).getText().toString());
    }

    /** The program from its launcher to the main screen, once that has its modules. */
    private static WSSBMainActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // followTo walks the started activities from the launcher intent until it reaches the main
        // screen, then ready() holds the test until the modules have loaded.
        return ready(AppHost.followTo(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), WSSBMainActivity.class));
    }

    private static WSSBMainActivity ready(WSSBMainActivity main) throws Exception {
        // Waits up to 10000 ms for the ejs_key_modules_success config value to read "1". The test
        // goes no further until it does.
        assertTrue(AppHost.waitUntil(() -> "1".equals(AppConfig.getConfigValue("ejs_key_modules_success")), 10000));
        return main;
    }

    /** Taps the gated tab while logged out: the YL login opens. */
    private static YLLoginActivity openLogin(WSSBMainActivity main) throws Exception {
        // While logged out, tapping the gated tab must start the YL login. The assertions fail
        // fast on a null intent or another screen before the activity is built.
        tap(main, "我的");
        Intent next = AppHost.waitForNextActivity(main, 5000);
        assertNotNull(next);
        assertEquals(YLLoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(YLLoginActivity.class, next).setup().get();
    }

    /**
     * Fills the account and password fields and presses the login button. The result arrives
     * asynchronously, so callers wait on a toast or on the screen finishing.
     */
    private static void signIn(YLLoginActivity login, String account, String password) {
        setText(login, R.id.wssb_login_et, account);
        setText(login, R.id.wssb_login_psd, password);
        tap(login.findViewById(R.id.wssb_btn_login));
    }

    /**
     * Sets the text of the TextView with this id. A missing id, or a view of another type, fails
     * with an exception.
     */
    private static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
