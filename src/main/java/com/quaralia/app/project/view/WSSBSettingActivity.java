/*
 * Builds a settings screen as cards of tappable rows inside llContainer and sends taps to file
 * management, feedback, about, or a cache-clearing dialog. initView loads four localized titles,
 * groups them into two sections of item maps and inflates one card per section through
 * addCardGroup. Each row's click tag is its ITEM_TAG, or its ITEM_TEXT when no tag is given.
 * onClick compares that tag with the stored titles, so the titles act as both display text and
 * dispatch keys.
 */
package com.quaralia.app.project.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.app.view.AboutActivity;
import com.quaralia.app.view.FeedbackActivity;
import com.quaralia.app.view.FileManageActivity;
import com.quaralia.core.util.common.AppInfo;
import com.quaralia.core.util.common.AppInfoUtils;
import com.quaralia.core.util.file.FileUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;
import com.quaralia.workplatform.wssb.ykb.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：设置中心
 * Activity
 *
 */
public class WSSBSettingActivity extends FrmBaseActivity implements View.OnClickListener {

    /**
     * Parent that receives one card per section; it must be bound before initView, because
     * addCardGroup adds to it directly.
     */
    @BindView(R.id.ll_container)
    LinearLayout llContainer;

    /**
     * 缓存
     */
    private String clearCacheTitle;
    /**
     * 我的材料
     */
    private String myFileTitle;
    /**
     * 关于
     */
    private String aboutTitle;
    /**
     * 发送反馈
     */
    private String feedbackTitle;

