/*
 * Middle step of the SM2 password change started by ContactPlugin. On success it takes the
 * encrypted old password from "result" and asks the same plugin to encrypt the new password. It
 * then hands both on to EncryptedPasswordCallback, which reads this object's context and callback
 * fields. Failures reach the caller with code 0 and a fixed message.
 */
package com.quaralia.contact.plugin;

import android.content.Context;
import android.support.annotation.Nullable;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.manager.PluginManager;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

class PasswordEncryptCallback implements ResponseCallback<JsonObject> {
    /**
     *
     * @param newpwd    原新密码
     * @param context   上下文
     * @param callback  修改密码接口的回调函数
     */
    private String newpwd;
    /**
     * Protected so that EncryptedPasswordCallback can read them when sending the request or
     * reporting failure.
     */
    protected Context context;
    protected ResponseCallback<JsonObject> callback;

    PasswordEncryptCallback(ContactPlugin contactPlugin, String newpwd, Context context, ResponseCallback<JsonObject> callback) {
        this.newpwd = newpwd;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onSuccess(JsonObject jsonObject) {
        // At this point "result" holds the encrypted old password; it is passed on while the new
        // password is encrypted.
        String oldpwd_temp = jsonObject.get("result").getAsString();
        Map<String, String> map = new HashMap<String, String>();
        map.put("method", "encryptSM2");
        map.put("plaintext", newpwd);
        PluginManager pm = PluginManager.getInstance();
        pm.invoke(context, "sm.provider.operation", map, new EncryptedPasswordCallback(this, oldpwd_temp));
    }

    @Override
    public void onFailure(int i, @Nullable String s, @Nullable JsonObject jsonObject) {
        // The plugin's code and message are replaced by code 0 and a fixed message, and nothing is
        // sent.
        if (callback != null) {
            callback.onFailure(0, "密码加密失败", null);
        }
    }
}
