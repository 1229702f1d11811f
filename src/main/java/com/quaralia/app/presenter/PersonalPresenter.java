/*
 * Backs the personal page: it shows the signed-in user's name, unit and photo, builds grouped menu
 * cards, and routes taps on them to the matching screens. start reads user info from AppConfig and
 * passes MineModel's groups to the GroupResultView. renderGroups turns each group into a card of
 * rows inside the given container. onClick compares each row's tag, set from ITEM_TAG or else
 * ITEM_TEXT, against localized strings to pick a destination. init drops the view references,
 * after which renderGroups and onClick return early.
 */
package com.quaralia.app.presenter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.contract.GroupPageView;
import com.quaralia.app.contract.GroupProvider;
import com.quaralia.app.contract.GroupResultView;
import com.quaralia.app.nav.PageUrls;
import com.quaralia.app.settings.MineModel;
import com.quaralia.app.view.AboutActivity;
import com.quaralia.app.view.FeedbackActivity;
import com.quaralia.app.view.FileManageActivity;
import com.quaralia.app.view.SecuritySettingActivity;
import com.quaralia.app.view.SettingActivity;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.ConfigUtil;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalPresenter implements GroupPageView, View.OnClickListener {

    private GroupResultView mineView;
    private PageControl view;
    private GroupProvider model;

    /**
     * Pixel sizes are read once in the constructor: marginLr indents the dividers between rows,
     * and itemSpacing is the bottom margin of each card.
     */
    private int marginLr, itemSpacing;

    public PersonalPresenter(PageControl view, GroupResultView mineView) {
        this.view = view;
        this.mineView = mineView;
        model = new MineModel(view.getContext().getApplicationContext());
        marginLr = view.getContext().getResources().getDimensionPixelSize(R.dimen.wpl_personal_item_marginlr);
        itemSpacing = view.getContext().getResources().getDimensionPixelSize(R.dimen.wpl_card_item_spacing);
    }

    /**
     * 单个卡包添加数据
     */
    private void addCardGroup(LinearLayout container, List<Map<String, String>> cards) {
        // A null or empty group adds nothing, not even dividers.
        if (cards != null && !cards.isEmpty()) {
            LayoutInflater inflater = LayoutInflater.from(view.getContext());
            LinearLayout cardLayout = new LinearLayout(view.getContext());
            LinearLayout.LayoutParams layoutMagin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutMagin.setMargins(0, 0, 0, itemSpacing);
            cardLayout.setOrientation(LinearLayout.VERTICAL);
            cardLayout.setLayoutParams(layoutMagin);
            // Each card holds a full-width divider, then its rows with indented dividers between
            // them, then a full-width divider, so three rows give seven children.
            cardLayout.addView(createDivider(true));
            for (int i = 0; i < cards.size(); i++) {
                Map<String, String> map = cards.get(i);
                View v = inflater.inflate(R.layout.wpl_card_item_adapter, null);
                if (i != 0) {
                    cardLayout.addView(createDivider(false));
                }
                ImageView iv = v.findViewById(R.id.icon);
                iv.setVisibility(View.VISIBLE);
                // ITEM_ICON must hold a drawable resource id as decimal text; a non-numeric value
                // throws NumberFormatException.
                iv.setImageResource(Integer.parseInt(map.get("ITEM_ICON")));
                TextView tv= v.findViewById((R.id.tv_text));
                tv.setText(map.get("ITEM_TEXT"));
                // The tip text is set only when ITEM_TIP is non-empty; otherwise the layout's own
                // text stays.
                if(!TextUtils.isEmpty(map.get("ITEM_TIP"))){
                    TextView itemTip= v.findViewById((R.id.tv_tips));
                    itemTip.setText(map.get("ITEM_TIP"));
                }

                View ll = v.findViewById(R.id.rl_btn);
                // Rows without ITEM_TAG are matched in onClick by their display text, so that text
                // must equal one of the strings compared there.
                if (!TextUtils.isEmpty(map.get("ITEM_TAG"))) {
                    ll.setTag(map.get("ITEM_TAG"));
                } else {
                    ll.setTag(map.get("ITEM_TEXT"));
                }
                // Every row shares this presenter as its click listener.
                ll.setOnClickListener(this);
                ll.setBackgroundResource(R.drawable.frm_click_listitem_bg);
                cardLayout.addView(v);
            }
            cardLayout.addView(createDivider(true));
            container.addView(cardLayout);
        }
    }

    /**
     * 分割线
     */
    private View createDivider(boolean isFullScreen) {
        LinearLayout lineLayout = new LinearLayout(view.getContext());
        // Each divider is one pixel high; dividers that are not full width are indented by
        // marginLr on the left.
        LinearLayout.LayoutParams layoutMagin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        if (!isFullScreen) {
            layoutMagin.setMargins(marginLr, 0, 0, 0);
        }
        lineLayout.setLayoutParams(layoutMagin);
        lineLayout.setBackgroundResource(R.color.line);
        return lineLayout;
    }

    @Override
    public void init() {
        if (mineView != null) {
            mineView = null;
        }
        if (view != null) {
            view = null;
        }
    }

    @Override
    public void start() {
        String userName = AppConfig.getInstance().getUserInfo().optString("displayname");
        String officeName = AppConfig.getInstance().getUserInfo().optString("ouname");
        if (mineView != null) {
            mineView.showResult(userName, officeName, AppConfig.getInstance().getUserPhotoUrl());
            mineView.showGroups(model.getGroups());
        }
    }

    @Override
    public void renderGroups(LinearLayout container, List<List<Map<String, String>>> list) {
        // After init() this does nothing.
        if (list == null || view == null || mineView == null) {
            return;
        }
        for (List<Map<String, String>> itemGroup : list) {
            addCardGroup(container, itemGroup);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag was set in addCardGroup from ITEM_TAG or ITEM_TEXT.
        String tag = (String) v.getTag();
        if (view == null) {
            return;
        }
        if (TextUtils.equals(tag, view.getContext().getString(R.string.set_myCard))) {
            // 名片
            Map<String, String> params = new HashMap<>();
            // Keeps the base URL up to and including EMP7 and appends the card page path;
            // a/b/EMP7/c becomes a/b/EMP7 followed by the path.
            String url = AppConfig.getInstance().getBaseUrl().substring(0, AppConfig.getInstance().getBaseUrl().indexOf("EMP7") + 4) + PageUrls.businessCardPath;
            params.put("pageurl", url);
            PluginManager.getInstance().invoke(view.getContext(), "ejs.provider.openNewPage", params, new ResponseCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject result) {

                }

                @Override
                public void onFailure(int request, @Nullable String msg, @Nullable JsonObject result) {
                    // Toasts only if the view is still set when the asynchronous result arrives.
                    if (view != null) {
                        view.toast(msg);
                    }
                }
            });
        }
        // This chain is separate from the card check above, so a card tag is still compared
        // against each entry below.
        if (TextUtils.equals(tag, view.getContext().getString(R.string.set_myfile))) {
            // 我的文件
            FileManageActivity.go(view.getContext());
        } else if (TextUtils.equals(tag, view.getContext().getString(R.string.set_account_save))) {
            // 用户设置
            SecuritySettingActivity.go(view.getContext());
        } else if (TextUtils.equals(tag, view.getContext().getString(R.string.feedback_title))) {
            // 反馈
            if (ConfigUtil.compareVersion(AppConfig.getInstance().getPlatformVersion(), "7.2") >= 0) {
                // For platform version 7.2 or later, the feedback web page URL is built the same
                // way as the card URL; earlier versions fall through to FeedbackActivity below.
                Map<String, String> params = new HashMap<>();
                String url = AppConfig.getInstance().getBaseUrl().substring(0, AppConfig.getInstance().getBaseUrl().indexOf("EMP7") + 4) + PageUrls.feedbackPath;
                params.put("pageurl", url);
                PluginManager.getInstance().invoke(view.getContext(), "ejs.provider.openNewPage", params, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject result) {

                    }

                    @Override
                    public void onFailure(int request, @Nullable String msg, @Nullable JsonObject result) {
                        if (view != null) {
                            view.toast(msg);
                        }
                    }
                });
            } else {
                if (view != null) {
                    FeedbackActivity.go(view.getContext());
                }
            }
        } else if (TextUtils.equals(tag, view.getContext().getString(R.string.about_title))) {
            // 关于
            AboutActivity.go(view.getContext());
        } else if (TextUtils.equals(tag, view.getContext().getString(R.string.set_title))) {
            // 系统设置
            SettingActivity.go(view.getContext());
        }
    }

}
