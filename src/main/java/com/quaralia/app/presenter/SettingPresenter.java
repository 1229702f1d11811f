/*
 * Builds the settings screen as stacked card groups and routes taps on their rows to settings
 * actions. start() takes grouped rows from a SettingsPresenter source and passes them to the
 * GroupReceiver. renderGroups inflates one card per group into a given LinearLayout. Each row is a
 * map read through the keys ITEM_TEXT, ITEM_TIP and ITEM_TAG. The row's click tag is what onClick
 * compares against localized strings to choose notification, incoming-call, cache, chat or logout
 * handling. Once init() has cleared the view and page references, start, renderGroups and onClick
 * do nothing.
 */
package com.quaralia.app.presenter;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.app.contract.GroupReceiver;
import com.quaralia.app.contract.GroupRenderView;
import com.quaralia.app.contract.GroupSource;
import com.quaralia.app.settings.SettingsPresenter;
import com.quaralia.app.view.ComingCallSettingActivity;
import com.quaralia.app.view.NotificationSettingActivity;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.AppInfo;
import com.quaralia.core.util.file.FileUtil;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingPresenter implements GroupRenderView, View.OnClickListener
{
    /**
     * Receiver that start() fills with groups; init() sets it to null.
     */
    private GroupReceiver view;

    private PageControl pageControl;

    /**
     * Left inset in pixels for the dividers between rows; edge dividers span the full width.
     */
    private int itemMargin;

    /**
     * Bottom margin in pixels below each card group, which spaces consecutive cards apart.
     */
    private int padding;

    private GroupSource dataSource;

    public SettingPresenter(PageControl pageControl, GroupReceiver view) {
        super();
        this.pageControl = pageControl;
        this.view = view;

        // Source of the grouped rows, and of the plugin name used when opening chat settings.
        dataSource = new SettingsPresenter(pageControl.getContext());

        itemMargin = pageControl.getContext().getResources().getDimensionPixelSize(com.quaralia.workplatform.wssb.ykb.R.dimen.wpl_personal_item_marginlr);
        padding = pageControl.getContext().getResources().getDimensionPixelSize(com.quaralia.workplatform.wssb.ykb.R.dimen.wpl_card_item_spacing);
    }

    /**
     * Appends one card in this order: a full-width divider, the rows separated by inset dividers,
     * then a closing full-width divider. For example, three rows give seven children: edge, row,
     * inner, row, inner, row, edge. A null or empty group adds nothing.
     */
    private void addCardGroup(LinearLayout groupsView, List<Map<String, String>> group)
    {
        if (group == null || group.isEmpty())
        {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(pageControl.getContext());
        LinearLayout layout = new LinearLayout(pageControl.getContext());
        LinearLayout.LayoutParams paramRootLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramRootLayout.setMargins(0, 0, 0, padding);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(paramRootLayout);
        layout.addView(createDivider(true));
        for (int i = 0; i < group.size(); i++)
        {
            Map<String, String> row = group.get(i);
            View itemView = inflater.inflate(com.quaralia.workplatform.wssb.ykb.R.layout.wpl_card_item_adapter, null);

            // Skipping the first row avoids an inset divider directly under the top edge divider.
            if (i != 0)
            {
                layout.addView(createDivider(false));
            }
            String itemText = row.get("ITEM_TEXT");
            TextView tv_name = (TextView) itemView.findViewById(com.quaralia.workplatform.wssb.ykb.R.id.tv_text);
            tv_name.setText(itemText);
            // The logout row is recognized by its visible text matching the localized logout
            // string, then drawn in red, centered, with its right-hand icon removed.
            if (TextUtils.equals(pageControl.getContext().getString(com.quaralia.workplatform.wssb.ykb.R.string.user_btn_logout), itemText))
            {
                tv_name.setTextColor(Color.RED);
                itemView.findViewById(com.quaralia.workplatform.wssb.ykb.R.id.iv_right).setVisibility(View.GONE);
                // The cast requires the text view's parent in the item layout to be a
                // RelativeLayout; addRule changes the existing params in place.
                RelativeLayout.LayoutParams layoutPram = (RelativeLayout.LayoutParams) tv_name.getLayoutParams();
                layoutPram.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            if (!TextUtils.isEmpty(row.get("ITEM_TIP")))
            {
                TextView tv_tips = (TextView) itemView.findViewById(com.quaralia.workplatform.wssb.ykb.R.id.tv_tips);
                tv_tips.setText(row.get("ITEM_TIP"));
                // The tag ITEM_TEXT + "_tip" lets clearCache find the cache-size tip with
                // findViewWithTag and reset it afterwards.
                tv_tips.setTag(row.get("ITEM_TEXT") + "_tip");
            }
            View cardItem = itemView.findViewById(com.quaralia.workplatform.wssb.ykb.R.id.rl_btn);
            // The click tag is ITEM_TAG when present, otherwise ITEM_TEXT; onClick matches this
            // tag against localized strings.
            if (!TextUtils.isEmpty(row.get("ITEM_TAG")))
            {
                cardItem.setTag(row.get("ITEM_TAG"));
            }
            else
            {
                cardItem.setTag(row.get("ITEM_TEXT"));
            }
            cardItem.setOnClickListener(this);
            cardItem.setBackgroundResource(com.quaralia.workplatform.wssb.ykb.R.drawable.frm_click_listitem_bg);
            layout.addView(itemView);
        }
        layout.addView(createDivider(true));
        groupsView.addView(layout);

    }

    /**
     * A 1px-high line at full width; only non-edge dividers get the itemMargin left inset.
     */
    private View createDivider(boolean isEdge)
    {
        LinearLayout divider = new LinearLayout(pageControl.getContext());
        LinearLayout.LayoutParams divider_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        if (!isEdge)
        {
            divider_param.setMargins(itemMargin, 0, 0, 0);
        }
        divider.setLayoutParams(divider_param);
        divider.setBackgroundResource(com.quaralia.workplatform.wssb.ykb.R.color.line);
        return divider;
    }

    /**
     * Releases both references instead of setting anything up, so later calls to start,
     * renderGroups and onClick become no-ops.
     */
    @Override
    public void init()
    {
        if (view != null)
        {
            view = null;
        }
        if (pageControl != null)
        {
            pageControl = null;
        }
    }

    @Override
    public void renderGroups(LinearLayout groupsView, List<List<Map<String, String>>> groups)
    {
        // Returns without rendering once init() has cleared pageControl.
        if (pageControl == null)
        {
            return;
        }
        if (groups == null)
        {
            return;
        }
        for (int i = 0; i < groups.size(); i++)
        {
            addCardGroup(groupsView, groups.get(i));
        }
    }

    @Override
    public void onClick(View view)
    {
        // The tag is cast to String; addCardGroup sets every clickable row's tag from string map
        // values.
        String tag = (String) view.getTag();
        if (pageControl != null && TextUtils.equals(tag, pageControl.getContext().getString(com.quaralia.workplatform.wssb.ykb.R.string.set_notification)))
        {
            NotificationSettingActivity.go(pageControl.getContext());
        }
        else if (pageControl != null && TextUtils.equals(tag, pageControl.getContext().getString(com.quaralia.workplatform.wssb.ykb.R.string.coming_call_title)))
        {
            ComingCallSettingActivity.go(pageControl.getContext());
        }
        else if (pageControl != null && TextUtils.equals(tag, pageControl.getContext().getString(com.quaralia.workplatform.wssb.ykb.R.string.set_clear_cache)))
        {
            clearCache();
        }
        else if (pageControl != null && TextUtils.equals(tag, pageControl.getContext().getString(com.quaralia.workplatform.wssb.ykb.R.string.set_im_chat)))
        {
            // Chat settings open through the plugin manager, which is passed method=goSetting for
            // the plugin named by the data source. Success is ignored, and only a failure is
            // shown, as a toast of its message.
            Map<String, String> params = new HashMap<String, String>();
            params.put("method", "goSetting");
            PluginManager.getInstance().invoke(pageControl.getContext(), dataSource.getName(), "provider", "openNewPage", params,
                    new ResponseCallback<JsonObject>() {
					
						@Override
						public void onSuccess(JsonObject t) {
						}
					
						@Override
						public void onFailure(int errCode, @Nullable String msg,
								@Nullable JsonObject loading) {
							// The callback can arrive after init() has cleared pageControl, so it
							// is checked again here.
							if (pageControl!=null){
								pageControl.toast(msg);
							}
							
						}
					});
        }
        else if (pageControl != null && TextUtils.equals(tag, pageControl.getContext().getString(com.quaralia.workplatform.wssb.ykb.R.string.user_btn_logout)))
        {
            // Logout runs only after the user confirms in a dialog; no handler is passed for the
            // other button.
            AlertDialogHelper.showConfirmDialog(pageControl.getContext(), pageControl.getContext().getString(com.quaralia.workplatform.wssb.ykb.R.string.prompt), pageControl.getContext().getString(com.quaralia.workplatform.wssb.ykb.R.string.user_quit), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    AppContext.getInstance().logout(pageControl.getContext());
                }
            }, null);
        }
    }

    /**
     * Measures the image loader's disk cache, and separately the app cache directory plus
     * AppInfo's cache size, and shows both formatted in a confirmation dialog. On confirm, it
     * clears the image memory and disk caches, the AppInfo cache, the cache directory and two
     * WebView databases. It then toasts success and sets the cache tip to "0B".
     */
    public void clearCache()
    {
        String imageCache = FileUtil.formatFileSize(FileUtil.getFolderSize(ImageLoader.getInstance().getDiskCache().getDirectory()));
        // The second figure adds the folder size and AppInfo's size before formatting them
        // together.
        String appCache = FileUtil.formatFileSize(FileUtil.getFolderSize(new File(pageControl.getContext().getCacheDir().getAbsolutePath())) + AppInfo.getCacheSize());

        AlertDialogHelper.showConfirmDialog(pageControl.getContext(), pageControl.getContext().getString(com.quaralia.workplatform.wssb.ykb.R.string.set_clear_cache), String.format(pageControl.getContext().getString(com.quaralia.workplatform.wssb.ykb.R.string.set_clear_cache_prompt), imageCache, appCache), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiskCache();
                AppInfo.clearCache();
                FileUtil.deleteFile(new File(pageControl.getContext().getCacheDir().getAbsolutePath()));
                pageControl.getContext().deleteDatabase("webview.db");
                pageControl.getContext().deleteDatabase("webviewCache.db");
                pageControl.toast(pageControl.getContext().getString(com.quaralia.workplatform.wssb.ykb.R.string.set_clear_cache_success));
                // Finding this view relies on the cache row's ITEM_TEXT equalling the
                // set_clear_cache string, so that addCardGroup tagged its tip with that text plus
                // "_tip".
                TextView tv_name = (TextView) pageControl.getRootView().findViewWithTag(pageControl.getContext().getString(com.quaralia.workplatform.wssb.ykb.R.string.set_clear_cache) + "_tip");
                tv_name.setText("0B");
            }
        }, null);
    }

    /**
     * Moves data one way, from the source into the receiver; it does nothing after init() has
     * cleared the view.
     */
    @Override
    public void start()
    {
        if (view != null)
        {
            view.setGroups(dataSource.getGroups());
        }
    }
}
