package com.quaralia.workplatform.wssb.ykb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.quaralia.workplatform.wssb.ykb.AppHost.tap;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quaralia.app.view.AboutActivity;
import com.quaralia.app.view.BaseListFragment;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.view.MainMessageFragment;
import com.quaralia.app.view.MainSettingFragment;
import com.quaralia.app.view.MessageHistoryActivity;
import com.quaralia.app.view.MessageSetActivity;
import com.quaralia.app.view.NotificationSettingActivity;
import com.quaralia.app.view.SettingActivity;
import com.quaralia.message.service.MessageMqttService;
import com.quaralia.stubs.server.PlatformServer;
import com.quaralia.ui.baseactivity.FrmFragmentActivity;
import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.ui.widget.recycler.HeaderFooterAdapter;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.moquette.broker.Server;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Messages and push from the program's start, signed in as zhangsan: the message tab with its
 * categories, a category's history and settings, the notification settings, and a message pushed
 * through the MQTT broker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesTest {

    private PlatformServer server;
    private Server broker;

    @Rule
    public final TestRule platform = AppHost.platform(s -> server = s);

    @Before
    public void startBroker() throws Exception {
        broker = AppHost.startBroker(server);
    }

    @Test
    public void messageTabShowsCategories() throws Exception {
        MainActivity tab = openMessageTab();
        RecyclerView list = tab.findViewById(R.id.rv_module);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("10", tips(list, "通知公告"));
        assertEquals("1", tips(list, "待办事项"));
        // The badge sums both unread counts, 10 + 1 = 11. It is polled because the count arrives
        // after the list.
        assertTrue(AppHost.waitUntil(() -> "11".equals(badge(tab)), 15000));
        AppHost.show(tab, "messages-tab");
    }

    @Test
    public void messageTabLongPressPinsMutesAndRemoves() throws Exception {
        MainActivity tab = openMessageTab();
        RecyclerView categories = tab.findViewById(R.id.rv_module);
        // the tab's loads after the sign-in have ended
        assertTrue(AppHost.waitUntil(() -> "11".equals(badge(tab)), 15000));
        longPress(categories, 1);
        assertEquals("[删除, 置顶, 关闭消息提醒]", items());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(AppHost.waitUntil(() -> "待办事项".equals(text(categories, 0)), 15000));
        longPress(categories, 0);
        // Item 2 of the same menu mutes it, which takes its 1 unread out of the badge: 11 − 1 =
        // 10.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // a muted category's unread ones leave the badge
        assertTrue(AppHost.waitUntil(() -> "10".equals(badge(tab)), 15000));
        // a reload from the server keeps both
        refresh(tab);
        AppHost.settle(1000);
        longPress(categories, 0);
        // After the reload, the menu labels read unpin and unmute, so both changes were kept. Item
        // 0 then deletes the category.
        assertEquals("[删除, 取消置顶, 开启消息提醒]", items());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(AppHost.waitUntil(() -> categories.getAdapter().getItemCount() == 1, 15000));
        refresh(tab);
        AppHost.settle(1000);
        assertEquals("通知公告", text(categories, 0));
        // lisi's categories keep none of zhangsan's changes
        MainActivity lisi = AppHost.nativeSignedIn(server, "lisi", "Ls#2026pass");
        RecyclerView his = lisi.findViewById(R.id.rv_module);
        assertTrue(AppHost.waitUntil(() -> "11".equals(badge(lisi)) && "1".equals(tips(his, "待办事项")), 15000));
        assertEquals("通知公告", text(his, 0));
    }

    private static String items() {
        // Joins the item labels of the latest AlertDialog into one string, such as "[删除, 置顶,
        // 关闭消息提醒]", which is compared whole.
        return java.util.Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
    }

    @Test
    public void historyPagesMarksReadAndDeletes() throws Exception {
        // eleven older notices, five of them unread: two pages under 未读 (15), three under 全部 (23)
        addOldNotices(5);
        MainActivity tab = openMessageTab();
        MessageHistoryActivity history = openHistory(tab, "通知公告");
        // Type 1 is the unread list and type 0 the full list. Each shows a first page of 10 rows.
        RecyclerView unread = list(history, 1), all = list(history, 0);
        assertTrue(AppHost.waitUntil(() -> rows(unread) == 10 && rows(all) == 10, 15000));
        AppHost.show(history, "messages-history");

        // a tap opens the message's androidenter with its params
        unread.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = AppHost.waitForNextActivity(history, 5000);
        assertEquals(AboutActivity.class.getName(), opened.getComponent().getClassName());
        // The message's params become extras, so from equals "message" here.
        assertEquals("message", opened.getStringExtra("from"));

        // the all tab: its footer in view loads the second page
        tap(history.getWindow().getDecorView(), "全部");
        // Scrolling the footer into view loads the next page, which adds 10 rows.
        all.smoothScrollToPosition(all.getAdapter().getItemCount() - 1);
        assertTrue(AppHost.waitUntil(() -> rows(all) == 20, 15000));

        // mark the newest read on 全部: both tabs show again what they had loaded
        all.scrollToPosition(0);
        // Scrolling back and settling lays out row 0 again, so it can be long-pressed.
        AppHost.settle(300);
        longPress(all, 0);
        // Item 1 of the row menu marks the message read.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        tap(history.getWindow().getDecorView(), "未读");
        assertTrue(AppHost.waitUntil(() -> rows(unread) == 10 && "通知公告第11期".equals(text(unread, 0)) && rows(all) == 20, 15000));

        // delete the newest unread on 未读: it leaves both tabs; 全部 keeps its rows, 未读 takes its next page too
        longPress(unread, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Unread started at 15. One marked read and one deleted leave 13, all of them shown once
        // the second page joins the first.
        assertTrue(AppHost.waitUntil(() -> rows(unread) == 13, 15000));
        assertEquals("通知公告第10期", text(unread, 0));
        tap(history.getWindow().getDecorView(), "全部");
        // The full list keeps 20 rows, and issue 10 moves up to second place, under the message
        // marked read.
        assertTrue(AppHost.waitUntil(() -> rows(all) == 20 && "通知公告第10期".equals(text(all, 1)), 15000));
        history.finish();

        // back on the tab, a pull to refresh shows the new count
        refresh(tab);
        RecyclerView categories = tab.findViewById(R.id.rv_module);
        assertTrue(AppHost.waitUntil(() -> "13".equals(tips(categories, "通知公告")), 15000));
        assertTrue(AppHost.waitUntil(() -> "14".equals(badge(tab)), 15000));
    }

    @Test
    public void historyTapOpensTheMessageWhoseParamHasNoValue() throws Exception {
        JsonObject notice = new JsonObject();
        notice.addProperty("messageguid", "msg-novalue");
        notice.addProperty("typeid", "notice");
        notice.addProperty("title", "无值参数的通知");
        notice.addProperty("status", "0");
        notice.addProperty("sendtime", "2026-12-31 08:00:00");
        notice.add("pushinfo", new Gson().fromJson("{\"androidenter\":\"" + AboutActivity.class.getName()
                + "\",\"url\":\"\",\"params\":[{\"name\":\"from\"}]}", JsonObject.class));
        // Added before the tab opens, so it is in the first load. The test expects it at the top
        // of the unread list.
        server.addMessage(notice);
        MessageHistoryActivity history = openHistory(openMessageTab(), "通知公告");
        RecyclerView unread = list(history, 1);
        assertTrue(AppHost.waitUntil(() -> "无值参数的通知".equals(text(unread, 0)), 15000));

        unread.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = AppHost.waitForNextActivity(history, 5000);
        assertEquals(AboutActivity.class.getName(), opened.getComponent().getClassName());
        // The param with no value still becomes an extra: it is present, with a null value.
        assertTrue(opened.hasExtra("from"));
        assertNull(opened.getStringExtra("from"));
    }

    @Test
    public void categorySettingsPinMuteAndClear() throws Exception {
        MainActivity tab = openMessageTab();
        MessageHistoryActivity history = openHistory(tab, "待办事项");
        MessageSetActivity settings = openSettings(history);
        AppHost.show(settings, "messages-settings");
        SwitchButton top = settings.findViewById(R.id.tb_message_top), mute = settings.findViewById(R.id.tb_message_nodisturb);
        // Neither pin nor mute is on at first.
        assertFalse(top.isChecked() || mute.isChecked());
        tap(top);
        tap(mute);
        // The settle lets both switch changes reach the server before the page is closed.
        AppHost.settle(1000);
        settings.finish();

        // a new settings page reads both from the server; the pinned category leads the tab
        settings = openSettings(history);
        SwitchButton top2 = settings.findViewById(R.id.tb_message_top), mute2 = settings.findViewById(R.id.tb_message_nodisturb);
        assertTrue(AppHost.waitUntil(() -> top2.isChecked() && mute2.isChecked(), 15000));
        refresh(tab);
        RecyclerView categories = tab.findViewById(R.id.rv_module);
        assertTrue(AppHost.waitUntil(() -> "待办事项".equals(text(categories, 0)), 15000));

        // mark all read: the unread list empties
        tap(settings.findViewById(R.id.rl_ingnore_all));
        assertTrue(AppHost.waitUntil(() -> "已全部标为已读".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // Marking all as read finishes the settings page itself.
        assertTrue(settings.isFinishing());
        // The unread list empties, and the full list keeps the category's 2 messages.
        assertTrue(AppHost.waitUntil(() -> rows(list(history, 1)) == 0 && rows(list(history, 0)) == 2, 15000));

        // clear history, confirmed: the history is empty and the category leaves the tab
        settings = openSettings(history);
        tap(settings.findViewById(R.id.rl_message_clear));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A copy for the lambda, because settings is reassigned and a lambda may only capture
        // effectively final locals.
        MessageSetActivity cleared = settings;
        assertTrue(AppHost.waitUntil(cleared::isFinishing, 15000));
        assertTrue(AppHost.waitUntil(() -> rows(list(history, 0)) == 0, 15000));
        refresh(tab);
        // After a refresh, the cleared category is gone and one category is left.
        assertTrue(AppHost.waitUntil(() -> categories.getAdapter().getItemCount() == 1, 15000));
    }

    @Test
    public void pushedMessageNotifiesAndUpdatesTab() throws Exception {
        MainActivity tab = openMessageTab();
        // push() waits for the app's MQTT client before publishing, so this message is not lost.
        push("msg-new", "新的待办", "请处理张三的报销");
        assertTrue(AppHost.waitUntil(() -> notifications().size() == 1, 15000));
        Notification notification = notifications().get(0);
        assertEquals("新的待办", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("请处理张三的报销", notification.extras.getString(Notification.EXTRA_TEXT));
        // no setting yet: sound and vibration
        NotificationChannel channel = notificationManager().getNotificationChannel(notification.getChannelId());
        assertTrue(channel.getSound() != null && channel.shouldVibrate());
        RecyclerView categories = tab.findViewById(R.id.rv_module);
        assertTrue(AppHost.waitUntil(() -> "2".equals(tips(categories, "待办事项")), 15000));
        AppHost.show(tab, "messages-pushed");
    }

    @Test
    public void notificationSettingsFollowThePush() throws Exception {
        MainActivity tab = openMessageTab();
        NotificationSettingActivity settings = openNotificationSettings(tab);
        // voice off: the next push vibrates without sound
        tap(settings.findViewById(R.id.tb_voice));
        push("msg-new", "新的待办", "请处理");
        assertTrue(AppHost.waitUntil(() -> notifications().size() == 1, 15000));
        NotificationChannel channel = notificationManager().getNotificationChannel(notifications().get(0).getChannelId());
        assertTrue(channel.getSound() == null && channel.shouldVibrate());
        // notifications off: a push updates the tab and shows nothing
        notificationManager().cancelAll();
        tap(settings.findViewById(R.id.tb_notification));
        push("msg-new2", "又一件待办", "请处理");
        RecyclerView categories = tab.findViewById(R.id.rv_module);
        assertTrue(AppHost.waitUntil(() -> "3".equals(tips(categories, "待办事项")), 15000));
        // The settle gives a notification time to appear before the test asserts there is none.
        AppHost.settle(500);
        assertEquals(0, notifications().size());
    }

    @Test
    public void bootRegistersPush() throws Exception {
        AppHost.signedIn("zhangsan", "Zs#2026pass");
        // After signedIn, the broker has no clients, which the wait confirms, so only the boot
        // broadcast can connect push.
        assertTrue(AppHost.waitUntil(() -> broker.listConnectedClients().isEmpty(), 15000));
        Application app = RuntimeEnvironment.getApplication();
        // the first connect is turned away (offline at boot): the next start of push connects
        AppHost.refuseMqtt = true;
        try {
            // The broadcast is addressed to the app's own package.
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
            // mqttRefused counts the turned-away connects. A count above zero shows that the boot
            // broadcast started push.
            assertTrue(AppHost.waitUntil(() -> AppHost.mqttRefused.get() > 0, 15000));
            AppHost.settle(2000);
        } finally {
            // Reset in finally, so a failed assertion does not leave the broker refusing clients
            // for the steps that follow.
            AppHost.refuseMqtt = false;
        }
        // A second boot broadcast starts push again. push() waits for the connection, and the
        // message must then reach the notifications.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        push("msg-new", "新的待办", "请处理");
        assertTrue(AppHost.waitUntil(() -> notifications().size() == 1, 15000));
    }

    @Test
    public void categoryNoDisturbFromNotificationSettings() throws Exception {
        MainActivity tab = openMessageTab();
        NotificationSettingActivity settings = openNotificationSettings(tab);
        RecyclerView types = settings.findViewById(R.id.rv_msg_type);
        assertTrue(AppHost.waitUntil(() -> types.getAdapter() != null && types.getAdapter().getItemCount() == 2, 15000));
        AppHost.show(settings, "messages-notification-settings");
        SwitchButton todo = types.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tb_msg_nodisturb);
        assertFalse(todo.isChecked());
        tap(todo);
        AppHost.settle(1000);
        // kept by the server: a new page shows it; a todo pushed now updates the tab silently
        NotificationSettingActivity again = openNotificationSettings(tab);
        RecyclerView types2 = again.findViewById(R.id.rv_msg_type);
        assertTrue(AppHost.waitUntil(() -> types2.getAdapter() != null && types2.getChildCount() == 2
                && ((SwitchButton) types2.getChildAt(1).findViewById(R.id.tb_msg_nodisturb)).isChecked(), 15000));
        push("msg-new", "新的待办", "请处理");
        RecyclerView categories = tab.findViewById(R.id.rv_module);
        // The unread count still rises to 2, while the settle and the count below show that no
        // notification was posted.
        assertTrue(AppHost.waitUntil(() -> "2".equals(tips(categories, "待办事项")), 15000));
        AppHost.settle(500);
        assertEquals(0, notifications().size());
    }

    /** The platform keeps a new todo for zhangsan and publishes it on his topic. */
    private void push(String guid, String title, String content) throws Exception {
        // Waits up to 30000 ms for a client on the broker, then settles. A publish that is not
        // retained only reaches clients already subscribed.
        assertTrue(AppHost.waitUntil(() -> !broker.listConnectedClients().isEmpty(), 30000));
        AppHost.settle(500);
        JsonObject message = new JsonObject();
        message.addProperty("messageguid", guid);
        message.addProperty("typeid", "todo");
        message.addProperty("typename", "待办事项");
        message.addProperty("title", title);
        message.addProperty("content", content);
        message.addProperty("status", "0");
        message.addProperty("sendtime", "2026-12-05 09:00:00");
        // The server stores the message before it is published, so later loads from the server
        // include it.
        server.addMessage(message);
        // internalPublish sends the same JSON from inside the broker on the fixed topic. It uses
        // QoS 1, is not retained, and gives "platform" as the client id.
        broker.internalPublish(MqttMessageBuilders.publish().topicName("topic-common-message-u-0001").qos(MqttQoS.AT_LEAST_ONCE)
                .retained(false).payload(Unpooled.copiedBuffer(message.toString(), StandardCharsets.UTF_8)).build(), "platform");
    }

    /** The Me tab's row "设置", then the settings page's row "新消息通知". */
    private static NotificationSettingActivity openNotificationSettings(MainActivity main) throws Exception {
        // Taps the Me tab by its label, then the 设置 row inside the MainSettingFragment that holds
        // it.
        tap(main.findViewById(R.id.ll_bottom), main.getString(R.string.tab_personal));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainSettingFragment) {
                tap(f.getView().findViewById(R.id.ll_container), main.getString(R.string.set_title));
            }
        }
        // The settings activity is built from the intent the main screen started.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, AppHost.waitForNextActivity(main, 5000)).setup().get();
        tap(setting.getWindow().getDecorView(), "新消息通知");
        Intent next = AppHost.waitForNextActivity(setting, 5000);
        assertEquals(NotificationSettingActivity.class.getName(), next.getComponent().getClassName());
        NotificationSettingActivity settings = Robolectric.buildActivity(NotificationSettingActivity.class, next).setup().get();
        // Settles so the page's loads finish before the caller uses it.
        AppHost.settle(1000);
        return settings;
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<Notification> notifications() {
        // Every notification the shadow recorded, across all channels.
        return shadowOf(notificationManager()).getAllNotifications();
    }

    /** The unread count the tab shows beside a category. */
    private static String tips(RecyclerView list, String category) {
        // Only attached children are searched. A row scrolled out of view gives null, and so does
        // a category that is not there.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (category.contentEquals(((TextView) row.findViewById(R.id.tv_text)).getText())) {
                return ((TextView) row.findViewById(R.id.tv_tips)).getText().toString();
            }
        }
        return null;
    }

    private static MessageHistoryActivity openHistory(Activity tab, String category) throws Exception {
        tap(tab.findViewById(R.id.rv_module), category);
        Intent next = AppHost.waitForNextActivity(tab, 5000);
        assertEquals(MessageHistoryActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MessageHistoryActivity.class, next).setup().get();
    }

    /** The settings icon of the history page opens the category's settings. */
    private static MessageSetActivity openSettings(MessageHistoryActivity history) throws Exception {
        // The first right-hand icon of the page's navigation bar.
        tap(history.pageControl.getNavigationBar().getViewHolder().nbRightIvs[0]);
        Intent next = AppHost.waitForNextActivity(history, 5000);
        assertEquals(MessageSetActivity.class.getName(), next.getComponent().getClassName());
        MessageSetActivity settings = Robolectric.buildActivity(MessageSetActivity.class, next).setup().get();
        AppHost.settle(1000);
        return settings;
    }

    /** A pull to refresh on the message tab. */
    private static void refresh(MainActivity main) {
        // Calls onRefresh on every MainMessageFragment, as a pull would.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainMessageFragment) {
                ((MainMessageFragment) f).onRefresh();
            }
        }
    }

    private static String text(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Null when the position has no laid-out holder.
        return holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.tv_text)).getText().toString();
    }

    @Test
    public void historyAsOneListWhenMessageShowIsZero() throws Exception {
        // All eleven older notices are read, so this list only tests paging.
        addOldNotices(0);
        AppHost.signedIn("zhangsan", "Zs#2026pass");
        // what the tab starts for a category when R.string.message_show is "0"
        Bundle arguments = new Bundle();
        arguments.putString("typeid", "notice");
        arguments.putString("typename", "通知公告");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrmFragmentActivity.class);
        intent.putExtra(FrmFragmentActivity.EXTRA_FRAGMENT, BaseListFragment.class.getName());
        intent.putExtra(FrmFragmentActivity.EXTRA_ARGUMENTS, arguments);
        // Runs BaseListFragment inside FrmFragmentActivity with the category's typeid and typename
        // as arguments.
        Activity page = Robolectric.buildActivity(FrmFragmentActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.rv);
        assertTrue(AppHost.waitUntil(() -> rows(list) == 10, 15000));
        // a delete, then the footer in view: the next page comes (22 left, 20 shown)
        longPress(list, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The delete removes the row at once, leaving 9 of the first 10.
        assertTrue(AppHost.waitUntil(() -> rows(list) == 9, 15000));
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(AppHost.waitUntil(() -> rows(list) == 20, 15000));
    }

    /** Eleven notices older than the data file's; the first {@code unread} of them are unread. */
    private void addOldNotices(int unread) {
        // Guids run from old-0 to old-10, with send times a day apart. Status "0" means unread, so
        // addOldNotices(5) makes old-0 to old-4 unread and old-5 to old-10 read.
        for (int i = 0; i < 11; i++) {
            JsonObject old = new JsonObject();
            old.addProperty("messageguid", "old-" + i);
            old.addProperty("typeid", "notice");
            old.addProperty("title", "旧通知" + i);
            old.addProperty("status", i < unread ? "0" : "1");
            old.addProperty("sendtime", "2026-10-" + (10 + i) + " 08:00:00");
            server.addMessage(old);
        }
    }

    /** The list of the history page showing type 1 (unread) or 0 (all). */
    private static RecyclerView list(MessageHistoryActivity history, int type) {
        for (Fragment f : history.getSupportFragmentManager().getFragments()) {
            // Matches a fragment by its int argument "type" and skips fragments without arguments.
            // If none matches, the test fails.
            if (f.getArguments() != null && f.getArguments().getInt("type") == type) {
                return f.getView().findViewById(R.id.rv);
            }
        }
        throw new AssertionError("no history list of type " + type);
    }

    /** The message rows shown (the load-more footer left out). */
    private static int rows(RecyclerView list) {
        // Gives -1 while the adapter is unset, so any wait for a count stays false. Otherwise it
        // is the item count minus the footers: 11 items with 1 footer gives 10.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount() - ((HeaderFooterAdapter) list.getAdapter()).getFooterCount();
    }

    private static void longPress(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        // Idles the main looper so pending main-thread work, such as showing the menu, runs before
        // the test reads the dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The native main screen signed in as zhangsan, on its message tab. */
    private MainActivity openMessageTab() throws Exception {
        MainActivity main = AppHost.nativeSignedIn(server, "zhangsan", "Zs#2026pass");
        RecyclerView categories = main.findViewById(R.id.rv_module);
        // Waits for the category adapter and at least one laid-out row, so helpers that read
        // children can find them.
        assertTrue(AppHost.waitUntil(() -> categories.getAdapter() != null && categories.getChildCount() > 0, 15000));
        return main;
    }

    /** The count on the message tab's badge, or null when hidden. */
    private static String badge(MainActivity main) {
        View badge = main.findViewById(R.id.ll_bottom).findViewById(R.id.tv_tips);
        // The tv_tips inside the bottom bar is the badge. isShown is false when it or an ancestor
        // is hidden, and that gives null.
        return badge.isShown() ? ((TextView) badge).getText().toString() : null;
    }
}
