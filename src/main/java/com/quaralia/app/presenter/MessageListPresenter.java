/*
 * Runs the message screen, which holds two lists from the model: the type list (getMessageList,
 * drawn with showCards) and the recent chat list (getRecentList, drawn with appendCards). start()
 * registers push and calls reloadAll; hideLoading() fetches the recent list. Each successful fetch
 * goes through refreshList, which redraws the view and navigation status and schedules an
 * unread-count report. The dialogs from removeItem and setPosition drive delete, pin,
 * do-not-disturb and ignore calls; each success redraws the affected list. EventBus codes passed
 * to registerReceiver trigger reloads. init() drops the handler, view and control, and callbacks
 * check them before use.
 */
package com.quaralia.app.presenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.quaralia.app.contract.CardListView;
import com.quaralia.app.contract.MainPageView;
import com.quaralia.app.contract.ListDataSource;
import com.quaralia.app.settings.MessageListImpl;
import com.quaralia.app.view.BaseListFragment;
import com.quaralia.app.view.MessageHistoryActivity;
import com.quaralia.app.widget.chooseperson.ChoosePersonActivity;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.ConfigUtil;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.FrmFragmentActivity;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;
import com.quaralia.ui.widget.popup.TitleSelectListener;
import com.quaralia.ui.widget.popup.TitleSelectPopup;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageListPresenter implements MainPageView {
    private PageControl control;
    private CardListView view;
    private ListDataSource model;
    /**
     * Built on the first showEmpty() call and reused afterward, so its items follow the chat
     * provider at that moment.
     */
    private TitleSelectPopup popupMenu;
    
    /**
     * Built without a Looper argument, so it runs on the thread that creates the presenter.
     * Message 0 reports model.getUnreadCount() to the view, and the view must implement
     * CardListView.Callback2 or the cast throws. Callers remove any pending 0 before posting, so a
     * burst of updates within 500 ms gives one report.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (view != null && msg.what == 0) {
                ((CardListView.Callback2) view).onResult(model.getUnreadCount());
            }
        }
    };
    
    
    public MessageListPresenter(PageControl ctl, CardListView view) {
        this.control = ctl;
        this.view = view;
        // ctl must be non-null; the model gets the application context, not the page's context.
        model = new MessageListImpl(ctl.getContext().getApplicationContext());
    }
    
    
    /**
     * isNotify true acts on the type list at position, false on the recent list. On success only
     * that list is redrawn, without refreshList's status and empty-view checks.
     */
    private void setTop(final boolean isNotify, final int position) {
        if (control != null) {
            control.showLoading();
        }
        if (isNotify) {
            model.setMessageTop(position, new ResponseCallback<JsonObject>() {
                @Override
                public void onFailure(int code, @Nullable String message, @Nullable JsonObject jsonObject) {
                    if (control != null) {
                        control.hideLoading();
                        control.toast(message);
                    }
                }
                
                @Override
                public void onSuccess(JsonObject jsonObject) {
                    if (control != null && view != null) {
                        control.hideLoading();
                        view.showCards(model.getMessageList());
                    }
                }
            });
        } else {
            model.setRecentTop(position, new ResponseCallback() {
                @Override
                public void onFailure(int errorCode, @android.support.annotation.Nullable String errorMsg, @android.support.annotation.Nullable JsonObject errorData) {
                    if (control != null) {
                        control.hideLoading();
                        control.toast(errorMsg);
                    }
                }
                
                @Override
                public void onSuccess(Object data) {
                    if (control != null && view != null) {
                        control.hideLoading();
                        view.appendCards(model.getRecentList());
                    }
                }
            });
        }
    }
    
    /**
     * Loading is not shown here. On success refreshList(1) or refreshList(2) hides any loading and
     * redraws only the list that changed.
     */
    private void remove(final boolean isNotify, final int position) {
        if (isNotify) {
            model.deleteMessage(position, new ResponseCallback<JsonObject>() {
                @Override
                public void onFailure(int code, @Nullable String message, @Nullable JsonObject jsonObject) {
                    if (control != null) {
                        control.hideLoading();
                        control.toast(message);
                    }
                }
                
                @Override
                public void onSuccess(JsonObject jsonObject) {
                    refreshList(1);
                }
            });
        } else {
            model.deleteRecent(position, new ResponseCallback() {
                @Override
                public void onFailure(int errorCode, @android.support.annotation.Nullable String errorMsg, @android.support.annotation.Nullable JsonObject errorData) {
                    if (control != null) {
                        control.hideLoading();
                        control.toast(errorMsg);
                    }
                }
                
                @Override
                public void onSuccess(Object data) {
                    refreshList(2);
                }
            });
        }
    }
    
    // state: -1 only hides loading, 1 refreshes the type list, 2 the chat list, anything else both
    private void refreshList(int state) {
        // Stops before touching the view once the activity is finishing.
        if (control != null && control.getActivity().isFinishing()) {
            return;
        }
        
        if (control != null && view != null) {
            control.hideLoading();
            view.hideLoading();
            
            // -1 comes from reloadAll when the request reports false: the spinners stop, but the
            // lists, status and unread count stay as they were.
            if (state == -1) {
                return;
            }
            
            // The full-page empty status appears only when both lists are empty; 0 types with 3
            // chats hides it.
            if (model.getMessageList().isEmpty() && model.getRecentList().isEmpty()) {
                control.getNavigationView().showStatus(R.mipmap.img_msg_none_bg, control.getContext().getString(R.string.msg_empty));
            } else {
                control.getNavigationView().hideStatus();
            }
            
            // showEmptyView runs when either list is empty, and showLoading runs only when both
            // have items; for example, 2 types with 0 chats shows the empty view.
            if (model.getMessageList().isEmpty() || model.getRecentList().isEmpty()) {
                view.showEmptyView();
            } else {
                view.showLoading();
            }
            
            if (state == 1) {
                view.showCards(model.getMessageList());
            } else if (state == 2) {
                view.appendCards(model.getRecentList());
            } else {
                view.showCards(model.getMessageList());
                view.appendCards(model.getRecentList());
            }
            
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 500);
        }
    }
    
    /**
     * On success the type list is redrawn and a fresh unread report is scheduled, since the
     * model's count is read again at that point.
     */
    private void toggleNotify(int position) {
        if (control != null) {
            control.showLoading();
        }
        model.setMessageNoDisturb(position, new ResponseCallback<JsonObject>() {
            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject jsonObject) {
                if (control != null) {
                    control.hideLoading();
                    control.toast(message);
                }
            }
            
            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (control != null && view != null) {
                    control.hideLoading();
                    view.showCards(model.getMessageList());
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, 500);
                }
            }
        });
    }
    
    @Override
    public void setEditable(boolean value) {
        // value is passed straight to loadUserPhotos; a success clears the view's cards.
        model.loadUserPhotos(value, new ResponseCallback() {
            @Override
            public void onFailure(int errorCode, @android.support.annotation.Nullable String errorMsg, @android.support.annotation.Nullable JsonObject errorData) {
                if (control != null) {
                    control.toast(errorMsg);
                }
            }
            
            @Override
            public void onSuccess(Object data) {
                if (view != null) {
                    view.clearCards();
                }
            }
        });
    }
    
    @Override
    public void removeItem(int position) {
        // Only the upper bound is checked, so position must not be negative.
        if (control != null && position < model.getMessageList().size()) {
            Map<String, Object> item = model.getMessageList().get(position);
            
            String title = "";
            if (item.containsKey("typename")) {
                title = item.get("typename").toString();
            }
            // istop 1 offers "cancel top" instead of "top"; isenable 1 offers "close notification"
            // instead of "open".
            boolean isNotify = ConfigUtil.parseInt(item.get("istop")) == 1;
            boolean isEnable = ConfigUtil.parseInt(item.get("isenable")) == 1;
            String[] items = new String[3];
            items[0] = control.getContext().getString(R.string.msg_remove);
            items[1] = isNotify ?
                control.getContext().getString(R.string.msg_cancel_top) :
                control.getContext().getString(R.string.msg_top);
            items[2] = isEnable ?
                control.getContext().getString(R.string.msg_notification_close) :
                control.getContext().getString(R.string.msg_notification_open);
            
            
            AlertDialogHelper.showListDialog(control.getContext(), title, true, items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    // which follows the items array: 0 remove, 1 toggle pin, 2 toggle
                    // notification, all on the type list.
                    if (which == 0) {
                        remove(true, position);
                    } else if (which == 1) {
                        setTop(true, position);
                    } else if (which == 2) {
                        toggleNotify(position);
                    }
                }
            });
        }
    }
    
    @Override
    public void onRefresh() {
        // Reloads the type list, calls setEditable(true) and asks the model for offline messages;
        // the recent list is not fetched here.
        reloadAll();
        setEditable(true);
        model.requestOfflineMessages();
    }
    
    @Override
    public void setPosition(final int position) {
        // No bounds check here, so position must index model.getRecentList().
        Map<String, Object> item = model.getRecentList().get(position);
        String title = "";
        if (item.containsKey("title")) {
            title = item.get("title").toString();
        }
        boolean isNotify = ConfigUtil.parseInt(item.get("istop")) == 1;
        if (control != null) {
            String[] items;
            // tips 0 gives two options. Any other value adds "ignore" as a third option, which is
            // the only way to reach which == 2 below.
            int tips = ConfigUtil.parseInt(item.get("tips"));
            if (tips == 0) {
                items = new String[]{
                    control.getContext().getString(R.string.msg_remove),
                    isNotify ?
                        control.getContext().getString(R.string.msg_cancel_top) :
                        control.getContext().getString(R.string.msg_top)
                };
            } else {
                items = new String[]{
                    control.getContext().getString(R.string.msg_remove),
                    isNotify ?
                        control.getContext().getString(R.string.msg_cancel_top) :
                        control.getContext().getString(R.string.msg_top),
                    control.getContext().getString(R.string.msg_ingnore)
                };
            }
            
            
            AlertDialogHelper.showListDialog(control.getContext(), title, true, items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    if (which == 0) {
                        remove(false, position);
                    } else if (which == 1) {
                        setTop(false, position);
                    } else if (which == 2) {
                        // Ignoring shows loading first; on success only the recent list is
                        // redrawn.
                        control.showLoading();
                        model.ignoreRecent(position, new ResponseCallback() {
                            @Override
                            public void onFailure(int errorCode, @android.support.annotation.Nullable String errorMsg, @android.support.annotation.Nullable JsonObject errorData) {
                                if (control != null) {
                                    control.hideLoading();
                                    control.toast(errorMsg);
                                }
                            }
                            
                            @Override
                            public void onSuccess(Object data) {
                                if (control != null && view != null) {
                                    control.hideLoading();
                                    view.appendCards(model.getRecentList());
                                }
                            }
                        });
                    }
                }
            });
        }
    }
    
    
    @Override
    public void updateBadge(int position) {
        // chatid, title and chattype must all be present, because toString is called on each
        // value.
        Map<String, Object> item = model.getRecentList().get(position);
        Map<String, String> args = new HashMap<>();
        args.put("method", "goChatting");
        args.put("sequenceid", item.get("chatid").toString());
        args.put("name", item.get("title").toString());
        args.put("usertype", item.get("chattype").toString());
        
        // The plugin is looked up by model.getChatProvider(), so the chat page opens in the module
        // that backs this list.
        PluginManager.getInstance().invoke(
            control.getContext(),
            model.getChatProvider(),
            "provider",
            "openNewPage",
            args,
            null);
    }
    
    @Override
    public void registerReceiver(final MessageEvent messageEvent) {
        int type = messageEvent.code;
        // 4098 is the code MainPagePresenter's handler posts after each load, so the type list
        // reloads then.
        if (4098 == type) {
            reloadAll();
        } else if (8193 == type) {
            // 8193 with data, or with no view, fetches the recent list again; without data it
            // empties the recent list and redraws it.
            if (messageEvent.data != null || view == null) {
                hideLoading();
            } else {
                model.getRecentList().clear();
                view.appendCards(model.getRecentList());
            }
        } else if (4099 == type) {
            // data must be a Map with a "topic" key. Topics with the common-message prefix reload
            // the type list, the named client topic refetches the recent list, and other topics
            // are ignored.
            Map<String, Object> item = (Map<String, Object>) messageEvent.data;
            if (item != null) {
                String topic = item.get("topic").toString();
                if (topic.startsWith("topic-common-message-")) {
                    reloadAll();
                } else if ("EpointMsgClientTopic".equals(topic)) {
                    hideLoading();
                }
            }
        }
    }
    
    @Override
    public void showEmpty() {
        if (popupMenu == null) {
            if (control != null) {
                List<Integer> icons = new ArrayList<>();
                List<Integer> strs = new ArrayList<>();
                strs.add(R.string.scan_title);
                icons.add(R.mipmap.img_icon_scan);
                // Scan is always index 0. qim and fastmsg add create group and create room, plus
                // video meeting when that plugin is enabled (up to four items). ccim adds only
                // create group (two items), and any other provider leaves scan alone.
                if ("qim".equals(model.getChatProvider()) || "fastmsg".equals(model.getChatProvider())) {
                    strs.add(R.string.org_im_creategroup);
                    icons.add(R.mipmap.img_found_flock_btn);
                    strs.add(R.string.org_im_createroom);
                    icons.add(R.mipmap.img_found_group_btn);
                    if (AppConfig.getInstance().isPluginEnabled("qimvideo")) {
                        strs.add(R.string.org_videomeeting);
                        icons.add(R.mipmap.img_video_meeting_btn);
                    }
                } else if ("ccim".equals(model.getChatProvider())) {
                    strs.add(R.string.org_im_creategroup);
                    icons.add(R.mipmap.img_found_flock_btn);
                }
                // Each branch adds one string and one icon together, so both arrays have the same
                // length and line up by index.
                String[] cs = new String[strs.size()];
                Object[] is = new Object[icons.size()];
                
                for (int i = 0; i < strs.size(); i++) {
                    cs[i] = control.getContext().getString(strs.get(i));
                    is[i] = icons.get(i);
                }
                
                popupMenu = new TitleSelectPopup(control.getContext(), control.getNavigationBar().getViewHolder().moreAnchor, cs, is, new TitleSelectListener() {
                    @Override
                    public void onSelect(int index) {
                        // index follows the build order above, so indexes 2 and 3 occur only for
                        // qim or fastmsg.
                        if (index == 0) {
                            ScanCaptureActivity.go(control.getFragment());
                        } else if (index == 1) {
                            Map<String, String> ag = new HashMap<>();
                            //创建讨论组
                            if ("qim".equals(model.getChatProvider()) || "ccim".equals(model.getChatProvider())) {
                                ag.put("method", "goCreateGroup");
                            } else {
                                ag.put("method", "goCreateGroupOrRoom");
                                ag.put("chattype", "2");
                            }
                            PluginManager.getInstance().invoke(control.getContext(), model.getChatProvider(), "provider", "openNewPage", ag, null);
                        } else if (index == 2) {
                            if ("qim".equals(model.getChatProvider())) {
                                // qim opens ChoosePersonActivity with a JSON array holding one
                                // object with the current user's sequenceid, for example
                                // [{"sequenceid":"..."}].
                                JsonArray params = new JsonArray();
                                JsonObject jsonObject = new JsonObject();
                                jsonObject.addProperty("sequenceid", AppConfig.getInstance().getUserInfo().optString("sequenceid"));
                                params.add(jsonObject);
                                ChoosePersonActivity.go(control.getFragment(), false, null, params.toString(), 1);
                            } else {
                                //创建群
                                Map<String, String> ag = new HashMap<>();
                                ag.put("method", "goCreateGroupOrRoom");
                                ag.put("chattype", "3");
                                PluginManager.getInstance().invoke(control.getContext(), model.getChatProvider(), "provider", "openNewPage", ag, null);
                            }
                        } else if (index == 3) {
                            // Opens a chat addressed to the current user's own sequenceid and
                            // display name, with usertype 6.
                            Map<String, String> ag = new HashMap<>();
                            ag.put("method", "goChatting");
                            ag.put("sequenceid", AppConfig.getInstance().getUserInfo().optString("sequenceid"));
                            ag.put("name", AppConfig.getInstance().getUserInfo().optString("displayname"));
                            ag.put("usertype", "6");
                            PluginManager.getInstance().invoke(control.getContext(), model.getChatProvider(), "provider", "openNewPage", ag, null);
                        }
                    }
                });
            }
        }
        popupMenu.show();
    }
    
    public void reloadAll() {
        // A true result redraws the type list through refreshList(1); false only stops the
        // spinners through refreshList(-1).
        model.requestMessageList(new ResponseCallback<Boolean>() {
            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject jsonObject) {
                if (view != null && control != null) {
                    view.hideLoading();
                    control.hideLoading();
                    // Falls back to the generic load-error string when the server message is
                    // empty.
                    control.toast(TextUtils.isEmpty(message) ? control.getContext().getString(R.string.toast_data_get_error) : message);
                }
            }
            
            @Override
            public void onSuccess(Boolean aBoolean) {
                refreshList(aBoolean ? 1 : -1);
            }
        });
    }
    
    @Override
    public void init() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (view != null) {
            view = null;
        }
        if (control != null) {
            control = null;
        }
    }
    
    @Override
    public void onTabSelected(int position) {
        // An empty type list returns early; otherwise position must index that list.
        if (model.getMessageList().isEmpty()) {
            return;
        }
        
        Map<String, Object> item = model.getMessageList().get(position);
        String typeid = "";
        if (item.containsKey("typeid")) {
            typeid = item.get("typeid").toString();
        }
        String typename = "";
        if (item.containsKey("typename")) {
            typename = item.get("typename").toString();
        }
        
        // When the message_show string resource is "0", a BaseListFragment page opens with typeid
        // and typename in a bundle; otherwise the history screen opens. Missing keys are passed as
        // empty strings.
        if (control != null
            && TextUtils.equals("0",
            control.getContext().getString(R.string.message_show))) {
            Bundle bd = new Bundle();
            bd.putString("typeid", typeid);
            bd.putString("typename", typename);
            FrmFragmentActivity.go(control.getContext(), BaseListFragment.class, bd);
        } else {
            MessageHistoryActivity.go(control.getContext(), typeid, typename);
        }
    }
    
    @Override
    public void start() {
        // The add icon in the navigation bar appears only when a chat provider is configured;
        // control must be non-null here.
        if (!TextUtils.isEmpty(model.getChatProvider())) {
            control.getNavigationBar().getViewHolder().nbRightIvs[0].setVisibility(View.VISIBLE);
            control.getNavigationBar().getViewHolder().nbRightIvs[0].setImageResource(R.mipmap.img_add_nav_btn);
        }
        
        model.registerPush(new ResponseCallback() {
            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject jsonObject) {
                if (control != null) {
                    control.toast(TextUtils.isEmpty(message) ? control.getContext().getString(R.string.msg_registerpush_fail) : message);
                }
            }
            
            @Override
            public void onSuccess(Object o) {
                
            }
        });
        
        // Only the type list is requested here; the recent list comes from hideLoading(), which
        // events such as 8193 trigger.
        reloadAll();
    }
    
    @Override
    public void hideLoading() {
        // A successful fetch redraws only the recent list through refreshList(2), which also
        // schedules the unread report.
        model.requestRecentList(new ResponseCallback() {
            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject jsonObject) {
                if (control != null && view != null) {
                    control.hideLoading();
                    view.hideLoading();
                    control.toast(TextUtils.isEmpty(message) ? control.getContext().getString(R.string.toast_data_get_error) : message);
                }
            }
            
            @Override
            public void onSuccess(Object o) {
                refreshList(2);
            }
        });
    }
}
