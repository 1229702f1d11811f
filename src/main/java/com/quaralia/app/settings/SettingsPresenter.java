/*
 * Builds the settings screen's rows once, at construction, as groups of maps keyed by ITEM_TEXT
 * with an optional ITEM_TIP. getName reports the first enabled chat plugin, and getGroups hands
 * back the prebuilt list. The cache tip is measured only once, so it stays a snapshot until a new
 * instance is created.
 */
package com.quaralia.app.settings;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.app.contract.GroupSource;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.AppInfo;
import com.quaralia.core.util.file.FileUtil;
import com.quaralia.workplatform.wssb.ykb.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置界面的数据provider
 */
public class SettingsPresenter implements GroupSource {

    private Context context;

    /**
     * Checked in the order fastmsg, qim, ccim, so the first enabled one wins. It stays null when
     * none is enabled.
     */
    private String imType;

    private String clearCacheTitle;

    private String notificationTitle;

    private String callTitle;

    private String chatTitle;

    private String logoutTitle;

    private List<List<Map<String, String>>> items;

    public SettingsPresenter(Context context) {
        this.context = context;
        if (AppConfig.getInstance().isPluginEnabled("fastmsg")) {
            imType = "fastmsg";
        } else if (AppConfig.getInstance().isPluginEnabled("qim")) {
            imType = "qim";
        } else if (AppConfig.getInstance().isPluginEnabled("ccim")) {
            imType = "ccim";
        }

        // The titles are read from resources before buildItems runs, because buildItems uses them.
        clearCacheTitle = context.getString(R.string.set_clear_cache);
        notificationTitle = context.getString(R.string.set_notification);
        callTitle = context.getString(R.string.coming_call_title);
        chatTitle = context.getString(R.string.set_im_chat);
        logoutTitle = context.getString(R.string.user_btn_logout);
        items = buildItems();
    }

    private Map<String, String> createItem(String title) {
        return createItemWithTip(title, null);
    }

    /**
     * The ITEM_TIP key is left out entirely when the tip is null or empty, so rows built by
     * createItem have only ITEM_TEXT.
     */
    private Map<String, String> createItemWithTip(String title, String tip) {
        Map<String, String> row = new HashMap<>();
        row.put("ITEM_TEXT", title);
        if (!TextUtils.isEmpty(tip)) {
            row.put("ITEM_TIP", tip);
        }
        return row;
    }

    private List<List<Map<String, String>>> buildItems() {
        List<List<Map<String, String>>> groups = new ArrayList<>();
        List<Map<String, String>> list = new ArrayList<>();
        // The first group always holds the notification row and then the incoming-call row.
        list.add(createItem(notificationTitle));
        list.add(createItem(callTitle));
        groups.add(list);

        List<Map<String, String>> groupList = new ArrayList<>();
        // The tip is the sum of three sizes: the image loader's disk cache folder, the app cache
        // directory and AppInfo.getCacheSize(). FileUtil.formatFileSize then turns the total into
        // a display string.
        long cacheSize = FileUtil.getFolderSize(ImageLoader.getInstance().getDiskCache().getDirectory());
        File cacheFile = new File(context.getCacheDir().getAbsolutePath());
        String cacheStr = FileUtil.formatFileSize(FileUtil.getFolderSize(cacheFile) +
                AppInfo.getCacheSize() + cacheSize);
        groupList.add(createItemWithTip(clearCacheTitle, cacheStr));
        groups.add(groupList);

        // The chat group is added only when isPluginEnabled accepts this string. There are 3 or 4
        // groups, and logout is always last.
        if (AppConfig.getInstance().isPluginEnabled("qim|fastmsg|ccim")) {
            List<Map<String, String>> chatList = new ArrayList<>();
            chatList.add(createItem(chatTitle));
            groups.add(chatList);
        }

        List<Map<String, String>> logoutList = new ArrayList<>();
        logoutList.add(createItem(logoutTitle));
        groups.add(logoutList);
        return groups;
    }

    @Override
    public String getName() {
        return imType;
    }

    /**
     * Returns the list built in the constructor. It is not rebuilt on each call.
     */
    @Override
    public List<List<Map<String, String>>> getGroups() {
        return items;
    }
}
