package com.quaralia.workplatform.wssb.ykb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralia.app.project.view.WSSBMainActivity;
import com.quaralia.app.view.AboutActivity;
import com.quaralia.app.view.BaseListFragment;
import com.quaralia.app.view.MainMessageFragment;
import com.quaralia.app.view.MessageHistoryActivity;
import com.quaralia.app.view.MessageSetActivity;
import com.quaralia.app.view.NotificationSettingActivity;
import com.quaralia.app.view.SettingActivity;
import com.quaralia.app.yulingz.YLLoginActivity;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.message.config.MessageManager;
import com.quaralia.message.service.MessageMqttService;
import com.quaralia.stubs.server.PlatformServer;
import com.quaralia.ui.baseactivity.FrmFragmentActivity;
import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.ui.widget.recycler.HeaderFooterAdapter;

import com.google.gson.JsonObject;

import io.moquette.broker.Server;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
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

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
        broker = AppHost.startBroker(server);
    }

    @After
    public void stopServer() {
        // push stays connected for the process (as after a logout it would not)
        MessageMqttService.unregister(RuntimeEnvironment.getApplication());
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
    public void messageTabLongPressPinsMutesAndRemoves() throws Exception {
        Activity tab = openMessageTab();
        RecyclerView categories = tab.findViewById(R.id.rv_module);
        longPress(categories, 1);
        assertEquals("[删除, 置顶, 关闭消息提醒]", items());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(AppHost.waitUntil(() -> "待办事项".equals(text(categories, 0)), 5000));
        longPress(categories, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AppHost.settle(1000);
        // a reload from the server keeps both
        refresh(tab);
        AppHost.settle(1000);
        longPress(categories, 0);
        assertEquals("[删除, 取消置顶, 开启消息提醒]", items());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(AppHost.waitUntil(() -> categories.getAdapter().getItemCount() == 1, 5000));
        refresh(tab);
        AppHost.settle(1000);
        assertEquals("通知公告", text(categories, 0));
    }

    private static String items() {
        return java.util.Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
    }

    @Test
    public void historyPagesMarksReadAndDeletes() throws Exception {
        Activity tab = openMessageTab();
        MessageHistoryActivity history = openHistory(tab, "通知公告");
        RecyclerView unread = list(history, 1), all = list(history, 0);
        assertTrue(AppHost.waitUntil(() -> rows(unread) == 10 && rows(all) == 10, 5000));
        AppHost.show(history, "messages-history");

        // a tap opens the message's androidenter with its params
        unread.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = AppHost.waitForNextActivity(history, 5000);
        assertEquals(AboutActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("message", opened.getStringExtra("from"));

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
        refresh(tab);
        assertTrue(AppHost.waitUntil(() -> find(tab.getWindow().getDecorView(), "8") != null, 5000));
    }

    @Test
    public void categorySettingsPinMuteAndClear() throws Exception {
        Activity tab = openMessageTab();
        MessageHistoryActivity history = openHistory(tab, "待办事项");
        MessageSetActivity settings = openSettings(history);
        AppHost.show(settings, "messages-settings");
        SwitchButton top = settings.findViewById(R.id.tb_message_top), mute = settings.findViewById(R.id.tb_message_nodisturb);
        assertFalse(top.isChecked() || mute.isChecked());
        click(top);
        click(mute);
        AppHost.settle(1000);
        settings.finish();

        // a new settings page reads both from the server; the pinned category leads the tab
        settings = openSettings(history);
        SwitchButton top2 = settings.findViewById(R.id.tb_message_top), mute2 = settings.findViewById(R.id.tb_message_nodisturb);
        assertTrue(AppHost.waitUntil(() -> top2.isChecked() && mute2.isChecked(), 5000));
        refresh(tab);
        RecyclerView categories = tab.findViewById(R.id.rv_module);
        assertTrue(AppHost.waitUntil(() -> "待办事项".equals(text(categories, 0)), 5000));

        // mark all read: the unread list empties
        click(settings.findViewById(R.id.rl_ingnore_all));
        assertTrue(AppHost.waitUntil(() -> "已全部标为已读".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(settings.isFinishing());
        assertTrue(AppHost.waitUntil(() -> rows(list(history, 1)) == 0 && rows(list(history, 0)) == 2, 5000));

        // clear history, confirmed: the history is empty and the category leaves the tab
        settings = openSettings(history);
        click(settings.findViewById(R.id.rl_message_clear));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MessageSetActivity cleared = settings;
        assertTrue(AppHost.waitUntil(cleared::isFinishing, 5000));
        assertTrue(AppHost.waitUntil(() -> rows(list(history, 0)) == 0, 5000));
        refresh(tab);
        assertTrue(AppHost.waitUntil(() -> categories.getAdapter().getItemCount() == 1, 5000));
    }

    @Test
    public void pushedMessageNotifiesAndUpdatesTab() throws Exception {
        Activity tab = openMessageTab();
        push("msg-new", "新的待办", "请处理张三的报销");
        assertTrue(AppHost.waitUntil(() -> notifications().size() == 1, 5000));
        Notification notification = notifications().get(0);
        assertEquals("新的待办", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("请处理张三的报销", notification.extras.getString(Notification.EXTRA_TEXT));
        // no setting yet: sound and vibration
        NotificationChannel channel = notificationManager().getNotificationChannel(notification.getChannelId());
        assertTrue(channel.getSound() != null && channel.shouldVibrate());
        RecyclerView categories = tab.findViewById(R.id.rv_module);
        assertTrue(AppHost.waitUntil(() -> "2".equals(tips(categories, "待办事项")), 5000));
        AppHost.show(tab, "messages-pushed");
    }

    @Test
    public void notificationSettingsFollowThePush() throws Exception {
        Activity tab = openMessageTab();
        NotificationSettingActivity settings = openNotificationSettings();
        // voice off: the next push vibrates without sound
        click(settings.findViewById(R.id.tb_voice));
        push("msg-new", "新的待办", "请处理");
        assertTrue(AppHost.waitUntil(() -> notifications().size() == 1, 5000));
        NotificationChannel channel = notificationManager().getNotificationChannel(notifications().get(0).getChannelId());
        assertTrue(channel.getSound() == null && channel.shouldVibrate());
        // notifications off: a push updates the tab and shows nothing
        notificationManager().cancelAll();
        click(settings.findViewById(R.id.tb_notification));
        push("msg-new2", "又一件待办", "请处理");
        RecyclerView categories = tab.findViewById(R.id.rv_module);
        assertTrue(AppHost.waitUntil(() -> "3".equals(tips(categories, "待办事项")), 5000));
        AppHost.settle(500);
        assertEquals(0, notifications().size());
    }

    @Test
    public void bootRegistersPush() throws Exception {
        signIn();
        assertTrue(AppHost.waitUntil(() -> broker.listConnectedClients().isEmpty(), 5000));
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        push("msg-new", "新的待办", "请处理");
        assertTrue(AppHost.waitUntil(() -> notifications().size() == 1, 5000));
    }

    @Test
    public void categoryNoDisturbFromNotificationSettings() throws Exception {
        Activity tab = openMessageTab();
        NotificationSettingActivity settings = openNotificationSettings();
        RecyclerView types = settings.findViewById(R.id.rv_msg_type);
        assertTrue(AppHost.waitUntil(() -> types.getAdapter() != null && types.getAdapter().getItemCount() == 2, 5000));
        AppHost.show(settings, "messages-notification-settings");
        SwitchButton todo = types.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tb_msg_nodisturb);
        assertFalse(todo.isChecked());
        click(todo);
        AppHost.settle(1000);
        // kept by the server: a new page shows it; a todo pushed now updates the tab silently
        NotificationSettingActivity again = openNotificationSettings();
        RecyclerView types2 = again.findViewById(R.id.rv_msg_type);
        assertTrue(AppHost.waitUntil(() -> types2.getAdapter() != null && types2.getChildCount() == 2
                && ((SwitchButton) types2.getChildAt(1).findViewById(R.id.tb_msg_nodisturb)).isChecked(), 5000));
        push("msg-new", "新的待办", "请处理");
        RecyclerView categories = tab.findViewById(R.id.rv_module);
        assertTrue(AppHost.waitUntil(() -> "2".equals(tips(categories, "待办事项")), 5000));
        AppHost.settle(500);
        assertEquals(0, notifications().size());
    }

    /** The platform keeps a new todo for zhangsan and publishes it on his topic. */
    private void push(String guid, String title, String content) throws Exception {
        assertTrue(AppHost.waitUntil(() -> !broker.listConnectedClients().isEmpty(), 10000));
        AppHost.settle(500);
        JsonObject message = new JsonObject();
        message.addProperty("messageguid", guid);
        message.addProperty("typeid", "todo");
        message.addProperty("typename", "待办事项");
        message.addProperty("title", title);
        message.addProperty("content", content);
        message.addProperty("status", "0");
        message.addProperty("sendtime", "2026-12-05 09:00:00");
        server.addMessage(message);
        broker.internalPublish(MqttMessageBuilders.publish().topicName("topic-common-message-u-0001").qos(MqttQoS.AT_LEAST_ONCE)
                .retained(false).payload(Unpooled.copiedBuffer(message.toString(), StandardCharsets.UTF_8)).build(), "platform");
    }

    /** The Me tab's settings page, its row "新消息通知". */
    private static NotificationSettingActivity openNotificationSettings() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(setting, "新消息通知");
        Intent next = AppHost.waitForNextActivity(setting, 5000);
        assertEquals(NotificationSettingActivity.class.getName(), next.getComponent().getClassName());
        NotificationSettingActivity settings = Robolectric.buildActivity(NotificationSettingActivity.class, next).setup().get();
        AppHost.settle(1000);
        return settings;
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<Notification> notifications() {
        return shadowOf(notificationManager()).getAllNotifications();
    }

    /** The unread count the tab shows beside a category. */
    private static String tips(RecyclerView list, String category) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (category.contentEquals(((TextView) row.findViewById(R.id.tv_text)).getText())) {
                return ((TextView) row.findViewById(R.id.tv_tips)).getText().toString();
            }
        }
        return null;
    }

    private static MessageHistoryActivity openHistory(Activity tab, String category) throws Exception {
        tap(tab, category);
        Intent next = AppHost.waitForNextActivity(tab, 5000);
        assertEquals(MessageHistoryActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MessageHistoryActivity.class, next).setup().get();
    }

    /** The settings icon of the history page opens the category's settings. */
    private static MessageSetActivity openSettings(MessageHistoryActivity history) throws Exception {
        click(history.pageControl.getNavigationBar().getViewHolder().nbRightIvs[0]);
        Intent next = AppHost.waitForNextActivity(history, 5000);
        assertEquals(MessageSetActivity.class.getName(), next.getComponent().getClassName());
        MessageSetActivity settings = Robolectric.buildActivity(MessageSetActivity.class, next).setup().get();
        AppHost.settle(1000);
        return settings;
    }

    /** A pull to refresh on the message tab. */
    private static void refresh(Activity tab) {
        ((MainMessageFragment) ((FrmFragmentActivity) tab).getSupportFragmentManager().getFragments().get(0)).onRefresh();
    }

    private static String text(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.tv_text)).getText().toString();
    }

    @Test
    public void historyAsOneListWhenMessageShowIsZero() throws Exception {
        signIn();
        // what the tab starts for a category when R.string.message_show is "0"
        Bundle arguments = new Bundle();
        arguments.putString("typeid", "notice");
        arguments.putString("typename", "通知公告");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrmFragmentActivity.class);
        intent.putExtra(FrmFragmentActivity.EXTRA_FRAGMENT, BaseListFragment.class.getName());
        intent.putExtra(FrmFragmentActivity.EXTRA_ARGUMENTS, arguments);
        Activity page = Robolectric.buildActivity(FrmFragmentActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.rv);
        assertTrue(AppHost.waitUntil(() -> rows(list) == 10, 5000));
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(AppHost.waitUntil(() -> rows(list) == 12, 5000));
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
    private static void signIn() throws Exception {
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
    }

    /** The message tab of the signed-in program. */
    private static Activity openMessageTab() throws Exception {
        signIn();
        Application app = RuntimeEnvironment.getApplication();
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
