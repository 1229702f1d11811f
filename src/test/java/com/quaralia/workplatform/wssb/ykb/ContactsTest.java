/*
 * Robolectric tests of the contact screens, each starting from a native sign-in and the main
 * screen's contacts tab. The tests tap views by their visible text and wait with AppHost.waitUntil
 * for the server's answers to appear. Activities the app starts are taken from the shadow's
 * started-intent queue and built by hand with Robolectric.buildActivity. The helpers find the
 * pager page on screen, the visible copy of a title-bar button whose id several pages share, and
 * push a call or SMS through permission prompts and the number sheet. The server's request log is
 * used to count, or rule out, specific service calls.
 */
package com.quaralia.workplatform.wssb.ykb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.quaralia.workplatform.wssb.ykb.AppHost.tap;
import static com.quaralia.workplatform.wssb.ykb.AppHost.findText;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.quaralia.app.service.PhoneService;
import com.quaralia.app.view.ComingCallSettingActivity;
import com.quaralia.app.view.ContactDetailActivity;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.view.SearchActivity;
import com.quaralia.app.view.SettingActivity;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.stubs.server.PlatformServer;
import com.quaralia.ui.baseactivity.FrmFragmentActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact jobs from the program's start: the contacts tab (organisation, breadcrumb, recent
 * contacts), a contact's detail with its call and SMS, the search page, offline contacts and the
 * caller ID, against the contact service of the platform server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Set by the platform rule before each test runs;
     * offlineSyncThenSearchFindsUserWithServerStopped stops it partway through.
     */
    private PlatformServer server;

    @Rule
    public final TestRule platform = AppHost.platform(s -> server = s);

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void organisationListsTwoLevelsAndBreadcrumbGoesBack() throws Exception {
        Activity tab = openContactsTab();
        assertTrue(AppHost.waitUntil(() -> findText(page(tab), "服务中心") != null, 5000));
        assertNotNull(findText(page(tab), "办公室"));

        // Tapping a department loads its sub-departments and users into the same page.
        tap(page(tab), "服务中心");
        assertTrue(AppHost.waitUntil(() -> findText(page(tab), "窗口科") != null, 5000));
        assertNotNull(findText(page(tab), "李四"));
        AppHost.show(tab, "contacts_org");
        tap(page(tab), "窗口科");
        assertTrue(AppHost.waitUntil(() -> findText(page(tab), "王五") != null, 5000));
        // The deeper level replaces the list, so the previous level's user is no longer on the
        // page.
        assertNull(findText(page(tab), "李四"));

        // The breadcrumb row rv_parentou holds the path. Tapping its root entry returns to the top
        // level.
        tap(page(tab).findViewById(R.id.rv_parentou), "通讯录");
        assertTrue(AppHost.waitUntil(() -> findText(page(tab), "办公室") != null, 5000));
        assertNull(findText(page(tab), "王五"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void contactDetailShowsRowsAndStartsCallAndSms() throws Exception {
        ContactDetailActivity detail = openDetail(openContactsTab(), "服务中心", "李四");
        View root = detail.getWindow().getDecorView();
        assertTrue(AppHost.waitUntil(() -> findText(root, "13800000002") != null, 5000));
        AppHost.show(detail, "contact-detail");
        assertNotNull(findText(root, "lisi@example.com"));
        assertNotNull(findText(root, "0512-6688002"));

        Intent call = dial(detail, "电话", "13800000002");
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());
        Intent sms = dial(detail, "短信", "0512-6688002");
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:0512-6688002", sms.getDataString());
    }

    @Test
    public void calledContactIsRecentAndLongPressDeletesIt() throws Exception {
        Activity tab = openContactsTab();
        ContactDetailActivity detail = openDetail(tab, "办公室", "赵六");
        assertTrue(AppHost.waitUntil(() -> findText(detail.getWindow().getDecorView(), "13800000004") != null, 5000));
        // Placing the call is what records the contact as recent.
        dial(detail, "电话", "13800000004");
        detail.onBackPressed();
        assertTrue(detail.isFinishing());

        tap(tab.getWindow().getDecorView(), "最近联系");
        assertTrue(AppHost.waitUntil(() -> findText(page(tab), "赵六") != null, 5000));
        View row = findText(page(tab), "赵六");
        // Climbs from the name's text view to the first long-clickable ancestor, which is the row.
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        // Runs pending main-thread work so the long press's dialog is showing before its button is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        assertTrue(AppHost.waitUntil(() -> findText(page(tab), "赵六") == null, 5000));
    }

    /** The selected contacts tab reloads its page once, when the main screen is shown again. */
    @Test
    public void contactsTabReloadsWhenShownAgain() throws Exception {
        MainActivity main = openContactsTab();
        assertTrue(AppHost.waitUntil(() -> findText(page(main), "服务中心") != null, 5000));
        // Taken after the first load, so the loop checks only reloads.
        long before = orgRequests();
        // Two pause/resume rounds, each given time to settle, but the count must stay at before +
        // 1: the first resume reloads and the second does not.
        for (int i = 0; i < 2; i++) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
            AppHost.settle(1000);
            assertEquals(before + 1, orgRequests());
        }
    }

    private long orgRequests() {
        // Counts logged requests whose path ends with the organisation-list service.
        return server.requests().stream().filter(r -> r.endsWith("address_getoulistwithuser_v7")).count();
    }

    @Test
    public void searchFromContactsTabFindsUserByNameAndKeepsKeyword() throws Exception {
        Activity tab = openContactsTab();
        // navButton is needed because every page has a view with this id and only the shown one
        // may be tapped.
        tap(navButton(tab, R.id.frm_nb_right_iv1));
        Intent next = AppHost.waitForNextActivity(tab, 5000);
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        View root = search.getWindow().getDecorView();
        TextView keyword = search.findViewById(R.id.etKeyWord);

        // blank keyword: the prompt stays, nothing is asked
        keyword.setText("  ");
        AppHost.settle(1000);
        // No search request was made for the blank keyword.
        assertFalse(server.requests().toString().contains("address_searchuserbycondition_v7"));
        assertTrue(search.findViewById(R.id.ll_prompt).isShown());

        keyword.setText("王");
        assertTrue(AppHost.waitUntil(() -> findText(root, "科长") != null, 5000));
        AppHost.show(search, "contact-search");
        tap(root, "科长");
        Intent detail = AppHost.waitForNextActivity(search, 5000);
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("u-0003", detail.getStringExtra("userguid"));

        // An empty keyword brings back the history list srv, which must still hold the earlier
        // keyword.
        keyword.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(findText(search.findViewById(R.id.srv), "王"));
    }

    @Test
    public void searchFromMessagesBarListsModulesAndOpensOne() throws Exception {
        MainActivity main = openContactsTab();
        // Child 0 of the tab bar is the messages tab, whose search field opens the search page
        // with TAG -1.
        tap(((ViewGroup) main.findViewById(R.id.wssb_ll_tab)).getChildAt(0));
        tap(navButton(main, R.id.etKeyWord));
        Intent next = AppHost.waitForNextActivity(main, 5000);
        assertEquals(-1, next.getIntExtra("TAG", 0));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        assertTrue(AppHost.waitUntil(() -> findText(search.getWindow().getDecorView(), "办事指南") != null, 5000));
        tap(search.getWindow().getDecorView(), "办事指南");
        // Opening a listed module also finishes the search page.
        assertNotNull(AppHost.waitForNextActivity(search, 5000));
        assertTrue(search.isFinishing());
    }

    @Test
    public void offlineSyncThenSearchFindsUserWithServerStopped() throws Exception {
        Activity tab = openContactsTab();
        tap(navButton(tab, R.id.frm_nb_right_iv2));
        Intent next = AppHost.waitForNextActivity(tab, 5000);
        // The offline contacts page opens in FrmFragmentActivity and asks at once whether to sync.
        Activity offline = Robolectric.buildActivity(FrmFragmentActivity.class, next).setup().get();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否立即同步离线通讯录？", shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitUntil(() -> "同步成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(AppHost.waitUntil(() -> findText(offline.getWindow().getDecorView(), "服务中心") != null, 5000));

        AppHost.show(offline, "contacts_offline");
        // From here the navigation and search must be served from the synced local data.
        server.stop();
        tap(offline.getWindow().getDecorView(), "服务中心");
        assertTrue(AppHost.waitUntil(() -> findText(offline.getWindow().getDecorView(), "窗口科") != null, 5000));
        tap(navButton(offline, R.id.frm_nb_right_iv1));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, AppHost.waitForNextActivity(offline, 5000)).setup().get();
        ((TextView) search.findViewById(R.id.etKeyWord)).setText("13800000003");
        assertTrue(AppHost.waitUntil(() -> findText(search.getWindow().getDecorView(), "王五") != null, 5000));
        tap(search.getWindow().getDecorView(), "科长");
        Intent detailIntent = AppHost.waitForNextActivity(search, 5000);
        // The detail is told to read the user locally through isOffline 1.
        assertEquals(1, detailIntent.getIntExtra("isOffline", 0));
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, detailIntent).setup().get();
        assertTrue(AppHost.waitUntil(() -> findText(detail.getWindow().getDecorView(), "wangwu@example.com") != null, 5000));
    }

    @Test
    public void offlineContactsWithoutSyncCloseWhenTheSyncIsDeclined() throws Exception {
        MainActivity main = openContactsTab();
        tap(navButton(main, R.id.frm_nb_right_iv2));
        Activity offline = Robolectric.buildActivity(FrmFragmentActivity.class, AppHost.waitForNextActivity(main, 5000)).setup().get();
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(offline.isFinishing());
        // Declining closes the page without fetching the whole organisation.
        assertFalse(server.requests().toString().contains("address_getalloulist_v7"));
    }

    @Test
    public void ringingCallFromSyncedNumberShowsNameOverlay() throws Exception {
        MainActivity main = openContactsTab();
        // Child 3 of the tab bar leads to the settings, and from there to the caller-ID setting.
        tap(((ViewGroup) main.findViewById(R.id.wssb_ll_tab)).getChildAt(3));
        tap(main.getWindow().getDecorView(), "设置");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, AppHost.waitForNextActivity(main, 5000)).setup().get();
        tap(settings.getWindow().getDecorView(), "来电显示");
        ComingCallSettingActivity setting = Robolectric.buildActivity(ComingCallSettingActivity.class,
                AppHost.waitForNextActivity(settings, 5000)).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        tap(setting.findViewById(R.id.rl_syn_org));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitUntil(() -> "同步成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        ShadowSettings.setCanDrawOverlays(true);
        tap(setting.findViewById(R.id.tb_btn));
        AppHost.allowRequestedPermissions(setting);
        tap(setting.findViewById(R.id.tb_btn));
        assertEquals("1", AppConfig.getShowPopup(setting));

        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Sets the ringing state with the synced number and sends the phone-state broadcast. The
        // receiver must then start PhoneService.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000003");
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("incoming_number", "13800000003"));
        assertTrue(AppHost.waitUntil(() -> shadowOf(app).peekNextStartedService() != null, 5000));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PhoneService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services, so the service is created and started here.
        Robolectric.buildService(PhoneService.class, started).create().startCommand(0, 1);
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        assertTrue(AppHost.waitUntil(() -> overlayText(windows) != null, 5000));
        // The overlay shows the name, then the department on a second line.
        assertEquals("王五\n窗口科", overlayText(windows));
    }

    private static String overlayText(WindowManager windows) {
        // Returns the text of the first TextView added to the window manager, or null when there
        // is none yet.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view instanceof TextView) {
                return ((TextView) view).getText().toString();
            }
        }
        return null;
    }

    /** The visible view with this id (e.g. the shown page's own title-bar button). */
    private static View navButton(Activity activity, int id) {
        // Collects every view with the id in the whole tree, then returns the first that is shown
        // and has a non-empty visible rectangle.
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, found);
        for (View v : found) {
            if (v.isShown() && v.getGlobalVisibleRect(new Rect())) {
                return v;
            }
        }
        throw new AssertionError("no visible button " + id);
    }

    private static void collect(View view, int id, List<View> found) {
        // Depth-first, and the view itself counts as a match.
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** Taps the footer button and the number in its sheet (when there is a choice) until the device action starts, allowing what is asked for. */
    private static Intent dial(Activity detail, String button, String number) {
        // At most three rounds. A round that triggers a new permission request grants it and tries
        // again.
        for (int i = 0; i < 3; i++) {
            ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
            tap(detail.getWindow().getDecorView(), button);
            // The same request object means the tap asked for nothing new, so a device action or a
            // number sheet may follow.
            if (shadowOf(detail).getLastRequestedPermission() == asked) {
                Dialog sheet = ShadowDialog.getLatestDialog();
                if (sheet != null && sheet.isShowing()) {
                    tap(sheet.getWindow().getDecorView(), number);
                }
                // Drains the started intents, skipping permission-request intents, and returns the
                // first other one.
                for (Intent started; (started = shadowOf(detail).getNextStartedActivity()) != null; ) {
                    if (!started.getAction().endsWith("REQUEST_PERMISSIONS")) {
                        return started;
                    }
                }
            }
            AppHost.allowRequestedPermissions(detail);
        }
        throw new AssertionError("no device action for " + number);
    }

    /** Drills into the department on the contacts tab and opens the user's detail. */
    private static ContactDetailActivity openDetail(Activity tab, String ou, String user) throws Exception {
        // Each level loads asynchronously, so every tap waits for its target text first.
        assertTrue(AppHost.waitUntil(() -> findText(page(tab), ou) != null, 5000));
        tap(page(tab), ou);
        assertTrue(AppHost.waitUntil(() -> findText(page(tab), user) != null, 5000));
        tap(page(tab), user);
        Intent next = AppHost.waitForNextActivity(tab, 5000);
        assertEquals(ContactDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ContactDetailActivity.class, next).setup().get();
    }

    /** The program started, the user signed in on the native login (through the device check), the main screen's contacts tab. */
    private MainActivity openContactsTab() throws Exception {
        MainActivity main = AppHost.nativeSignedIn(server, "zhangsan", "Zs#2026pass");
        // Child 2 of the tab bar is the contacts tab.
        tap(((ViewGroup) main.findViewById(R.id.wssb_ll_tab)).getChildAt(2));
        return main;
    }

    /** The contacts tab's page on screen. */
    private static View page(Activity tab) {
        ViewPager pager = tab.findViewById(R.id.contact_vp);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the pager's scroll offset is the one on screen. If
            // none matches, the pager itself is searched.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return pager;
    }
}
