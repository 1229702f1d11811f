/*
 * Drives the app's startup under Robolectric against a PlatformServer that the rule hands to the
 * server field. Each test starts the splash (InitActivity), grants its permission requests and
 * waits for the activity it starts next, changing the server's app params or stopping it
 * beforehand. They cover the normal path to WSSBMainActivity with its three web tabs and the
 * agreement dialog asked on each start until accepted. They also cover refusal when the app params
 * carry a wrong APK hash, the alert leading to ConfigActivity when the server is down, the
 * platform's start page opening over the main screen, and a restored main screen sending the user
 * back to the splash.
 */
package com.quaralia.workplatform.wssb.ykb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.quaralia.app.project.view.WSSBMainActivity;
import com.quaralia.app.view.ConfigActivity;
import com.quaralia.app.view.InitActivity;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.stubs.server.PlatformServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

/** From the splash through the platform's startup config to the web-tab main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * Set by the rule's callback; tests use it to change app params, to stop it, and to read its
     * request log.
     */
    private PlatformServer server;

    @Rule
    public final TestRule platform = AppHost.platform(s -> server = s);

    private Activity startSplash() {
        Activity splash = Robolectric.buildActivity(InitActivity.class).setup().get();
        AppHost.allowRequestedPermissions(splash);
        return splash;
    }

    @Test
    public void splashLeadsToWebTabs() throws Exception {
        // The next activity's intent is built by the test itself below, since Robolectric only
        // records started activities.
        Intent next = AppHost.waitForNextActivity(startSplash(), 20000);
        assertEquals(WSSBMainActivity.class.getName(), next.getComponent().getClassName());
        // Request log entries read as method and path, so the splash must have posted to
        // getAppParams.
        assertTrue(server.requests().contains("POST /platform/getAppParams"));

        WSSBMainActivity main = Robolectric.buildActivity(WSSBMainActivity.class, next).setup().get();
        AppHost.settle(1500);
        ViewGroup tabs = main.findViewById(R.id.wssb_ll_tab);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Each tab's child holds its label in a tv_tab TextView; the labels must match exactly
            // and in order.
            names.add(((TextView) tabs.getChildAt(i).findViewById(R.id.tv_tab)).getText().toString());
        }
        assertEquals(List.of("首页", "办事", "我的"), names);
        // The second entry of main's pages holds the second tab's fragment, whose WebView must
        // load the services page from the server's base URL.
        WebView page = AppHost.findWebView((ViewGroup) main.pages.get(1).fragment.getView());
        assertEquals(server.baseUrl() + "h5/mattercenter/matter_enjoyservice_main.html", page.getUrl());

        // Clicking the second tab must move the ViewPager to index 1.
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.wssb_vp)).getCurrentItem());
    }

    @Test
    public void secretAgreementAskedUntilAgreed() throws Exception {
        Intent next = AppHost.waitForNextActivity(startSplash(), 20000);
        WSSBMainActivity main = Robolectric.buildActivity(WSSBMainActivity.class, next).setup().get();
        // The agreement dialog is shown as the main screen is set up, so it is the latest dialog.
        Dialog secret = ShadowDialog.getLatestDialog();
        assertEquals(server.baseUrl() + "h5/secret.html", ((WebView) secret.findViewById(R.id.wv_secret)).getUrl());
        // Buttons are found by their text; "不同意" means disagree, and declining must finish the
        // main screen.
        AppHost.tap(secret.getWindow().getDecorView(), "不同意");
        assertTrue(main.isFinishing());

        // asked again on the next start until agreed, then no more
        Robolectric.buildActivity(WSSBMainActivity.class, next).setup();
        secret = ShadowDialog.getLatestDialog();
        AppHost.tap(secret.getWindow().getDecorView(), "同意");
        assertFalse(secret.isShowing());
        // Clears Robolectric's latest-dialog record, so the null check after the third start only
        // sees dialogs from that start.
        ShadowDialog.reset();
        Robolectric.buildActivity(WSSBMainActivity.class, next).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongApkHashIsRefused() throws Exception {
        // A hash that cannot match the build, plus a start page, so the second half can check that
        // this refused start's page never opens.
        server.setAppParam("app-apk-hash", "0123abcd");
        server.setAppParam("app-init-jump-url", server.baseUrl() + "h5/secret.html");
        ActivityController<InitActivity> refused = Robolectric.buildActivity(InitActivity.class).setup();
        Activity splash = refused.get();
        AppHost.allowRequestedPermissions(splash);
        // No next activity may start within 5000.
        assertEquals(null, AppHost.waitForNextActivity(splash, 5000));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.warn_hash_wrong), shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refused splash is destroyed before the next start.
        refused.destroy();

        // the start page of the refused start opens neither over the next start's splash nor a second time
        server.setAppParam("app-apk-hash", AppHost.apkHash());
        // With the build's real hash the same server params now let the splash through.
        Intent next = AppHost.waitForNextActivity(startSplash(), 20000);
        assertEquals(WSSBMainActivity.class.getName(), next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(WSSBMainActivity.class, next).setup().get();
        // Exactly one EJSWebLoader may start: the first wait finds it, the second must find
        // nothing within 2000.
        assertEquals(EJSWebLoader.class.getName(), AppHost.waitForNextActivity(main, 5000).getComponent().getClassName());
        assertNull(AppHost.waitForNextActivity(main, 2000));
    }

    @Test
    public void unreachablePlatformShowsTheAlert() throws Exception {
        // A stopped server makes the getAppParams request fail.
        server.stop();
        Activity splash = startSplash();
        assertEquals(null, AppHost.waitForNextActivity(splash, 2000));
        // The splash gives up 23 s after its start: the looper's clock runs ahead of real time.
        for (int i = 0; i < 250 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            // 250 rounds of 100 ms give the looper 25 s, past the 23 s the splash waits; the loop
            // stops as soon as an alert exists.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so the ConfigActivity start is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConfigActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void platformStartPageOpens() throws Exception {
        // The start page is given as an app param; the splash reads the params before going on.
        server.setAppParam("app-init-jump-url", server.baseUrl() + "h5/secret.html");
        // the splash goes on to the main screen, and the page opens over it
        Intent next = AppHost.waitForNextActivity(startSplash(), 20000);
        assertEquals(WSSBMainActivity.class.getName(), next.getComponent().getClassName());
        Intent page = AppHost.waitForNextActivity(Robolectric.buildActivity(WSSBMainActivity.class, next).setup().get(), 5000);
        assertEquals(EJSWebLoader.class.getName(), page.getComponent().getClassName());
        // The page's URL travels in the EJSBean stored as the Serializable extra "bean".
        assertEquals(server.baseUrl() + "h5/secret.html", ((EJSBean) page.getSerializableExtra("bean")).pageUrl);
    }

    @Test
    public void restoredInnerPageRestartsFromLauncher() throws Exception {
        // A non-null Bundle makes this a restore, not a fresh start; the main screen must send the
        // user to the splash and finish.
        Activity main = Robolectric.buildActivity(WSSBMainActivity.class).create(new Bundle()).get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(InitActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
