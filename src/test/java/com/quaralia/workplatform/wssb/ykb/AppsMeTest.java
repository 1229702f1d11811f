/*
 * Robolectric tests drive the native main screen's Apps tab (tab bar child 1) and Me tab (child 3)
 * after a native sign-in against the platform server replacement that the AppHost rule starts
 * fresh for each test. Each test reaches a tab through mainScreen, finds its fragment view with
 * page, reads what it shows with texts or webCards, and acts through AppHost.tap. A screen started
 * for a result is built by the test itself, and its result is handed back to the caller with
 * receiveResult. Server settings changed with setAppParam or restartServer have to come before
 * mainScreen, because signing in and the splash load them.
 */
package com.quaralia.workplatform.wssb.ykb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.quaralia.workplatform.wssb.ykb.AppHost.tap;
import static com.quaralia.workplatform.wssb.ykb.AppHost.findText;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.quaralia.app.project.view.WSSBMainActivity;
import com.quaralia.app.view.AboutActivity;
import com.quaralia.app.view.ChangePwdActivity;
import com.quaralia.app.view.EditCardActivity;
import com.quaralia.app.view.FeedbackActivity;
import com.quaralia.app.view.FileManageActivity;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.view.MainModuleFragment;
import com.quaralia.app.view.MainSettingFragment;
import com.quaralia.app.view.PersonalInfoActivity;
import com.quaralia.app.view.PersonalInfoEditActivity;
import com.quaralia.app.view.SecuritySettingActivity;
import com.quaralia.app.view.SettingActivity;
import com.quaralia.app.widget.modulecard.ModuleCardManageActivity;
import com.quaralia.app.widget.modulecard.ModuleCardNoSilde;
import com.quaralia.app.widget.signin.SignInActivity;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSCardView;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.stubs.server.PlatformServer;
import com.quaralia.ui.component.lockpattern.activity.CreateGestureActivity;
import com.quaralia.ui.component.lockpattern.activity.GestureLoginActivity;
import com.quaralia.ui.component.lockpattern.widget.LockPatternView;
import com.quaralia.ui.widget.SwitchButton;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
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

    /**
     * Set by the rule before each test body runs. Tests that restart the server reassign it,
     * because mainScreen asks this server for the device code.
     */
    private PlatformServer server;

    /**
     * The consumer only stores the started server. After the test, the rule settles the looper and
     * stops every server the test started.
     */
    @Rule
    public final TestRule platform = AppHost.platform(s -> server = s);

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void appsTab() throws Exception {
        // Index 1 of the tab bar's children is the tab whose page is MainModuleFragment.
        MainActivity host = mainScreen(1);
        View tab = page(host, MainModuleFragment.class);
        // The module card fills in from network answers, so the test waits for a known entry
        // before it reads the tab.
        assertTrue(AppHost.waitUntil(() -> texts(tab).contains("签到"), 10000));
        AppHost.show(host, "apps");
        // The expected date is built from the current day in yyyy-MM-dd, so the test does not
        // depend on a fixed date.
        assertTrue(texts(tab).contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        // Only VISIBLE children are counted, so shortcut slots that are gone or invisible do not
        // count toward the three.
        assertEquals(3, visibleChildren(tab.findViewById(R.id.ll_shortcut)));
        // the module card: favourites with the unread "todo" count on 我的办件, then the web cards
        assertEquals(Arrays.asList("常用应用", "管理", "办事指南", "我的办件", "1", "签到", "通知公告", "办件统计"),
                texts(tab.findViewById(R.id.ll_container)));

        tap(tab, "办事指南");
        // pageUrl first checks that the started screen is EJSWebLoader, then reads the page
        // address from its bean. The address must be the running server's base plus the page path.
        assertEquals(server.baseUrl() + "h5/mattercenter/matter_enjoyservice_main.html", pageUrl(AppHost.waitForNextActivity(host, 5000)));
        // The first shortcut is tapped by position rather than by text.
        tap(((ViewGroup) tab.findViewById(R.id.ll_shortcut)).getChildAt(0));
        assertEquals(server.baseUrl() + "h5/home/home_index.html", pageUrl(AppHost.waitForNextActivity(host, 5000)));
        tap(tab, "签到");
        Intent signIn = AppHost.waitForNextActivity(host, 5000);
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        // The sign-in entry carries its key in the extra named key2.
        assertEquals("qrl-signin-key01", signIn.getStringExtra("key2"));

        // 管理: 签到 leaves the favourites, and the card follows once the screen is done
        tap(tab, "管理");
        // The manage screen is only started here, not built, so the test builds it from the same
        // intent the tab sent.
        Intent manageIntent = AppHost.waitForNextActivity(host, 5000);
        // setup() runs the manage screen through create, start and resume, so its lists load as
        // they would on screen.
        ModuleCardManageActivity manage = Robolectric.buildActivity(ModuleCardManageActivity.class, manageIntent).setup().get();
        // Gives the lists time to fill before an item is looked up in them.
        AppHost.settle(300);
        // itemOf climbs from the text to the row that is a direct child of rv_fav. The row's
        // iv_btn removes the entry from the favourites.
        tap(itemOf(manage.findViewById(R.id.rv_fav), "签到").findViewById(R.id.iv_btn));
        assertTrue(texts(manage.findViewById(R.id.rv_other)).contains("签到"));
        // The first nbRight button has to finish the screen with RESULT_OK. The next line delivers
        // that result to the main screen by hand.
        tap(manage.getNbViewHolder().nbRight[0]);
        assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
        // Null data is enough, because the tab reloads the card itself once the result is OK.
        shadowOf(host).receiveResult(manageIntent, Activity.RESULT_OK, null);
        // The reload is asynchronous, so the test polls until 签到 is gone. The next assertion
        // checks that the other favourites stayed.
        assertTrue(AppHost.waitUntil(() -> !texts(tab).contains("签到"), 5000));
        assertTrue(texts(tab).contains("办事指南"));
    }

    @Test
    public void withoutCardSettingTheModuleCardDoesNotSlide() throws Exception {
        // An empty card setting must leave a single ModuleCardNoSilde as the only card, with the
        // edit-cards control gone.
        server.setAppParam("card", "");
        MainActivity host = mainScreen(1);
        View tab = page(host, MainModuleFragment.class);
        assertTrue(AppHost.waitUntil(() -> texts(tab).contains("签到"), 10000));
        ViewGroup cards = tab.findViewById(R.id.ll_container);
        assertEquals(1, cards.getChildCount());
        assertEquals(ModuleCardNoSilde.class, cards.getChildAt(0).getClass());
        assertEquals(View.GONE, tab.findViewById(R.id.ll_edit_card).getVisibility());
    }

    @Test
    public void cardSettingWithoutModuleEntryShowsTheAppsTab() throws Exception {
        // "[]" parses as an empty list, so not even the module card is added. The edit control
        // stays visible and the main screen does not finish.
        server.setAppParam("card", "[]");
        MainActivity host = mainScreen(1);
        View tab = page(host, MainModuleFragment.class);
        assertEquals(0, ((ViewGroup) tab.findViewById(R.id.ll_container)).getChildCount());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_edit_card).getVisibility());
        assertFalse(host.isFinishing());
    }

    @Test
    public void editCards() throws Exception {
        MainActivity host = mainScreen(1);
        View cards = page(host, MainModuleFragment.class).findViewById(R.id.ll_container);
        // The web cards load after the module card, so the test waits for it before opening the
        // editor.
        assertTrue(AppHost.waitUntil(() -> texts(cards).contains("签到"), 10000));

        // hide 通知公告: the tab keeps only 办件统计
        EditCardActivity edit = openEditCards(host);
        // Both web cards start as favourites, in the order of the server data.
        assertEquals(Arrays.asList("通知公告", "办件统计"), texts(edit.findViewById(R.id.rv_fav)));
        // Tapping a favourite row moves it to rv_other.
        tap(itemOf(edit.findViewById(R.id.rv_fav), "通知公告"));
        assertEquals(Arrays.asList("通知公告"), texts(edit.findViewById(R.id.rv_other)));
        // Saving with the first nbRight button returns RESULT_OK. finishEdit passes that result to
        // the main screen, which rebuilds the web cards.
        finishEdit(host, edit, edit.getNbViewHolder().nbRight[0], Activity.RESULT_OK);
        assertEquals(Arrays.asList("办件统计"), webCards(cards));

        // shown again, it comes after 办件统计
        edit = openEditCards(host);
        // A card restored from rv_other is appended after the current favourites rather than put
        // back in its former place.
        tap(itemOf(edit.findViewById(R.id.rv_other), "通知公告"));
        assertEquals(Arrays.asList("办件统计", "通知公告"), texts(edit.findViewById(R.id.rv_fav)));
        finishEdit(host, edit, edit.getNbViewHolder().nbRight[0], Activity.RESULT_OK);
        assertEquals(Arrays.asList("办件统计", "通知公告"), webCards(cards));

        // cancel changes nothing
        edit = openEditCards(host);
        // This tap moves a card out, but the change is then cancelled.
        tap(itemOf(edit.findViewById(R.id.rv_fav), "办件统计"));
        // nbLeftText has to end the editor with RESULT_CANCELED.
        finishEdit(host, edit, edit.getNbViewHolder().nbLeftText, Activity.RESULT_CANCELED);
        assertEquals(Arrays.asList("办件统计", "通知公告"), webCards(cards));
        // A fresh editor still lists the saved order, which shows the cancelled tap was not
        // stored.
        assertEquals(Arrays.asList("办件统计", "通知公告"), texts(openEditCards(host).findViewById(R.id.rv_fav)));
    }

    @Test
    public void hidingACardKeepsTheCardWhoseIdItPrefixes() throws Exception {
        // Two cards whose ids differ only by a trailing digit, so that c-1 is a prefix of c-10.
        // Hiding 乙 (c-10) must leave 甲 (c-1) shown, both on the tab and in a reopened editor.
        server.setAppParam("card", "[{\"id\":\"c-1\",\"title\":\"甲\",\"pageurl\":\"" + server.baseUrl() + "h5/card/notice_card.html\",\"heightunit\":2},"
                + "{\"id\":\"c-10\",\"title\":\"乙\",\"pageurl\":\"" + server.baseUrl() + "h5/card/stats_card.html\",\"heightunit\":2}]");
        MainActivity host = mainScreen(1);
        View cards = page(host, MainModuleFragment.class).findViewById(R.id.ll_container);
        EditCardActivity edit = openEditCards(host);
        tap(itemOf(edit.findViewById(R.id.rv_fav), "乙"));
        finishEdit(host, edit, edit.getNbViewHolder().nbRight[0], Activity.RESULT_OK);
        assertEquals(Arrays.asList("甲"), webCards(cards));
        assertEquals(Arrays.asList("甲"), texts(openEditCards(host).findViewById(R.id.rv_fav)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void meTab() throws Exception {
        // Index 3 of the tab bar opens the page whose fragment is MainSettingFragment.
        MainActivity host = mainScreen(3);
        View tab = page(host, MainSettingFragment.class);
        AppHost.show(host, "me");
        // The header shows the user's name and department from the server data, followed by the
        // fixed rows.
        assertTrue(texts(tab).containsAll(Arrays.asList("张三", "办公室", "我的名片", "我的材料", "账号与安全", "意见反馈", "关于", "设置")));
        tap(tab.findViewById(R.id.ll_container), "我的名片");
        // The business-card row opens a web page under the server's base, not a native screen.
        assertEquals(server.baseUrl() + "EMP7/ejs.m7.emp7.h5/pages/brand/business_card.html", pageUrl(AppHost.waitForNextActivity(host, 5000)));
        // Each pair is a row label and the activity class it must start. The label is also the
        // assertion message, so a failure names the row.
        String[][] rows = {{"我的材料", FileManageActivity.class.getName()}, {"账号与安全", SecuritySettingActivity.class.getName()},
                {"意见反馈", FeedbackActivity.class.getName()}, {"关于", AboutActivity.class.getName()}, {"设置", SettingActivity.class.getName()}};
        for (String[] row : rows) {
            tap(tab.findViewById(R.id.ll_container), row[0]);
            Intent next = AppHost.waitForNextActivity(host, 5000);
            assertNotNull(row[0], next);
            assertEquals(row[0], row[1], next.getComponent().getClassName());
        }
    }

    @Test
    public void gestureLockCreatedThenUnlockedToClose() throws Exception {
        // zhangsan has a photo on the server: the Me tab and the lock screen show it, not initials
        server = AppHost.restartServer(server, "contacts.json", "\"ZS\", \"photourl\": \"\"", "\"ZS\", \"photourl\": \"${base}h5/img/home_tab.png\"");
        // server now points at the restarted server with the changed contact data, which the
        // sign-in below needs.
        MainActivity host = mainScreen(3);
        // tv_head is gone once the photo is shown instead of the initials. The photo loads over
        // the network, which is why the test waits.
        assertTrue(AppHost.waitUntil(() -> page(host, MainSettingFragment.class).findViewById(R.id.tv_head).getVisibility() == View.GONE, 10000));
        tap(page(host, MainSettingFragment.class), "账号与安全");
        SecuritySettingActivity security = AppHost.followTo(AppHost.waitForNextActivity(host, 5000), SecuritySettingActivity.class);
        SwitchButton lock = security.findViewById(R.id.tb_lockpattern);
        // Tapping the switch's button starts CreateGestureActivity for a result. The switch itself
        // changes only when that result comes back.
        tap(security.findViewById(R.id.tb_lockpattern_btn));
        Intent started = shadowOf(security).getNextStartedActivityForResult().intent;
        CreateGestureActivity create = Robolectric.buildActivity(CreateGestureActivity.class, started).setup().get();
        // Cells 0, 1, 2 and 5 are the top row and then the middle of the right column. The same
        // pattern is drawn twice, as the create screen takes it.
        draw(create, 0, 1, 2, 5);
        draw(create, 0, 1, 2, 5);
        // Delivers the create screen's result code and data to the security screen, which checks
        // the switch.
        AppHost.returnResult(security, started, create);
        assertTrue(lock.isChecked());

        // the next start asks for the gesture before the main screen
        Application app = RuntimeEnvironment.getApplication();
        // With a gesture set, a fresh start through the launcher shows GestureLoginActivity, and
        // followTo stops there.
        GestureLoginActivity atStart = AppHost.followTo(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), GestureLoginActivity.class);
        draw(atStart, 0, 1, 2, 5);
        // The correct pattern lets the start go on to the web-tab main screen.
        assertEquals(WSSBMainActivity.class.getName(), AppHost.waitForNextActivity(atStart, 5000).getComponent().getClassName());

        // closing asks for the gesture: a wrong one is refused, the right one unlocks
        tap(security.findViewById(R.id.tb_lockpattern_btn));
        // With the lock on, the same button now starts GestureLoginActivity for a result, to
        // confirm the switch-off.
        started = shadowOf(security).getNextStartedActivityForResult().intent;
        GestureLoginActivity unlock = Robolectric.buildActivity(GestureLoginActivity.class, started).setup().get();
        // The lock screen's header also switches to the photo, so tv_head goes away.
        assertTrue(AppHost.waitUntil(() -> unlock.findViewById(R.id.tv_head).getVisibility() == View.GONE, 10000));
        // Cells 0, 3, 6, 7 are the left column and then the bottom middle, which differs from the
        // stored pattern.
        draw(unlock, 0, 3, 6, 7);
        // After one wrong pattern, the message must equal gesture_error formatted with 4, and the
        // screen stays open.
        assertEquals(unlock.getString(R.string.gesture_error, 4), ((TextView) unlock.findViewById(R.id.messageTv)).getText().toString());
        assertFalse(unlock.isFinishing());
        draw(unlock, 0, 1, 2, 5);
        // The correct pattern's result, handed back to the security screen, turns the switch off.
        AppHost.returnResult(security, started, unlock);
        assertFalse(lock.isChecked());
    }

    @Test
    public void feedbackIsSent() throws Exception {
        MainActivity host = mainScreen(3);
        tap(page(host, MainSettingFragment.class), "意见反馈");
        FeedbackActivity feedback = AppHost.followTo(AppHost.waitForNextActivity(host, 5000), FeedbackActivity.class);
        ((TextView) feedback.findViewById(R.id.et_content)).setText("希望增加夜间模式");
        // The first nbRight button submits the typed feedback.
        tap(feedback.getNbViewHolder().nbRight[0]);
        // The screen finishes only after the server answers, so the test polls.
        assertTrue(AppHost.waitUntil(feedback::isFinishing, 5000));
        assertEquals(feedback.getString(R.string.feedback_thanks), ShadowToast.getTextOfLatestToast());
        // requests() lists method and path, so this shows the feedback reached the server as a
        // POST.
        assertTrue(server.requests().contains("POST /platform/feedback"));
    }

    @Test
    public void settingsClearTheCache() throws Exception {
        MainActivity host = mainScreen(3);
        tap(page(host, MainSettingFragment.class), "设置");
        SettingActivity settings = AppHost.followTo(AppHost.waitForNextActivity(host, 5000), SettingActivity.class);
        // A 2048-byte file in a subfolder of the cache gives the clear action something to delete.
        File cached = new File(settings.getCacheDir(), "web/page.html");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[2048]);
        tap(settings, "清除缓存");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm dialog has to report the cache size under the 图片缓存 label before anything is
        // deleted.
        assertTrue(shadowOf(confirm).getMessage().toString().startsWith("图片缓存 "));
        // Only the positive button deletes the cache. The file is then gone and the size row shows
        // 0B.
        tap(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(cached.exists());
        assertEquals(settings.getString(R.string.set_clear_cache_success), ShadowToast.getTextOfLatestToast());
        assertNotNull(findText(settings.getWindow().getDecorView(), "0B"));
    }

    @Test
    public void personalInfo() throws Exception {
        MainActivity main = mainScreen(3);
        PersonalInfoActivity info = openPersonalInfo(main);
        // ll_parent alternates labels and values, so the first four texts are the two phone rows
        // in order.
        assertEquals(Arrays.asList("手机号码", "13800000001", "办公电话", "0512-6688001"), texts(info.findViewById(R.id.ll_parent)).subList(0, 4));

        // The tap lands on the row holding the label, which opens the edit screen for the e-mail
        // field.
        tap(info, "电子邮箱");
        Intent editIntent = AppHost.waitForNextActivity(info, 5000);
        PersonalInfoEditActivity edit = Robolectric.buildActivity(PersonalInfoEditActivity.class, editIntent).setup().get();
        assertTrue(texts(edit).contains("电子邮箱"));
        ((TextView) edit.findViewById(R.id.et)).setText("not-an-email");
        tap(edit.getNbViewHolder().nbRight[0]);
        // A value without a valid e-mail form only raises a toast, and the screen stays open.
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        ((TextView) edit.findViewById(R.id.et)).setText(" zhangsan@example.com ");
        // The value typed just before has surrounding spaces. It is accepted, and the info page
        // below must show it without them.
        tap(edit.getNbViewHolder().nbRight[0]);
        assertTrue(AppHost.waitUntil(edit::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The edit screen's own result intent is passed on, and the info page updates its row from
        // it.
        shadowOf(info).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertTrue(texts(info.findViewById(R.id.ll_parent)).contains("zhangsan@example.com"));
        // the server keeps it: the page opened again shows it
        assertTrue(texts(openPersonalInfo(main).findViewById(R.id.ll_parent)).contains("zhangsan@example.com"));
    }

    @Test
    public void avatarFromCamera() throws Exception {
        MainActivity main = mainScreen(3);
        PersonalInfoActivity info = openPersonalInfo(main);
        // Granting the camera permission beforehand keeps a permission request from coming between
        // the tap and the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(info.findViewById(R.id.rl_head));
        // The avatar tap opens a chooser dialog, and its 拍照 entry starts the capture for a result.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
        Intent capture = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera writes its photo where it was asked to, in the app's external files
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri's first segment is the file provider's path name, and its last segment is
        // the file name the camera is expected to write.
        assertEquals("external_files", output.getPathSegments().get(0));
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // Writes a 64 by 64 JPEG where the camera would have put it: the app's external files
        // directory under the Uri's last segment.
        try (OutputStream out = new FileOutputStream(new File(info.getExternalFilesDir(null), output.getLastPathSegment()))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // An empty intent is enough as result data, because the photo is read from the
        // EXTRA_OUTPUT file.
        shadowOf(info).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertTrue(AppHost.waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The upload's answer replaces the stored user's photourl with a server path under the
        // user's id.
        assertTrue(AppConfig.getInstance().getUserInfo().optString("photourl").startsWith("photo/u-0001/"));
        // the page shows the photo in place of the name's initials
        assertTrue(AppHost.waitUntil(() -> info.findViewById(R.id.tv_head).getVisibility() == View.GONE, 10000));
        // back on the main screen, the Me tab's header shows it too
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // Resuming the main screen makes the Me tab refresh its header from the updated user info.
        assertTrue(AppHost.waitUntil(() -> page(main, MainSettingFragment.class).findViewById(R.id.tv_head).getVisibility() == View.GONE, 10000));
    }

    @Test
    public void changePassword() throws Exception {
        MainActivity host = mainScreen(3);
        tap(page(host, MainSettingFragment.class), "账号与安全");
        SecuritySettingActivity security = AppHost.followTo(AppHost.waitForNextActivity(host, 5000), SecuritySettingActivity.class);
        // rl_pwd opens the change-password screen.
        tap(security.findViewById(R.id.rl_pwd));
        ChangePwdActivity change = AppHost.followTo(AppHost.waitForNextActivity(security, 5000), ChangePwdActivity.class);
        // A wrong old password and a valid new one. The server refuses the change, and its refusal
        // arrives as a toast.
        setPasswords(change, "wrong-pass", "Zs#2027pass");
        assertTrue(AppHost.waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void about() throws Exception {
        MainActivity host = mainScreen(3);
        tap(page(host, MainSettingFragment.class), "关于");
        AboutActivity about = AppHost.followTo(AppHost.waitForNextActivity(host, 5000), AboutActivity.class);
        // The version shown has to match versionName, with a V prefix.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertTrue(texts(about).contains("V" + version));
        // With the unchanged server data the update-log row is hidden. updateLogOpensItsPage shows
        // it after raising the platform version.
        assertEquals(View.GONE, about.findViewById(R.id.rl_updateLogs).getVisibility());
        // a slide from the left edge closes About, not the main screen
        swipeFromLeftEdge(host);
        // The swipe on the main screen must not close it. The same swipe on About, which follows,
        // does close About.
        assertFalse(host.isFinishing());
        swipeFromLeftEdge(about);
        assertTrue(about.isFinishing());
    }

    @Test
    public void updateLogOpensItsPage() throws Exception {
        // The copied app data gets a higher platformVersion. About reads it at sign-in, so the
        // restart has to come before mainScreen.
        server = AppHost.restartServer(server, "app.json", "\"platformVersion\": \"7.0.0\"", "\"platformVersion\": \"7.2.0\"");
        MainActivity host = mainScreen(3);
        tap(page(host, MainSettingFragment.class), "关于");
        AboutActivity about = AppHost.followTo(AppHost.waitForNextActivity(host, 5000), AboutActivity.class);
        tap(about, "更新日志");
        // Only the path is compared, because the page address may carry the server's host and
        // port.
        URI url = URI.create(pageUrl(AppHost.waitForNextActivity(about, 5000)));
        assertEquals("/EMP7/ejs.m7.emp7.h5/pages/versionupdate/version_update.html", url.getPath());
        // the server replacement serves the page at that address (on its own port)
        assertEquals(200, ((HttpURLConnection) new URL(server.baseUrl() + url.getPath().substring(1)).openConnection()).getResponseCode());
    }

    /** The native main screen signed in as zhangsan, on the given tab. */
    private MainActivity mainScreen(int tab) throws Exception {
        // Native sign-in with the test user from the server data, including the device check, up
        // to MainActivity.
        MainActivity main = AppHost.nativeSignedIn(server, "zhangsan", "Zs#2026pass");
        // Taps the tab bar's child by index. mainScreen(1) gives the Apps tab and mainScreen(3)
        // gives Me.
        tap(((ViewGroup) main.findViewById(R.id.wssb_ll_tab)).getChildAt(tab));
        // Lets the tab's first network loads arrive before the test reads it.
        AppHost.settle(1000);
        return main;
    }

    private static EditCardActivity openEditCards(MainActivity host) throws Exception {
        tap(page(host, MainModuleFragment.class).findViewById(R.id.iv_edit_card));
        Intent intent = AppHost.waitForNextActivity(host, 5000);
        EditCardActivity edit = Robolectric.buildActivity(EditCardActivity.class, intent).setup().get();
        // The started intent is stored on the editor itself, so finishEdit can later hand the
        // result back to the very request it answers.
        edit.getIntent().putExtra("requestIntent", intent);
        // Gives the editor's two lists time to fill.
        AppHost.settle(300);
        return edit;
    }

    /** Ends the edit with the nav button and hands its result to the tab. */
    private static void finishEdit(Activity host, EditCardActivity edit, View button, int result) throws Exception {
        // The button has to finish the editor with the expected result code before the main screen
        // is told.
        tap(button);
        assertTrue(edit.isFinishing());
        assertEquals(result, shadowOf(edit).getResultCode());
        // receiveResult needs the intent the host started, which openEditCards put into the
        // editor's intent.
        shadowOf(host).receiveResult((Intent) edit.getIntent().getParcelableExtra("requestIntent"), result, null);
        // Lets the tab rebuild its cards from the result before the caller reads them.
        AppHost.settle(300);
    }

    /** The titles of the web cards on the Apps tab, in order. */
    private static List<String> webCards(View container) {
        // Only EJSCardView children count, so the module card is skipped. Each web card's title is
        // its first shown text.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) container).getChildCount(); i++) {
            View card = ((ViewGroup) container).getChildAt(i);
            if (card instanceof EJSCardView) {
                out.add(texts(card).get(0));
            }
        }
        return out;
    }

    /** The Me tab's header opens the personal info page, which fills in from the contact service. */
    private static PersonalInfoActivity openPersonalInfo(MainActivity host) throws Exception {
        // The header's ll_edit_my_info area opens the personal info page.
        tap(page(host, MainSettingFragment.class).findViewById(R.id.ll_edit_my_info));
        PersonalInfoActivity info = AppHost.followTo(AppHost.waitForNextActivity(host, 5000), PersonalInfoActivity.class);
        // The page fills from the contact service, so the test waits until the phone number is
        // shown.
        assertTrue(AppHost.waitUntil(() -> !texts(info.findViewById(R.id.ll_parent)).isEmpty()
                && texts(info.findViewById(R.id.ll_parent)).contains("13800000001"), 5000));
        // Extra time for the rest of the rows and the header image.
        AppHost.settle(500);
        return info;
    }

    /** A finger drawn over the gesture pad's cells (0-8, row by row). */
    private static void draw(Activity screen, int... cells) {
        // Cells are numbered row by row: column = cell % 3 and row = cell / 3. For example, cell 5
        // gives column 2 and row 1.
        LockPatternView pad = screen.findViewById(R.id.lockPatternView);
        for (int i = 0; i < cells.length; i++) {
            // centerX and centerY are called by reflection to get the pad's own coordinates for
            // that column and row, so the touch points follow its layout.
            float x = ReflectionHelpers.callInstanceMethod(pad, "centerX", ClassParameter.from(int.class, cells[i] % 3));
            float y = ReflectionHelpers.callInstanceMethod(pad, "centerY", ClassParameter.from(int.class, cells[i] / 3));
            // The first cell gets ACTION_DOWN, the last ACTION_UP, and any in between ACTION_MOVE.
            // For cells 0, 1, 2, 5 that is DOWN, MOVE, MOVE, UP.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        // The pad's reaction may be posted to the main looper, so it is run before the caller
        // checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger put down at the screen's left edge and slid right over most of its width. */
    private static void swipeFromLeftEdge(Activity screen) {
        // The swipe distance scales with the window's width rather than a fixed pixel count.
        int width = screen.getWindow().getDecorView().getWidth();
        // Starts two pixels from the left edge at height 300, with event times 0, 50 and 100 ms.
        // With a width of 320, the finger moves to 160 and ends at 256.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 300, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, width / 2f, 300, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, width * 0.8f, 300, 0));
    }

    /**
     * The confirmation field always gets the new password, so only the old-password check can
     * refuse the change.
     */
    private static void setPasswords(ChangePwdActivity change, String oldPassword, String newPassword) {
        ((TextView) change.findViewById(R.id.et_oldpwd)).setText(oldPassword);
        ((TextView) change.findViewById(R.id.et_newpwd)).setText(newPassword);
        ((TextView) change.findViewById(R.id.et_confirmnewpwd)).setText(newPassword);
        tap(change.getNbViewHolder().nbRight[0]);
    }

    /** The page of a tab of the main screen. */
    private static View page(MainActivity main, Class<? extends Fragment> tab) {
        // Returns the first fragment of the class among those the main screen's support
        // FragmentManager holds.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView();
            }
        }
        // A tab never created fails the test here rather than later with a null view.
        throw new AssertionError("no tab page " + tab.getName());
    }

    private static String pageUrl(Intent intent) {
        // Only EJSWebLoader intents carry the bean, so the class is checked before the cast.
        assertEquals(EJSWebLoader.class.getName(), intent.getComponent().getClassName());
        return ((EJSBean) intent.getSerializableExtra("bean")).pageUrl;
    }

    /** The list item showing the text. */
    private static View itemOf(View list, String text) {
        // findText must find the text inside the list. The climb then stops at the view whose
        // parent is the list itself, which is the row.
        View view = findText(list, text);
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Views that are INVISIBLE or GONE are left out of the count.
     */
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
        // A view that is not VISIBLE hides its whole subtree, so hidden cards contribute no texts.
        // Empty texts are left out too.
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

    @Test
    public void unparsedCardSettingShowsAppsTabWithoutCards() throws Exception {
        // A setting that does not parse still lets the module card load with 签到, but no web card
        // is added.
        server.setAppParam("card", "not a card list");
        MainActivity host = mainScreen(1);
        View tab = page(host, MainModuleFragment.class);
        assertTrue(AppHost.waitUntil(() -> texts(tab).contains("签到"), 10000));
        assertEquals(Arrays.asList(), webCards(tab.findViewById(R.id.ll_container)));
    }
}
