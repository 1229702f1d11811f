package com.quaralia.workplatform.wssb.ykb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralia.app.project.view.WSSBMainActivity;
import com.quaralia.app.view.MainModuleFragment;
import com.quaralia.app.yulingz.YLLoginActivity;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.stubs.server.PlatformServer;
import com.quaralia.ui.baseactivity.FrmFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Apps and Me tabs, logged in as a user of the server data: module card, home cards,
 * personal info, password change, about.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsMeTest {

    private PlatformServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void appsTab() throws Exception {
        logIn("zhangsan", "Zs#2026pass");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrmFragmentActivity.class);
        intent.putExtra(FrmFragmentActivity.EXTRA_FRAGMENT, MainModuleFragment.class.getName());
        Activity host = Robolectric.buildActivity(FrmFragmentActivity.class, intent).setup().get();
        AppHost.settle(3000);
        AppHost.show(host, "apps");
    }

    /** From the launcher: the main screen's gated tab opens the login, where the user signs in. */
    private static void logIn(String account, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WSSBMainActivity main = AppHost.followTo(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), WSSBMainActivity.class);
        assertTrue(AppHost.waitUntil(() -> "1".equals(AppConfig.getConfigValue("ejs_key_modules_success")), 10000));
        tap(main, "我的");
        YLLoginActivity login = AppHost.followTo(AppHost.waitForNextActivity(main, 5000), YLLoginActivity.class);
        click(login.findViewById(R.id.ll_fr));
        ((TextView) login.findViewById(R.id.wssb_login_et)).setText(account);
        ((TextView) login.findViewById(R.id.wssb_login_psd)).setText(password);
        click(login.findViewById(R.id.wssb_btn_login));
        assertTrue(AppHost.waitUntil(login::isFinishing, 5000));
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the clickable view holding the visible text, as a finger on it would. */
    private static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        click(view);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
