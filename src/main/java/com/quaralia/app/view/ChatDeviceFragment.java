/*
 * Shows one entry that opens a chat with the user's own account through whichever IM plugin is
 * enabled, sent with usertype 7. The generated binding routes the ll_computer click to
 * clickComputer. onActivityCreated sets the layout and then runs initPage, and onDestroy clears
 * pageControl.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.OnClick;

import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.BaseFragment;
import com.quaralia.workplatform.wssb.ykb.R;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的电脑会话入口fragment
 */
public class ChatDeviceFragment extends BaseFragment {


    /**
     * The only argument is pageStyle, set to -1.
     */
    public static ChatDeviceFragment newInstance() {
        ChatDeviceFragment chatDeviceFragment = new ChatDeviceFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("pageStyle", -1);
        chatDeviceFragment.setArguments(bundle);
        return chatDeviceFragment;
    }


    public void initPage() {
        pageControl.hideKeyboard();
    }

    @OnClick(R.id.ll_computer)
    public void clickComputer() {
        String moduleName = "";

        // The qim module is used when that plugin is enabled; otherwise the ccim module gets the
        // same request.
        if (!AppConfig.getInstance().isPluginEnabled("qim")) {
            moduleName = "ccim";
        } else {
            moduleName = "qim";
        }
        Map<String, String> param = new HashMap<>();
        param.put("method", "goChatting");
        // The chat target is the current user's own sequenceid and displayname, taken from the
        // stored user info.
        param.put("sequenceid", AppConfig.getInstance().getUserInfo().optString("sequenceid"));
        param.put("name", AppConfig.getInstance().getUserInfo().optString("displayname"));
        param.put("usertype", "7");
        PluginManager.getInstance().invoke(getContext(), moduleName, "provider", "openNewPage", param, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject jsonObject) {

            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject dataObject) {
                // Only failures are reported, as a toast of the returned message.
                toast(errorMessage);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.wpl_chatdevice_fragment);

        initPage();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pageControl != null) {
            pageControl = null;
        }
    }
}
