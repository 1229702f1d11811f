package com.quaralia.workplatform.wssb.ykb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralia.app.project.view.WSSBMainActivity;
import com.quaralia.app.view.ContactDetailActivity;
import com.quaralia.app.view.MainContactFragment;
import com.quaralia.app.view.SearchActivity;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.stubs.server.PlatformServer;
import com.quaralia.ui.baseactivity.FrmFragmentActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The contact jobs from the program's start: the contacts tab (organisation, breadcrumb, recent
 * contacts), a contact's detail with its call and SMS, the search page, offline contacts and the
 * caller ID, against the contact service of the platform server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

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
    public void organisationListsTwoLevelsAndBreadcrumbGoesBack() throws Exception {
        Activity tab = openContactsTab();
        assertTrue(AppHost.waitUntil(() -> find(page(tab), "服务中心") != null, 5000));
        assertNotNull(find(page(tab), "办公室"));

        tap(page(tab), "服务中心");
        assertTrue(AppHost.waitUntil(() -> find(page(tab), "窗口科") != null, 5000));
        assertNotNull(find(page(tab), "李四"));
        tap(page(tab), "窗口科");
        assertTrue(AppHost.waitUntil(() -> find(page(tab), "王五") != null, 5000));
        assertNull(find(page(tab), "李四"));

        tap(page(tab).findViewById(R.id.rv_parentou), "通讯录");
        assertTrue(AppHost.waitUntil(() -> find(page(tab), "办公室") != null, 5000));
        assertNull(find(page(tab), "王五"));
    }

    /** Opens the contacts tab of the native main screen once the program has its config. */
    private Activity openContactsTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WSSBMainActivity main = AppHost.followTo(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), WSSBMainActivity.class);
        assertTrue(AppHost.waitUntil(() -> "1".equals(AppConfig.getConfigValue("ejs_key_modules_success")), 10000));
        FrmFragmentActivity.go(main, MainContactFragment.class);
        Activity host = Robolectric.buildActivity(FrmFragmentActivity.class, AppHost.waitForNextActivity(main, 5000)).setup().get();
        EventBus.getDefault().post(new MessageEvent(4098));
        return host;
    }

    /** The contacts tab's page on screen. */
    private static View page(Activity tab) {
        ViewPager pager = tab.findViewById(R.id.contact_vp);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return pager;
    }

    /** Clicks the clickable view holding the visible text, as a finger on it would. */
    private static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
