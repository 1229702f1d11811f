/*
 * Drives the send-to flow. It checks login as soon as it is created, and it turns the picker's
 * selection or the "my PC" row into a confirm dialog. On confirmation it asks the plugin on
 * SendToManager.channel to open a page that sends SendToManager.fileUrl, passing the target's id,
 * name and user type. Failures from the token refresh, platform login or chat login lead to one
 * expired-login dialog that starts re-login.
 */
package com.quaralia.app.widget.sendto;

import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.contract.MainPageModel;
import com.quaralia.app.settings.MainPageModelImpl;
import com.quaralia.app.widget.chooseperson.ChoosePersonManager;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.dialog.AlertDialogHelper;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendToPresenter
{
    /**
     * Performs the token refresh, platform login and chat login; built from the hosting activity's
     * intent.
     */
    private MainPageModel loginService;
    private PageControl pageControl;
    private boolean canCheckLogin = true;

    public SendToPresenter(PageControl pageControl)
    {
        this.pageControl = pageControl;
        this.loginService = new MainPageModelImpl(pageControl.getActivity().getIntent());
        checkLogin();
    }

    /**
     * The canCheckLogin flag stops overlapping refreshToken/loginPlatform chains and is reset on every
     * outcome. loginPlatform runs only after refreshToken succeeds. Any refreshToken failure counts as expired
     * login, but loginPlatform only when it returns 401.
     */
    private void checkLogin()
    {
        if (canCheckLogin)
        {
            canCheckLogin = false;
            loginService.refreshToken(pageControl.getContext(), new ResponseCallback()
            {
                @Override
                public void onSuccess(Object data)
                {
                    loginService.loginPlatform(pageControl.getContext(), new ResponseCallback()
                    {
                        @Override
                        public void onSuccess(Object data)
                        {
                            canCheckLogin = true;
                        }

                        @Override
                        public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData)
                        {
                            canCheckLogin = true;
                            if (errorCode == 401)
                            {
                                showLoginExpired(errorMsg);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData)
                {
                    canCheckLogin = true;
                    showLoginExpired(errorMsg);
                }
            });
        }
        // The chat login runs on every call, even while a refresh chain is still pending, and only
        // a 401 from it counts as expired login.
        loginService.loginChat(pageControl.getActivity(), new ResponseCallback()
        {
            @Override
            public void onSuccess(Object data)
            {
            }

            @Override
            public void onFailure(int errorCode, @Nullable String message, @Nullable JsonObject errorData)
            {
                if (errorCode == 401)
                {
                    showLoginExpired(message);
                }
            }
        });
    }

    /**
     * Acts only while still marked logged in, and clears that mark first, so several failing calls
     * in a row show a single dialog. An empty message falls back to the login_expire string.
     */
    private void showLoginExpired(String errorMsg)
    {
        if (AppConfig.getInstance().isLogin())
        {
            AppConfig.getInstance().setLogin(false);
            AlertDialogHelper.showAlert(pageControl.getContext(), pageControl.getContext().getString(R.string.prompt), TextUtils.isEmpty(errorMsg) ? pageControl.getContext().getString(R.string.login_expire) : errorMsg, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The dialog's button starts the application's re-login flow.
                    FrmApplication.getInstance().reLogin(pageControl.getContext());
                }
            });
        }
    }

    /**
     * Packs the target and the shared file path into a "goChattingSendFile" parameter map and
     * invokes it through PluginManager on the channel stored in SendToManager. Success finishes
     * the page; failure toasts the plugin's message.
     */
    private void sendFileToChat(String sequenceid, String name, String userType)
    {
        Map<String, String> param = new HashMap<>();
        param.put("method", "goChattingSendFile");
        param.put("sequenceid", sequenceid);
        param.put("name", name);
        param.put("usertype", userType);
        param.put("filepath", SendToManager.getInstance().fileUrl);
        // 发送插件
        PluginManager.getInstance().invoke(pageControl.getContext(), SendToManager.getInstance().channel, "provider", "openNewPage", param, new ResponseCallback<JsonObject>()
        {
            @Override
            public void onSuccess(JsonObject data)
            {
                pageControl.getActivity().finish();
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData)
            {
                pageControl.toast(errorMsg);
            }
        });
    }

    /**
     * 转发到群组
     */
    private void sendToGroup(final Map<String, String> groupInfo)
    {
        // The group name is filled into the sendto_confirm format to build the confirmation text.
        String message = String.format(pageControl.getContext().getString(R.string.sendto_confirm), groupInfo.get("groupname"));
        showSendConfirm(message, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The guard checks the current user's sequenceid, not the group's; when it is
                // empty, nothing is sent.
                if (TextUtils.isEmpty(AppConfig.getInstance().getUserInfo().optString("sequenceid")))
                {
                    pageControl.toast("数据异常");
                    return;
                }

                // sequenceid=群组id
                String groupId = groupInfo.get("groupid");
                String groupName = groupInfo.get("groupname");
                // usertype=2(群组)
                sendFileToChat(groupId, groupName, "2");
            }
        });
    }

    /**
     * 转发到人员
     */
    private void sendToPerson(final Map<String, String> personInfo)
    {
        String message = String.format(pageControl.getContext().getString(R.string.sendto_confirm), personInfo.get("displayname"));
        showSendConfirm(message, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Same guard as for groups: without a current-user sequenceid there is no send.
                if (TextUtils.isEmpty(AppConfig.getInstance().getUserInfo().optString("sequenceid")))
                {
                    pageControl.toast("数据异常");
                    return;
                }

                // sequenceid=个人id
                String sequenceId = personInfo.get("sequenceid");
                String displayName = personInfo.get("displayname");
                // usertype=1(个人)
                sendFileToChat(sequenceId, displayName, "1");
            }
        });
    }

    /**
     * 转发到房间
     */
    private void sendToRoom(final Map<String, String> roomInfo)
    {
        String message = String.format(pageControl.getContext().getString(R.string.sendto_confirm), roomInfo.get("roomname"));
        showSendConfirm(message, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Same current-user guard as the other targets.
                if (TextUtils.isEmpty(AppConfig.getInstance().getUserInfo().optString("sequenceid")))
                {
                    pageControl.toast("数据异常");
                    return;
                }

                // sequenceid=房间id
                String roomId = roomInfo.get("roomid");
                String roomName = roomInfo.get("roomname");
                // usertype=3(房间)
                sendFileToChat(roomId, roomName, "3");
            }
        });
    }

    /**
     * Shows a dialog with send and cancel buttons. Pressing send finishes the page first and then
     * runs sendClick, so the plugin call starts while the page is closing. The cancel button has
     * no listener.
     */
    private void showSendConfirm(String message, final DialogInterface.OnClickListener sendClick)
    {
        AlertDialogHelper.showConfirmDialog(pageControl.getContext(), message, "", true, pageControl.getContext().getString(R.string.sendto_submit), pageControl.getContext().getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                pageControl.getActivity().finish();
                sendClick.onClick(dialog, which);
            }
        }, null);
    }

    /**
     * Inflates one row with the given title and uses the title as the view tag, so click handlers
     * can tell rows apart by label.
     */
    public LinearLayout createItemView(String title, View.OnClickListener listener)
    {
        LinearLayout itemView = (LinearLayout) LayoutInflater.from(pageControl.getContext()).inflate(R.layout.wpl_sendto_item, null);
        TextView textView = (TextView) itemView.findViewById(R.id.tv_send_itemname);
        textView.setText(title);
        itemView.setOnClickListener(listener);
        itemView.setTag(title);
        return itemView;
    }

    /**
     * Only the first entry of each selection list is used. If persons, groups and rooms all hold
     * entries, three confirm dialogs are shown, one for each kind.
     */
    public void sendSelectedTargets()
    {
        List<Map<String, String>> persons = ChoosePersonManager.getInstance().selectedPersons;
        // 暂只做单选
        List<Map<String, String>> groups = ChoosePersonManager.getInstance().selectedGroups;
        List<Map<String, String>> rooms = ChoosePersonManager.getInstance().selectedRooms;
        if (persons != null && persons.size() > 0)
        {
            // 转发到人员
            sendToPerson(persons.get(0));
        }
        if (groups != null && groups.size() > 0)
        {
            // 转发到群组
            sendToGroup(groups.get(0));
        }
        if (rooms != null && rooms.size() > 0)
        {
            // 转发到房间
            sendToRoom(rooms.get(0));
        }
    }

    /**
     * 发送到我的电脑
     */
    public void sendToMyPc()
    {
        // Sends to the current user's own sequenceid and display name, using the "my PC" user
        // type.
        String message = String.format(pageControl.getContext().getString(R.string.sendto_confirm), pageControl.getContext().getString(R.string.org_mypc));
        showSendConfirm(message, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (TextUtils.isEmpty(AppConfig.getInstance().getUserInfo().optString("sequenceid")))
                {
                    pageControl.toast("数据异常");
                    return;
                }

                String sequenceid = AppConfig.getInstance().getUserInfo().optString("sequenceid");
                String displayname = AppConfig.getInstance().getUserInfo().optString("displayname");
                // usertype=7(我的电脑)
                sendFileToChat(sequenceid, displayname, "7");
            }
        });
    }
}