    /**
     * Two sections after initView: section 0 holds my files and clear cache, and section 1 holds
     * about (with a version tip) and feedback, each row being a map keyed by ITEM_TEXT and
     * optionally ITEM_TIP or ITEM_TAG.
     */
    private List<List<Map<String, String>>> Sections;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_wssbsetting);

        setTitle(getResources().getString(R.string.set_title));

        initView();
    }

    private void initView() {
        // These exact strings become the row tags, so onClick matches rows by comparing against
        // them.
        clearCacheTitle = pageControl.getContext().getString(R.string.set_clear_cache);
        myFileTitle = pageControl.getContext().getString(R.string.set_myfile);
        aboutTitle = pageControl.getContext().getString(R.string.about_title);
        feedbackTitle = pageControl.getContext().getString(R.string.feedback_title);


        Sections = new ArrayList<>();
        List<String> section0 = new ArrayList<>();
        section0.add(myFileTitle);

        // 清除缓存
        section0.add(clearCacheTitle);
        Sections.add(toItemMaps(section0));

        List<Map<String, String>> section1 = new ArrayList<>();
        // 关于
        Map<String, String> aboutmap = new HashMap<>();

        // The tip shows the version next to the about row, e.g. a version name of 1.2.0 becomes
        // V1.2.0.
        aboutmap.put("ITEM_TIP", "V" + AppInfoUtils.getVersionName(pageControl.getContext()));
        aboutmap.put("ITEM_TEXT", aboutTitle);

        section1.add(aboutmap);
        // 发送反馈
        Map<String, String> feedbackmap = new HashMap<>();
        feedbackmap.put("ITEM_TEXT", feedbackTitle);
        section1.add(feedbackmap);
        Sections.add(section1);

        // Cards are appended in list order, so section 0 sits above section 1.
        for (List<Map<String, String>> section : Sections) {
            addCardGroup(section);
        }
    }


    /**
     * Wraps each name in a map holding only ITEM_TEXT, so these rows have no tip and are tagged by
     * their text; an empty list yields an empty list, which addCardGroup skips.
     */
    private List<Map<String, String>> toItemMaps(List<String> item_names) {
        List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
        for (String item_name : item_names) {
            Map<String, String> ret_child = new HashMap<>();
            ret_child.put("ITEM_TEXT", item_name);
            ret.add(ret_child);
        }

        return ret;
    }

    /**
     * A full-width line one pixel high, inset 5 px on the left, placed between rows of a card.
     */
    private View createDivider() {
        LinearLayout divider = new LinearLayout(pageControl.getContext());
        LinearLayout.LayoutParams params_divider = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params_divider.setMargins(5, 0, 0, 0);
        divider.setLayoutParams(params_divider);
        divider.setBackgroundResource(R.color.line);

        return divider;
    }

    /**
     * Inflates one row per map into a vertical card and appends the card to llContainer; null or
     * empty input adds nothing.
     */
    public void addCardGroup(List<Map<String, String>> itemMaps) {

        if (itemMaps == null || itemMaps.isEmpty()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(pageControl.getContext());
        LinearLayout container = new LinearLayout(pageControl.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 0, 5, 0);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(params);
        container.setBackgroundResource(R.drawable.img_card_bg);

        for (int i = 0; i < itemMaps.size(); i++) {
            Map<String, String> map = itemMaps.get(i);
            View item = inflater.inflate(R.layout.wpl_card_item_adapter, null);
            // Every row but the first gets a divider before it, so n rows get n-1 dividers.
            if (i != 0) {
                container.addView(createDivider());
            }
            View rl_btn = item.findViewById(R.id.rl_btn);

            TextView text = item.findViewById(R.id.tv_text);
            text.setText(map.get("ITEM_TEXT"));

            if (!TextUtils.isEmpty(map.get("ITEM_TIP"))) {
                TextView text2 = item.findViewById(R.id.tv_tips);
                text2.setText(map.get("ITEM_TIP"));
            }
            // The tag is what onClick compares against the titles; without an ITEM_TAG the row
            // text serves as the tag.
            if (!TextUtils.isEmpty(map.get("ITEM_TAG"))) {
                rl_btn.setTag(map.get("ITEM_TAG"));
            } else {
                rl_btn.setTag(map.get("ITEM_TEXT"));
            }

            rl_btn.setOnClickListener(this);

            // The background depends on the row's position to shape the card: a single row gets
            // the full card shape, while in a three-row card rows 0, 1 and 2 get the top, middle
            // and bottom shapes.
            if (itemMaps.size() == 1) {
                rl_btn.setBackgroundResource(R.drawable.frm_click_card_bg);
            } else if (i == 0) {
                rl_btn.setBackgroundResource(R.drawable.frm_click_cardtop_bg);
            } else if (i > 0 && i < itemMaps.size() - 1) {
                rl_btn.setBackgroundResource(R.drawable.frm_click_listitem_bg);
            } else {
                rl_btn.setBackgroundResource(R.drawable.frm_click_cardbottom_bg);
            }
            container.addView(item);
        }

        llContainer.addView(container);
    }

    @Override
    public void onClick(final View v) {
        // A tag that equals none of the titles falls through every branch and does nothing.
        String tag = (String) v.getTag();
        if (TextUtils.equals(tag, myFileTitle)) {
            FileManageActivity.go(pageControl.getContext());
        } else if (TextUtils.equals(tag, feedbackTitle)) {
            //反馈
            FeedbackActivity.go(pageControl.getContext());
            // 清除缓存
        } else if (TextUtils.equals(tag, clearCacheTitle)) {
            // Sizes are measured before the dialog so the prompt can show the image disk cache
            // size and, separately, the cache directory size plus the AppInfo cache size.
            long size_image = FileUtil.getFolderSize(ImageLoader.getInstance().getDiskCache().getDirectory());
            String image = FileUtil.formatFileSize(size_image);
            long size_webview = FileUtil.getFolderSize(new File(pageControl.getContext().getCacheDir().getAbsolutePath()));
            long size_webview_library = size_webview + AppInfo.getCacheSize();
            String webview = FileUtil.formatFileSize(size_webview_library);
            AlertDialogHelper.showConfirmDialog(pageControl.getContext(), pageControl.getContext().getString(R.string.set_clear_cache), String.format(pageControl.getContext().getString(R.string.set_clear_cache_prompt), image, webview), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clears the image loader memory and disk caches, the AppInfo cache, the cache
                    // directory and both webview databases, then confirms with a toast.
                    ImageLoader.getInstance().clearMemoryCache();
                    ImageLoader.getInstance().clearDiskCache();
                    AppInfo.clearCache();
                    FileUtil.deleteFile(new File(pageControl.getContext().getCacheDir().getAbsolutePath()));
                    pageControl.getContext().deleteDatabase("webview.db");
                    pageControl.getContext().deleteDatabase("webviewCache.db");
                    pageControl.toast(pageControl.getContext().getString(R.string.set_clear_cache_success));
                }
            }, null);
        } else if (TextUtils.equals(tag, aboutTitle)) {
            //关于帮助
            AboutActivity.go(pageControl.getContext());
        }
    }
}
