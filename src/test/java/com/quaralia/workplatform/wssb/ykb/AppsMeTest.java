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
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.quaralia.app.project.view.WSSBMainActivity;
import com.quaralia.app.view.MainModuleFragment;
import com.quaralia.app.widget.modulecard.ModuleCardManageActivity;
import com.quaralia.app.widget.signin.SignInActivity;
import com.quaralia.app.yulingz.YLLoginActivity;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.stubs.server.PlatformServer;
import com.quaralia.ui.baseactivity.FrmFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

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
        Activity host = openTab(MainModuleFragment.class);
        assertTrue(AppHost.waitUntil(() -> texts(host).contains("签到"), 10000));
        AppHost.show(host, "apps");
        List<String> shown = texts(host);
        assertTrue(shown.contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        assertEquals(3, visibleChildren(host.findViewById(R.id.ll_shortcut)));
        // the module card: favourites with the unread "todo" count on 我的办件, then the web cards
        assertEquals(Arrays.asList("常用应用", "管理", "办事指南", "我的办件", "1", "签到", "通知公告", "办件统计"),
                texts(host.findViewById(R.id.ll_container)));

        tap(host, "办事指南");
        assertEquals(server.baseUrl() + "h5/mattercenter/matter_enjoyservice_main.html", pageUrl(AppHost.waitForNextActivity(host, 5000)));
        click(((ViewGroup) host.findViewById(R.id.ll_shortcut)).getChildAt(0));
        assertEquals(server.baseUrl() + "h5/home/home_index.html", pageUrl(AppHost.waitForNextActivity(host, 5000)));
        tap(host, "签到");
        Intent signIn = AppHost.waitForNextActivity(host, 5000);
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("qrl-signin-key01", signIn.getStringExtra("key2"));

        // 管理: 签到 leaves the favourites, and the card follows once the screen is done
        tap(host, "管理");
        Intent manageIntent = AppHost.waitForNextActivity(host, 5000);
        ModuleCardManageActivity manage = Robolectric.buildActivity(ModuleCardManageActivity.class, manageIntent).setup().get();
        AppHost.settle(300);
        click(itemOf(manage.findViewById(R.id.rv_fav), "签到").findViewById(R.id.iv_btn));
        assertTrue(texts(manage.findViewById(R.id.rv_other)).contains("签到"));
        click(manage.getNbViewHolder().rightTextViews[0]);
        assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
        shadowOf(host).receiveResult(manageIntent, Activity.RESULT_OK, null);
        assertTrue(AppHost.waitUntil(() -> !texts(host).contains("签到"), 5000));
        assertTrue(texts(host).contains("办事指南"));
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

    /** Opens a tab's page as its own screen. */
    private static Activity openTab(Class<? extends Fragment> tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrmFragmentActivity.class);
        intent.putExtra(FrmFragmentActivity.EXTRA_FRAGMENT, tab.getName());
        return Robolectric.buildActivity(FrmFragmentActivity.class, intent).setup().get();
    }

    private static String pageUrl(Intent intent) {
        assertEquals(EJSWebLoader.class.getName(), intent.getComponent().getClassName());
        return ((EJSBean) intent.getSerializableExtra("bean")).pageUrl;
    }

    /** The list item showing the text. */
    private static View itemOf(View list, String text) {
        View view = find(list, text);
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static int visibleChildren(View group) {
        int n = 0;
        for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
            n += ((ViewGroup) group).getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    private static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts the view shows, in the order of its tree. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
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
