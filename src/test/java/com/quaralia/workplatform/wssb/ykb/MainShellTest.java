/*
 * Exercises the native shell against the PlatformServer held in the server field. lock() enrols a
 * fingerprint in the shadow FingerprintManager and follows the launcher to the lock screen.
 * unlock() then succeeds the authentication and builds the main screen. startServerWith() restarts
 * the server on edited app.json data when a test needs short tokens or an update. Login outcomes
 * are read from toasts, from dialogs through latestDialogSays(), from the next started intent and
 * from AppConfig. tokenRequests() counts login calls in the server's request log, so a test can
 * prove a request was not sent.
 */
package com.quaralia.workplatform.wssb.ykb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.quaralia.workplatform.wssb.ykb.AppHost.tap;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.quaralia.app.view.ChangePwdActivity;
import com.quaralia.app.view.DeviceCheckActivity;
import com.quaralia.app.view.LoginActivity;
import com.quaralia.app.view.MainActivity;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.AppInfo;
import com.quaralia.core.util.common.DateUtil;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.stubs.server.PlatformServer;
import com.quaralia.ui.component.lockfinger.activity.FingerLoginActivity;
import com.quaralia.ui.lock.finger.util.FingerUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The native shell: the splash's fingerprint unlock into the four-tab main screen (or on to the
 * password login), the native
 * login with its lock-out and trusted-device check, the expired session and the password change
 * that ask to log in again, and the update offer.
 */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    /**
     * Replaced by startServerWith() and by the expired-session test, so later reads get the server
     * now running.
     */
    private PlatformServer server;

    /**
     * JUnit runs this rule around every test, and its callback stores the PlatformServer in the
     * field above.
     */
    @Rule
    public final TestRule platform = AppHost.platform(s -> server = s);

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fingerprintUnlockOpensMainWithItsFourTabs() throws Exception {
        MainActivity main = unlock();
        ViewGroup tabs = main.findViewById(R.id.wssb_ll_tab);
        // The bottom bar has four children, one per tab, in the order of the titles below.
        assertEquals(4, tabs.getChildCount());
        String[] titles = {"消息", "应用", "通讯录", "我的"};
        for (int i = 0; i < 4; i++) {
            // Each tab is tapped in turn. The settle lets the switch complete before its title and
            // its iv_selected marker are checked.
            tap(tabs.getChildAt(i));
            AppHost.settle(500);
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i).findViewById(R.id.tv_tab)).getText().toString());
            assertEquals(View.VISIBLE, tabs.getChildAt(i).findViewById(R.id.iv_selected).getVisibility());
            AppHost.show(main, "main_tabs");
        }
        // Tapping through every tab leaves the main screen open.
        assertFalse(main.isFinishing());
    }

    @Test
    public void startPageOpensAfterTheUnlock() throws Exception {
        // Points the app-init-jump-url parameter at a page the server itself serves, so the app
        // has a start page to open.
        server.setAppParam("app-init-jump-url", server.baseUrl() + "h5/secret.html");
        // the lock left by back, then a new start: nothing opens over the splash or the lock (unlock()
        // sees to both); the page opens once, over the main screen
        lock().onBackPressed();
        MainActivity main = unlock();
        // The start page opens in EJSWebLoader, started from the main screen.
        Intent page = AppHost.waitForNextActivity(main, 5000);
        assertEquals(EJSWebLoader.class.getName(), page.getComponent().getClassName());
        AppHost.settle(300);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void passwordLoginFromTheFingerprintLock() throws Exception {
        // Signs in first, so the lock belongs to a known user whose id the login screen shows
        // later. The returned main screen is not used.
        AppHost.nativeSignedIn(server, "zhangsan", "Zs#2026pass");
        FingerLoginActivity lock = lock();
        // tv_finger_other leads to password login. Confirming its dialog logs the user out before
        // the login screen opens.
        tap(lock.findViewById(R.id.tv_finger_other));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(AppConfig.getInstance().isLogin());
        LoginActivity login = AppHost.followTo(AppHost.waitForNextActivity(lock, 5000), LoginActivity.class);
        assertEquals("zhangsan", ((TextView) login.findViewById(R.id.et_loginid)).getText().toString());
        signIn(login, "zhangsan", "Zs#2026pass");
        // A correct password from this screen leads back to the main screen within 10000 ms.
        Intent next = AppHost.waitForNextActivity(login, 10000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void fiveWrongPasswordsLockTheId() throws Exception {
        // The first four wrong tries each show the plain error toast. The fifth brings the
        // login_more_fail dialog instead.
        LoginActivity login = AppHost.nativeLogin();
        for (int i = 1; i <= 4; i++) {
            signIn(login, "zhangsan", "wrong-pass");
            assertTrue(AppHost.waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 15000));
            // The toast is reset after each try because all four show the same text. Without the
            // reset, the next wait would pass at once on the previous toast.
            ShadowToast.reset();
        }
        signIn(login, "zhangsan", "wrong-pass");
        assertTrue(AppHost.waitUntil(() -> latestDialogSays(R.string.login_more_fail), 15000));

        // while locked, the right password is refused here and never sent
        long sent = tokenRequests();
        // After the reset, the check below can only pass on a dialog shown by this tap. It runs
        // without a wait, so the refusal happens synchronously on the tap.
        ShadowAlertDialog.reset();
        signIn(login, "zhangsan", "Zs#2026pass");
        assertTrue(latestDialogSays(R.string.login_more_fail));
        // The settle gives any request the tap might send time to reach the server. An unchanged
        // count then means the login was not sent.
        AppHost.settle(500);
        assertEquals(sent, tokenRequests());
    }

    /**
     * Counts the requests in the server's log whose path ends in /mobilelogin or /sso/rest/token.
     * It returns a count rather than a flag, so the test can compare before and after.
     */
    private long tokenRequests() {
        return server.requests().stream().filter(r -> r.endsWith("/mobilelogin") || r.endsWith("/sso/rest/token")).count();
    }

    @Test
    public void newDeviceIsAddedWithTheIssuedCode() throws Exception {
        LoginActivity login = AppHost.nativeLogin();
        signIn(login, "zhangsan", "Zs#2026pass");
        // On first sign-in here, the correct password leads to DeviceCheckActivity instead of the
        // main screen.
        Intent next = AppHost.waitForNextActivity(login, 10000);
        assertEquals(DeviceCheckActivity.class.getName(), next.getComponent().getClassName());
        DeviceCheckActivity check = Robolectric.buildActivity(DeviceCheckActivity.class, next).setup().get();
        // The server keeps the verification code it issued for the account, and the test reads it
        // back to type it.
        String code = server.deviceCode("zhangsan");
        assertNotNull(code);

        // Picks a code that cannot match: if the server issued "000000", "111111" is typed,
        // otherwise "000000".
        typeCode(check, code.equals("000000") ? "111111" : "000000");
        assertTrue(AppHost.waitUntil(() -> latestDialogSays(R.string.device_verify_code_error), 5000));
        // A wrong code leaves the check screen in place, and nothing is started.
        assertEquals(null, shadowOf(check).getNextStartedActivity());

        // The issued code succeeds: a toast confirms the device was added, and the main screen
        // starts with fromLogin set to 1. The default 0 would mean the extra was missing.
        typeCode(check, code);
        next = AppHost.waitForNextActivity(check, 5000);
        assertEquals(check.getString(R.string.device_add_success), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("fromLogin", 0));
        assertTrue(AppConfig.getInstance().isLogin());
    }

    @Test
    public void emptyIdGetsItsToast() throws Exception {
        LoginActivity login = AppHost.nativeLogin();
        signIn(login, "", "Zs#2026pass");
        // An empty id is refused synchronously with a toast. The settle then confirms that no
        // screen was started.
        assertEquals(login.getString(R.string.login_id_empty), ShadowToast.getTextOfLatestToast());
        AppHost.settle(300);
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void expiredSessionAsksToLogInAgain() throws Exception {
        // sessions of five seconds, so the main screen renews its token whenever it comes back
        startServerWith("\"tokenExpiresIn\": 3600", "\"tokenExpiresIn\": 5");
        MainActivity main = AppHost.nativeSignedIn(server, "zhangsan", "Zs#2026pass");
        AppHost.settle(1000);
        // The activity's Instrumentation is read from its private mInstrumentation field. This
        // lets onPause and onResume be driven by hand, with a server restart in between.
        Instrumentation system = ReflectionHelpers.getField(main, "mInstrumentation");
        system.callActivityOnPause(main);
        // meanwhile the platform restarts and knows no session any more
        server = AppHost.restartServer(server);
        // On resume, the main screen renews its five-second token against the restarted server.
        // That server knows no session, so the app answers with the login_expired dialog.
        system.callActivityOnResume(main);
        assertTrue(AppHost.waitUntil(() -> latestDialogSays(R.string.login_expired), 10000));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming logs out, finishes the main screen and starts LoginActivity. That start is
        // read from the application's shadow.
        assertFalse(AppConfig.getInstance().isLogin());
        assertTrue(main.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void forcedPasswordChangeThenLogsInAgain() throws Exception {
        // This account's sign-in brings up the user_modify_init_pwd dialog at once, so it is
        // checked without a wait.
        MainActivity main = AppHost.nativeSignedIn(server, "lisi", "Ls#2026pass");
        assertTrue(latestDialogSays(R.string.user_modify_init_pwd));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming starts the password-change screen, which is built here from that intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class, next).setup().get();
        ((TextView) change.findViewById(R.id.et_oldpwd)).setText("Ls#2026pass");
        ((TextView) change.findViewById(R.id.et_newpwd)).setText("Ls#2027pass");
        ((TextView) change.findViewById(R.id.et_confirmnewpwd)).setText("Ls#2027pass");
        // The first right-hand button of the navigation bar submits the change. Success shows
        // pwd_relogin, and confirming that starts the login screen.
        tap(change.getNbViewHolder().nbRight[0]);
        assertTrue(AppHost.waitUntil(() -> latestDialogSays(R.string.pwd_relogin), 5000));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // the login screen shows the last user: the id, and the avatar's name in place of the default
        assertEquals("lisi", ((TextView) login.findViewById(R.id.et_loginid)).getText().toString());
        assertEquals("李四", ((TextView) login.findViewById(R.id.tv_head)).getText().toString());
        signIn(login, "lisi", "Ls#2027pass");
        next = AppHost.waitForNextActivity(login, 10000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // the changed password ended the forced change: the main screen asks no more
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class, next).setup();
        assertFalse(latestDialogSays(R.string.user_modify_init_pwd));
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        // Swaps the empty update block in app.json for version 9.9.9, with must set to 1 and a
        // file URL. The offer's title then shows "V" plus the version, and the dialog cannot be
        // cancelled.
        startServerWith("\"update\": {\"versionname\": \"\", \"message\": \"\", \"must\": 0, \"url\": \"\"",
                "\"update\": {\"versionname\": \"9.9.9\", \"message\": \"修复了若干问题\", \"must\": 1, \"url\": \"${base}files/sample.txt\"");
        MainActivity main = unlock();
        assertTrue(AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本:V9.9.9", shadowOf(offer).getTitle().toString());
        assertEquals("修复了若干问题", shadowOf(offer).getMessage().toString());
        assertFalse(shadowOf(offer).isCancelable());

        // 立即更新: the new version is downloaded and handed to the installer
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        // Registers the download path with the StatFs shadow: 1000 blocks in all, 900 free and 900
        // available, so a free-space query on that path sees room.
        ShadowStatFs.registerStats(AppInfo.getDownloadPath(), 1000, 900, 900);
        tap(offer.getButton(DialogInterface.BUTTON_POSITIVE));
        // A one-element array lets the lambda store the intent it finds, since a lambda may only
        // capture effectively final locals.
        Intent[] install = new Intent[1];
        assertTrue(AppHost.waitUntil(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null, 15000));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        // The install intent points at a file named after the version, 9.9.9.apk.
        assertEquals("9.9.9.apk", install[0].getData().getLastPathSegment());
        // an update chosen is no prompt cancelled for the day
        assertNotEquals(DateUtil.format(new Date(), "yyyyMMdd"), AppConfig.getConfigValue("UpdateCancel"));
        // The saved file must match the server's sample.txt byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/sample.txt")),
                Files.readAllBytes(new File(AppInfo.getDownloadPath(), "9.9.9.apk").toPath()));
        // the progress label gives the size in its own unit (86 bytes)
        View label = AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().contains("%"));
        assertEquals("100% / 86B", ((TextView) label).getText().toString());
    }

    /** The platform server again, on a copy of its data whose app.json has the text changed. */
    private void startServerWith(String text, String changed) throws Exception {
        // restartServer gets the current server, the data file to copy and the text to replace.
        // The server it returns replaces the field.
        server = AppHost.restartServer(server, "app.json", text, changed);
    }

    /** The program from its launcher, with a fingerprint enrolled and the lock on, to the unlocked main screen. */
    private MainActivity unlock() throws Exception {
        FingerLoginActivity lock = lock();
        // No activity may start before the fingerprint is accepted.
        assertNull("nothing opens over the lock", shadowOf(lock).getNextStartedActivity());
        // Succeeding authentication on the shadow of the lock's own FingerprintManager lets the
        // lock start the main screen.
        Shadow.<ShadowFingerprintManager>extract(lock.getSystemService(FingerprintManager.class)).authenticationSucceeds();
        Intent next = AppHost.waitForNextActivity(lock, 5000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** The program started with the fingerprint lock on, up to its lock screen. */
    private FingerLoginActivity lock() throws Exception {
        // Turns the app's fingerprint lock on. The shadow then reports hardware with one enrolled
        // fingerprint, and the package manager reports FEATURE_FINGERPRINT, so the launcher
        // reaches FingerLoginActivity.
        FingerUtils.enableFinger();
        Application app = RuntimeEnvironment.getApplication();
        ShadowFingerprintManager finger = Shadow.extract(app.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        return AppHost.followTo(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), FingerLoginActivity.class);
    }

    /**
     * Fills the native login's id and password and presses btn_login. The outcome arrives later,
     * as a toast, a dialog or a started activity.
     */
    private static void signIn(LoginActivity login, String id, String password) {
        ((TextView) login.findViewById(R.id.et_loginid)).setText(id);
        ((TextView) login.findViewById(R.id.et_pwd)).setText(password);
        tap(login.findViewById(R.id.btn_login));
    }

    private static void typeCode(DeviceCheckActivity check, String code) {
        ((TextView) ((ViewGroup) check.findViewById(R.id.verifycode)).getChildAt(0)).setText(code);
        // Idles the main looper so work queued by the text change runs before the test checks the
        // outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the dialog on screen shows the text, as its title or its message. */
    private static boolean latestDialogSays(int text) {
        // Null when no AlertDialog was shown since the last reset. A dialog already dismissed
        // counts as saying nothing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String expected = RuntimeEnvironment.getApplication().getString(text);
        return dialog != null && dialog.isShowing()
                && (expected.contentEquals(shadowOf(dialog).getTitle()) || expected.contentEquals(shadowOf(dialog).getMessage()));
    }
}
