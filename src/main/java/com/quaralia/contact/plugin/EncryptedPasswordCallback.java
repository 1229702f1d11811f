/*
 * Final step of the SM2 password change. It receives the encrypted new password from the
 * "sm.provider.operation" plugin and sends the change request with both encrypted passwords. The
 * context and the caller's callback come from the PasswordEncryptCallback that created it.
 */
package com.quaralia.contact.plugin;

import android.support.annotation.Nullable;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.contact.api.ContactApi;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;

class EncryptedPasswordCallback implements ResponseCallback<JsonObject> {
    /**
     * Source of the context and the caller's callback used when sending the change request and
     * when reporting failure.
     */
    private PasswordEncryptCallback outerClass;
    /**
     * @param oldpwd_temp 加密后的原密码
     */
    private String oldpwd_temp;

    EncryptedPasswordCallback(PasswordEncryptCallback outerClass, String oldpwd_temp) {
        this.outerClass = outerClass;
        this.oldpwd_temp = oldpwd_temp;
    }

    @Override
    public void onSuccess(JsonObject jsonObject) {
        // The plugin's "result" value is the encrypted new password, paired here with the
        // encrypted old one.
        String newpwd_temp = jsonObject.get("result").getAsString();
        Call<ResponseBody> call = ContactApi.changePassword(oldpwd_temp, newpwd_temp);
        new SimpleRequest(outerClass.context, call, outerClass.callback).call();
    }

    @Override
    public void onFailure(int i, @Nullable String s, @Nullable JsonObject jsonObject) {
        // Any encryption failure reaches the caller as code 0 with a fixed message; the plugin's
        // own code and message are discarded.
        if (outerClass.callback != null) {
            outerClass.callback.onFailure(0, "密码加密失败", null);
        }
    }
}
