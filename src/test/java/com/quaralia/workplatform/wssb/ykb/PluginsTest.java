/*
 * Robolectric tests that drive the app's screens against a PlatformServer handed in by a JUnit
 * rule, then check what the server stored or what the plug-in ApplicationLogic classes recorded.
 * Most tests sign in through AppHost, move through tabs, choosers and pages, and then assert on
 * plug-in recordings such as opened(), files() or loginId(). Activities are not started for the
 * test, so a test reads each started intent with waitForNextActivity, builds or follows the next
 * screen itself, and passes results back up the chain with returnResult. The private helpers at
 * the end pick tabs, fragment pages, visible views and list row titles.
 */
package com.quaralia.workplatform.wssb.ykb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quaralia.app.project.view.WSSBMainActivity;
import com.quaralia.app.view.ContactDetailActivity;
import com.quaralia.app.view.ConfigActivity;
import com.quaralia.app.view.FileManageActivity;
import com.quaralia.app.view.LoginActivity;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.view.MainContactFragment;
import com.quaralia.app.view.SearchActivity;
import com.quaralia.app.widget.chooseperson.ChooseGroupActivity;
import com.quaralia.app.widget.chooseperson.ChooseOrderActivity;
import com.quaralia.app.widget.chooseperson.ChooseOrganizationActivity;
import com.quaralia.app.widget.chooseperson.ChoosePersonActivity;
import com.quaralia.app.widget.chooseperson.ChoosePersonSearchActivity;
import com.quaralia.app.widget.sendto.SendToActivity;
import com.quaralia.app.widget.sendto.SendToCheckActivity;
import com.quaralia.app.widget.signin.SignInActivity;
import com.quaralia.ccim.plugin.ApplicationLogic;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.stubs.server.PlatformServer;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.widget.SwitchButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * The jobs that rest on plug-ins other programs supply, with their stand-ins present (stubs/plugins):
 * the chat plug-in ccim (recent chats, groups and my computer, the "+" menu, send-to, the IM button,
 * the chat login, its file roots), the location plug-in (daily sign-in from the module card),
 * voice search and the test tool; and the person choosers they use.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

    /**
     * Assigned through the rule's callback; tests read sign-in records from it, and one test stops
     * it and restarts it on the same port.
     */
    private PlatformServer server;

    /**
     * The rule passes its PlatformServer to this lambda, which keeps it in the field so the test
     * bodies can reach it.
     */
    @Rule
    public final TestRule platform = AppHost.platform(s -> server = s);

    @Test
    public void signInFromTheModuleCardStoresARecordAndListsIt() throws Exception {
        SignInActivity signIn = signInScreen();
        // no record yet today: the empty state shows
        View empty = signIn.findViewById(R.id.ct_layout);
        // The empty view must be visible before signing in, so the GONE check later shows that the
        // new record replaced it and was not simply never shown.
        assertTrue(AppHost.waitUntil(() -> empty.getVisibility() == View.VISIBLE, 5000));
        signInHere(signIn);

        // Records are JSON objects, so fields are read with get(key).getAsString(); the first
        // record must belong to the signed-in user.
        assertTrue(AppHost.waitUntil(() -> server.signIn().records().size() == 1, 5000));
        assertEquals("zhangsan", server.signIn().records().get(0).get("loginid").getAsString());
        RecyclerView list = signIn.findViewById(R.id.rv_signin);
        // The row text is the two position parts given to setPosition in signInScreen, joined and
        // followed by a suffix.
        assertTrue(AppHost.waitUntil(() -> AppHost.findText(list, "江苏省苏州市工业园区市民中心附近") != null, 5000));
        assertEquals(View.GONE, empty.getVisibility());
        AppHost.show(signIn, "signin");
    }

    @Test
    public void aSignInTheServerNeverGotIsQueuedAndSentOnTheNextOpen() throws Exception {
        SignInActivity signIn = signInScreen();
        int port = Integer.parseInt(server.baseUrl().replaceAll(".*:(\\d+)/$", "$1"));
        // With the server down the sign-in request cannot succeed, which forces the app to keep
        // the record.
        server.stop();
        signInHere(signIn);
        // The unsent record is expected under the config key made of the user id plus
        // "_kaoqindata"; the 15 s wait allows the failed request to time out first.
        assertTrue(AppHost.waitUntil(() -> !AppConfig.getConfigValue("zhangsan_kaoqindata").isEmpty(), 15000));

        // The same port is reused so the base URL the app already holds reaches the server again.
        server.start(port);
        // Reopening the sign-in page with its original intent is what sends the queued record.
        AppHost.followTo(signIn.getIntent(), SignInActivity.class);
        assertTrue(AppHost.waitUntil(() -> server.signIn().records().size() == 1, 5000));
        assertTrue(server.signIn().records().get(0).get("attendlocation").getAsString().startsWith("江苏省苏州市工业园区市民中心附近"));
        // Once the record has been delivered, the stored queue must be emptied, or the record
        // would be sent again on the next open.
        assertTrue(AppHost.waitUntil(() -> AppConfig.getConfigValue("zhangsan_kaoqindata").isEmpty(), 3000));
    }

    @Test
    public void sharedFileReachesTheChat() throws Exception {
        AppHost.signedIn("zhangsan", "Zs#2026pass");
        // A small file in the external cache directory is shared by file Uri, as another app would
        // share it.
        File shared = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "report.pdf");
        Files.write(shared.toPath(), "%PDF-1.4 report".getBytes(StandardCharsets.UTF_8));
        Intent share = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .setClassName(RuntimeEnvironment.getApplication(), SendToCheckActivity.class.getName())
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        // SendToCheckActivity receives the share and starts SendToActivity; that intent is read
        // back and the page is built from it by hand.
        Activity check = Robolectric.buildActivity(SendToCheckActivity.class, share).setup().get();
        ActivityController<SendToActivity> page = Robolectric.buildActivity(SendToActivity.class, AppHost.waitForNextActivity(check, 2000)).setup();
        SendToActivity sendTo = page.get();

        AppHost.tap(sendTo, "我的部门");
        // Tapping "我的部门" starts the organization chooser; its intent is kept so returnResult can
        // match the result to that request.
        Intent myOu = AppHost.waitForNextActivity(sendTo, 2000);
        ChooseOrganizationActivity people = Robolectric.buildActivity(ChooseOrganizationActivity.class, myOu).setup().get();
        assertTrue(AppHost.waitUntil(() -> AppHost.findText(people.getWindow().getDecorView(), "赵六") != null, 5000));
        AppHost.tap(people, "赵六");
        assertTrue(AppHost.waitUntil(people::isFinishing, 3000));
        // Delivers the chooser's result to the send-to page, which then asks for confirmation in a
        // dialog.
        AppHost.returnResult(sendTo, myOu, people);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ApplicationLogic chat = ApplicationLogic.current();
        assertTrue(AppHost.waitUntil(() -> !chat.files().isEmpty(), 3000));
        // The chat plug-in must get the file inside a folder named after the recipient's sequence
        // id, under its original name and with its bytes unchanged.
        assertEquals("s-0004/report.pdf", chat.files().get(0).getParentFile().getName() + "/" + chat.files().get(0).getName());
        assertEquals("%PDF-1.4 report", new String(Files.readAllBytes(chat.files().get(0).toPath()), StandardCharsets.UTF_8));
        // the system ends the finished page, and with it the shared file is let go
        assertTrue(sendTo.isFinishing());
        // Destroying the controller runs the page's teardown, the point at which the shared file
        // is given up.
        page.destroy();
    }

    @Test
    public void messageTabListsRecentChatsAndPinsOne() throws Exception {
        Activity tab = tab(AppHost.nativeSignedIn(server, "zhangsan", "Zs#2026pass"), 0);
        RecyclerView chats = tab.findViewById(R.id.rv_im);
        // The list must hold exactly the two recent chats the server returns, with the group chat
        // first.
        assertTrue(AppHost.waitUntil(() -> chats.getAdapter() != null && chats.getAdapter().getItemCount() == 2, 5000));
        assertEquals("窗口组", title(chats, 0));
        assertEquals("李四", title(chats, 1));

        // Long-pressing the second row opens the row menu; picking item 1 must move that chat to
        // the top.
        chats.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(AppHost.waitUntil(() -> "李四".equals(title(chats, 0)), 3000));
        AppHost.show(tab, "message-chats");

        // The tap on the top row, now the pinned chat, must reach the chat plug-in as goChatting
        // with that chat's sequence id and usertype 1.
        AppHost.tap(chats.findViewHolderForAdapterPosition(0).itemView);
        Map<String, String> opened = ApplicationLogic.current().opened().get(0);
        assertEquals("goChatting s-0002 1", opened.get("method") + " " + opened.get("sequenceid") + " " + opened.get("usertype"));
    }

    @Test
    public void contactsTabShowsGroupsAndMyComputer() throws Exception {
        Activity tab = tab(AppHost.nativeSignedIn(server, "zhangsan", "Zs#2026pass"), 2);
        AppHost.tap(tab.findViewById(R.id.tv_group));
        ExpandableListView groups = tab.findViewById(R.id.elv);
        assertTrue(AppHost.waitUntil(() -> groups.getExpandableListAdapter() != null, 5000));
        groups.expandGroup(0);
        // Idling the main looper lets the expanded group's child rows be built before they are
        // searched for.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(AppHost.findText(groups, "窗口组"));
        AppHost.show(tab, "contact-groups");
        // The click needs the flat list position of child 0 of group 0, which
        // getPackedPositionForChild and getFlatListPosition compute.
        groups.performItemClick(AppHost.findText(groups, "窗口组"), groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);

        AppHost.tap(tab.findViewById(R.id.tv_device));
        AppHost.tap(tab.findViewById(R.id.ll_computer));
        List<Map<String, String>> opened = ApplicationLogic.current().opened();
        // Calls are recorded in order: the group opened from the list (usertype 2) comes first,
        // then my computer (usertype 7).
        assertEquals("g-01 2", opened.get(0).get("sequenceid") + " " + opened.get(0).get("usertype"));
        assertEquals("s-0001 7", opened.get(1).get("sequenceid") + " " + opened.get(1).get("usertype"));
    }

    @Test
    public void plusMenuCreatesAGroupAndScansAClientLogin() throws Exception {
        MainActivity main = AppHost.nativeSignedIn(server, "zhangsan", "Zs#2026pass");
        Activity tab = tab(main, 0);
        // shown() picks the visible "+" button of the tab page, not a hidden one with the same id.
        AppHost.tap(shown(tab.getWindow().getDecorView(), R.id.frm_nb_right_iv1));
        // The menu opens in a popup window, so the text is searched for across windows rather than
        // in the activity.
        AppHost.tapInWindows("发起群聊");
        AppHost.tap(shown(tab.getWindow().getDecorView(), R.id.frm_nb_right_iv1));
        AppHost.tapInWindows("扫一扫");
        Intent scan = AppHost.waitForNextActivity(tab, 2000);
        assertEquals(ScanCaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Hands the scanner's result back as if the scan had succeeded, with a login code as the
        // scanned text.
        shadowOf(tab).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(ScanCaptureActivity.SCAN_RESULT, "ccim:login-7f3a"));

        List<Map<String, String>> opened = ApplicationLogic.current().opened();
        assertEquals("goCreateGroup", opened.get(0).get("method"));
        assertEquals("goOtherClientLogin ccim:login-7f3a", opened.get(1).get("method") + " " + opened.get(1).get("qrcoderesult"));
        Activity contacts = tab(main, 2);
        AppHost.tap(contacts.findViewById(R.id.tv_group));
        ExpandableListView groups = contacts.findViewById(R.id.elv);
        assertTrue(AppHost.waitUntil(() -> groups.getExpandableListAdapter() != null, 5000));
        groups.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The group created through the plug-in must then appear in the contacts tab's group list.
        assertNotNull(AppHost.findText(groups, "新建群组2"));
    }

    @Test
    public void choosingOverTheLimitIsRefusedAndOnePersonReturnsToThePage() throws Exception {
        WSSBMainActivity main = AppHost.signedIn("zhangsan", "Zs#2026pass");
        WebView page = AppHost.findWebView(main.getWindow().getDecorView());
        // The extras allow several picks but at most one person.
        Intent chooseIntent = chooserFromPage(main, page, "{\"maxChooseCount\":\"1\",\"singleSelect\":\"0\"}");
        ChoosePersonActivity choose = Robolectric.buildActivity(ChoosePersonActivity.class, chooseIntent).setup().get();
        AppHost.tap(choose, "我的部门");
        Intent myOu = AppHost.waitForNextActivity(choose, 2000);
        ChooseOrganizationActivity people = Robolectric.buildActivity(ChooseOrganizationActivity.class, myOu).setup().get();
        assertTrue(AppHost.waitUntil(() -> AppHost.findText(people.getWindow().getDecorView(), "赵六") != null, 5000));
        AppHost.tap(people, "张三");
        AppHost.tap(people, "赵六");
        // The confirm label shows chosen/limit; with two chosen against a limit of one, the
        // chooser must refuse with a toast and stay open.
        AppHost.tap(people, "确定(2/1)");
        assertEquals("选择人数超过上限", ShadowToast.getTextOfLatestToast());

        // Tapping an already chosen person again deselects them, so the count drops to 1/1 and
        // confirming succeeds.
        AppHost.tap(people, "张三");
        AppHost.tap(people, "确定(1/1)");
        assertTrue(AppHost.waitUntil(people::isFinishing, 3000));
        // Results travel up the chain in order: organization list to chooser, then chooser to the
        // main page, which hands them to the web page.
        AppHost.returnResult(choose, myOu, people);
        assertTrue(AppHost.waitUntil(choose::isFinishing, 3000));
        AppHost.returnResult(main, chooseIntent, choose);
        String answer = resultOnPage(page);
        // The answer must name the person still chosen and must not contain the one who was
        // deselected.
        assertTrue(answer, answer.contains("\"displayname\":\"赵六\"") && !answer.contains("张三"));
    }

    @Test
    public void choosingFromAGroupAndTheSearchReturnsBothInOrder() throws Exception {
        WSSBMainActivity main = AppHost.signedIn("zhangsan", "Zs#2026pass");
        WebView page = AppHost.findWebView(main.getWindow().getDecorView());
        // groupEnable makes the chooser offer public groups besides the organization.
        Intent chooseIntent = chooserFromPage(main, page, "{\"groupEnable\":\"1\",\"singleSelect\":\"0\"}");
        ChoosePersonActivity choose = Robolectric.buildActivity(ChoosePersonActivity.class, chooseIntent).setup().get();

        AppHost.tap(choose, "公共分组");
        ChooseGroupActivity groups = Robolectric.buildActivity(ChooseGroupActivity.class, AppHost.waitForNextActivity(choose, 2000)).setup().get();
        assertTrue(AppHost.waitUntil(() -> AppHost.findText(groups.getWindow().getDecorView(), "窗口组") != null, 5000));
        AppHost.tap(groups, "窗口组");
        assertTrue(AppHost.waitUntil(() -> AppHost.findText(groups.getWindow().getDecorView(), "李四") != null, 5000));
        AppHost.tap(groups, "李四");
        // Two back presses leave the member list and then the group page, returning to the chooser
        // with the pick kept.
        groups.onBackPressed();
        groups.onBackPressed();

        AppHost.tap(shown(choose.getWindow().getDecorView(), R.id.frm_nb_right_iv1));
        ChoosePersonSearchActivity search = AppHost.followTo(AppHost.waitForNextActivity(choose, 2000), ChoosePersonSearchActivity.class);
        ((TextView) search.findViewById(R.id.etKeyWord)).setText("王");
        assertTrue(AppHost.waitUntil(() -> AppHost.findText(search.getWindow().getDecorView(), "王五") != null, 5000));
        AppHost.tap(search, "王五");
        // The search page is finished without an explicit result; the order page later shows that
        // its pick was kept.
        search.finish();

        AppHost.tap(choose.findViewById(R.id.choose_person_edit_ll));
        // The order page lists the chosen people, one from the group and one from the search.
        Activity order = AppHost.followTo(AppHost.waitForNextActivity(choose, 2000), ChooseOrderActivity.class);
        assertNotNull(AppHost.findText(order.getWindow().getDecorView(), "李四"));
        assertNotNull(AppHost.findText(order.getWindow().getDecorView(), "王五"));
        order.finish();
        AppHost.tap(choose.findViewById(R.id.choose_person_confirm_dt));
        assertTrue(AppHost.waitUntil(choose::isFinishing, 3000));
        AppHost.returnResult(main, chooseIntent, choose);
        String answer = resultOnPage(page);
        // The group pick must come before the search pick in the returned text, following the
        // order in which they were chosen.
        assertTrue(answer, answer.indexOf("李四") > 0 && answer.indexOf("王五") > answer.indexOf("李四"));
    }

    @Test
    public void contactDetailsImButtonOpensTheChat() throws Exception {
        Activity tab = tab(AppHost.nativeSignedIn(server, "zhangsan", "Zs#2026pass"), 2);
        // Opens the list of the user's own organization unit, where the contact appears.
        AppHost.tap(tab.findViewById(R.id.tv_myou));
        assertTrue(AppHost.waitUntil(() -> AppHost.findText(tab.getWindow().getDecorView(), "赵六") != null, 5000));
        AppHost.tap(tab, "赵六");
        ContactDetailActivity detail = AppHost.followTo(AppHost.waitForNextActivity(tab, 3000), ContactDetailActivity.class);
        assertTrue(AppHost.waitUntil(() -> AppHost.findText(detail.getWindow().getDecorView(), "赵六") != null, 5000));
        AppHost.tap(detail, "消息");

        Map<String, String> opened = ApplicationLogic.current().opened().get(0);
        // The message button must open the chat with the contact's sequence id, display name and
        // usertype 1.
        assertEquals("goChatting s-0004 赵六 1", opened.get("method") + " " + opened.get("sequenceid") + " " + opened.get("name") + " " + opened.get("usertype"));
        // The detail page must close after handing the chat to the plug-in.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void myFilesListTheChatFiles() throws Exception {
        Activity me = tab(AppHost.nativeSignedIn(server, "zhangsan", "Zs#2026pass"), 3);
        AppHost.tap(me, "我的材料");
        Activity files = AppHost.followTo(AppHost.waitForNextActivity(me, 3000), FileManageActivity.class);
        // Granting the requested permissions lets the file page load its list.
        AppHost.allowRequestedPermissions(files);
        RecyclerView documents = first(files.getWindow().getDecorView(), RecyclerView.class);
        assertTrue(AppHost.waitUntil(() -> documents.getAdapter() != null && documents.getAdapter().getItemCount() == 1, 5000));
        // Row 0 is created and bound directly through the adapter, so its name can be read without
        // waiting for layout.
        RecyclerView.ViewHolder row = documents.getAdapter().createViewHolder(documents, 0);
        documents.getAdapter().bindViewHolder(row, 0);
        assertEquals("会议纪要.docx", ((TextView) row.itemView.findViewById(R.id.tv_file_name)).getText().toString());
    }

    @Test
    public void nativeLoginAlsoSignsIntoTheChat() throws Exception {
        AppHost.nativeSignedIn(server, "zhangsan", "Zs#2026pass");
        // The native login must also have passed the same login id to the chat plug-in.
        assertEquals("zhangsan", ApplicationLogic.current().loginId());
    }

    @Test
    public void voiceSearchFindsTheSpokenName() throws Exception {
        MainActivity main = AppHost.nativeSignedIn(server, "zhangsan", "Zs#2026pass");
        // Selecting the contacts tab first shows its fragment, so page() and shown() find that
        // fragment's search button.
        tab(main, 2);
        AppHost.tap(shown(page(main, MainContactFragment.class), R.id.frm_nb_right_iv1));
        SearchActivity search = AppHost.followTo(AppHost.waitForNextActivity(main, 3000), SearchActivity.class);
        // Queues the phrase the speech plug-in will return when voice input is started.
        com.quaralia.speech.plugin.ApplicationLogic.speak("王五");
        // The first tap asks for permission; once it is granted, the second tap starts voice input
        // and fills the keyword field.
        AppHost.tap(search.findViewById(R.id.ivClear));
        AppHost.allowRequestedPermissions(search);
        AppHost.tap(search.findViewById(R.id.ivClear));
        assertEquals("王五", ((TextView) search.findViewById(R.id.etKeyWord)).getText().toString());
        // The search must then list the spoken person's result row, which holds their title text.
        assertTrue(AppHost.waitUntil(() -> AppHost.findText(search.getWindow().getDecorView(), "科长") != null, 5000));
    }

    @Test
    public void hiddenConfigOpensTheTestTool() throws Exception {
        LoginActivity login = AppHost.nativeLogin();
        // Ten taps on the head image open the hidden config page.
        for (int i = 0; i < 10; i++) {
            AppHost.tap(login.findViewById(R.id.iv_head));
        }
        ConfigActivity config = AppHost.followTo(AppHost.waitForNextActivity(login, 3000), ConfigActivity.class);
        assertTrue(config.findViewById(R.id.ll_debug).isShown());
        SwitchButton debug = config.findViewById(R.id.tb_debug);
        assertFalse(debug.isChecked());
        AppHost.tap(config.findViewById(R.id.btn_debug));
        assertTrue(debug.isChecked());
        // opened again while the tool is open, the page shows it on; the switch closes it
        config.finish();
        // Lets the finished config page close fully before the login page is tapped again.
        AppHost.settle(500);
        for (int i = 0; i < 10; i++) {
            AppHost.tap(login.findViewById(R.id.iv_head));
        }
        ConfigActivity again = AppHost.followTo(AppHost.waitForNextActivity(login, 3000), ConfigActivity.class);
        SwitchButton debugAgain = again.findViewById(R.id.tb_debug);
        // The switch is read from the tool's state, so it must show on while the tool is still
        // open.
        assertTrue(debugAgain.isChecked());
        AppHost.tap(again.findViewById(R.id.btn_debug));
        assertFalse(debugAgain.isChecked());
    }

    /** Signed in, the Apps tab's module card opens 签到, which shows the server's date. */
    private SignInActivity signInScreen() throws Exception {
        // Sets the position the location plug-in reports; it ends up in the sign-in record and the
        // list row.
        com.quaralia.baidumap.plugin.ApplicationLogic.setPosition("江苏省苏州市工业园区", "市民中心");
        Activity apps = tab(AppHost.nativeSignedIn(server, "zhangsan", "Zs#2026pass"), 1);
        // The module card is loaded from the server after sign-in, so the wait here is longer.
        assertTrue(AppHost.waitUntil(() -> AppHost.findText(apps.getWindow().getDecorView(), "签到") != null, 10000));
        AppHost.tap(apps, "签到");
        SignInActivity signIn = AppHost.followTo(AppHost.waitForNextActivity(apps, 5000), SignInActivity.class);
        TextView date = signIn.findViewById(R.id.tv_date);
        // Filled date text shows the server has answered, so the page is ready before signing in.
        assertTrue(AppHost.waitUntil(() -> date.getText().length() > 0, 5000));
        return signIn;
    }

    /** The sign button: location allowed, the map picker answers the device's position. */
    private static void signInHere(SignInActivity signIn) throws Exception {
        AppHost.tap(signIn.findViewById(R.id.ll_sigin));
        AppHost.allowRequestedPermissions(signIn);
        AppHost.tap(signIn.findViewById(R.id.ll_sigin));
        // The map picker's intent is answered with no result data, which lets the page use the
        // device's position.
        AppHost.returnResult(signIn, AppHost.waitForNextActivity(signIn, 2000));
    }

    /**
     * The program started, then the native login (as "log in again" opens it) of zhangsan on this
     * new device, through the device check to the four-tab main screen.
     */
    /** The web page asks for the person chooser (bridge page.openLocal with the extras); the intent started. */
    private static Intent chooserFromPage(Activity main, WebView page, String extras) throws Exception {
        // Builds the bridge call: for extras {"maxChooseCount":"1"} the argument becomes
        // {"className":"…ChoosePersonActivity","data":{"maxChooseCount":"1"}} and is sent as call
        // 201 of openLocal.
        AppHost.prompt(page, "page", 201, "openLocal", "{\"className\":\"" + ChoosePersonActivity.class.getName() + "\",\"data\":" + extras + "}");
        return AppHost.waitForNextActivity(main, 2000);
    }

    /** What the page got back: the javascript: URL carrying the result. */
    private static String resultOnPage(WebView page) throws Exception {
        // getLastLoadedUrl can be null before anything is loaded; String.valueOf turns that into
        // "null", so the check fails and the loop keeps polling instead of throwing.
        assertTrue(AppHost.waitUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("resultData"), 3000));
        return shadowOf(page).getLastLoadedUrl();
    }

    /** The main screen with one of its tabs chosen (0 消息, 1 应用, 2 通讯录, 3 我的). */
    private static Activity tab(MainActivity main, int index) {
        // The tab bar's children are in tab order, so the index picks the tab directly.
        AppHost.tap(((ViewGroup) main.findViewById(R.id.wssb_ll_tab)).getChildAt(index));
        return main;
    }

    /** The view of the main screen's tab page of that class. */
    private static View page(MainActivity main, Class<?> fragment) {
        // The first fragment of the given class wins; fragments without a view give null.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                return f.getView();
            }
        }
        // A missing page fails the test with the class name rather than returning null.
        throw new AssertionError("no page " + fragment.getName());
    }

    /** The shown view of that id (a page's own navigation bar, not its host's hidden one). */
    @SuppressWarnings("unchecked")
    private static <T extends View> T shown(View view, int id) {
        // The cast is unchecked; a view of another type only fails later, where the caller uses
        // it.
        return (T) AppHost.find(view, v -> v.getId() == id && v.isShown());
    }

    /** The first view of that type in the tree (the first tab's list). */
    private static <T extends View> T first(View view, Class<T> type) {
        // type.cast checks the match, and a null result (nothing found) passes through as null.
        return type.cast(AppHost.find(view, type::isInstance));
    }

    /** The first text of a row of the list. */
    private static String title(RecyclerView list, int row) {
        // Idling runs pending layout so view holders exist for rows that have just changed.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        // A row that has not been laid out gives no holder, so the title is null and waitUntil
        // keeps polling rather than throwing.
        View text = holder == null ? null : AppHost.find(holder.itemView, v -> v instanceof TextView && v.isShown());
        return text == null ? null : ((TextView) text).getText().toString();
    }
}
