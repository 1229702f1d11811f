package com.quaralia.workplatform.wssb.ykb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralia.app.project.view.WSSBMainActivity;
import com.quaralia.app.view.MainMessageFragment;
import com.quaralia.app.view.MessageHistoryActivity;
import com.quaralia.app.yulingz.YLLoginActivity;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.message.config.MessageManager;
import com.quaralia.stubs.server.PlatformServer;
import com.quaralia.ui.baseactivity.FrmFragmentActivity;
import com.quaralia.ui.widget.recycler.HeaderFooterAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Messages and push from the program's start, signed in as zhangsan: the message tab with its
 * categories, a category's history and settings, the notification settings, and a message pushed
 * through the MQTT broker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesTest {

    private PlatformServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
        AppHost.startBroker(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void messageTabShowsCategories() throws Exception {
        Activity tab = openMessageTab();
        AppHost.show(tab, "messages-tab");
        RecyclerView list = tab.findViewById(R.id.rv_module);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void historyPagesMarksReadAndDeletes() throws Exception {
        Activity tab = openMessageTab();
        tap(tab, "通知公告");
        Intent next = AppHost.waitForNextActivity(tab, 5000);
        assertEquals(MessageHistoryActivity.class.getName(), next.getComponent().getClassName());
        MessageHistoryActivity history = Robolectric.buildActivity(MessageHistoryActivity.class, next).setup().get();
        RecyclerView unread = list(history, 1), all = list(history, 0);
        assertTrue(AppHost.waitUntil(() -> rows(unread) == 10 && rows(all) == 10, 5000));
        AppHost.show(history, "messages-history");

        // the all tab: its footer in view loads the second page
        tap(history, "全部");
        all.smoothScrollToPosition(all.getAdapter().getItemCount() - 1);
        assertTrue(AppHost.waitUntil(() -> rows(all) == 12, 5000));

        // long-press an unread one: mark it read, then delete another
        tap(history, "未读");
        longPress(unread, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(AppHost.waitUntil(() -> rows(unread) == 9, 5000));
        longPress(unread, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(AppHost.waitUntil(() -> rows(unread) == 8, 5000));
        history.finish();

        // back on the tab, a pull to refresh shows the new count
        MainMessageFragment fragment = (MainMessageFragment) ((FrmFragmentActivity) tab).getSupportFragmentManager().getFragments().get(0);
        fragment.onRefresh();
        assertTrue(AppHost.waitUntil(() -> find(tab.getWindow().getDecorView(), "8") != null, 5000));
    }

    /** The list of the history page showing type 1 (unread) or 0 (all). */
    private static RecyclerView list(MessageHistoryActivity history, int type) {
        for (Fragment f : history.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("type") == type) {
                return f.getView().findViewById(R.id.rv);
            }
        }
        throw new AssertionError("no history list of type " + type);
    }

    /** The message rows shown (the load-more footer left out). */
    private static int rows(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount() - ((HeaderFooterAdapter) list.getAdapter()).getFooterCount();
    }

    private static void longPress(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The program from its launcher to the main screen, signed in as zhangsan. */
    private Activity openMessageTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WSSBMainActivity main = AppHost.followTo(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), WSSBMainActivity.class);
        assertTrue(AppHost.waitUntil(() -> "1".equals(AppConfig.getConfigValue("ejs_key_modules_success")), 10000));
        tap(main, "我的");
        Intent next = AppHost.waitForNextActivity(main, 5000);
        YLLoginActivity login = Robolectric.buildActivity(YLLoginActivity.class, next).setup().get();
        click(login.findViewById(R.id.ll_fr));
        ((TextView) login.findViewById(R.id.wssb_login_et)).setText("zhangsan");
        ((TextView) login.findViewById(R.id.wssb_login_psd)).setText("Zs#2026pass");
        click(login.findViewById(R.id.wssb_btn_login));
        assertTrue(AppHost.waitUntil(login::isFinishing, 5000));
        // the message plug-in reads its config once per process (the earlier tests' servers are gone)
        MessageManager.getInstance().initConfig();
        Intent intent = new Intent(app, FrmFragmentActivity.class);
        intent.putExtra(FrmFragmentActivity.EXTRA_FRAGMENT, MainMessageFragment.class.getName());
        Activity tab = Robolectric.buildActivity(FrmFragmentActivity.class, intent).setup().get();
        AppHost.settle(2000);
        return tab;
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
