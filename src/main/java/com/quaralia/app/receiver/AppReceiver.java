/*
 * Handles phone state changes and boot completion. On a phone state change it registers the
 * contact plugin provider, and when the show-popup setting is "1" it passes the current call state
 * and incoming number to a PhoneCallListener created on first use. After boot, if the message
 * plugin is enabled, it registers that plugin's provider and asks it through the plugin manager to
 * register push.
 */
package com.quaralia.app.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quaralia.app.presenter.PhoneCallListener;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.receiver.FrmBroadcastReceiver;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.plugin.PluginProvider;
import com.quaralia.plugin.manager.PluginManager;

import java.util.HashMap;
import java.util.Map;

public class AppReceiver extends FrmBroadcastReceiver {

    /**
     * Created on the first popup-enabled phone state broadcast and reused by later ones on the
     * same receiver instance.
     */
    private PhoneCallListener callStateHandler;


    /**
     * Loads the class by name and registers a new instance under the bundle identifier with the
     * key provider; if the class is missing or cannot be instantiated, the stack trace is printed
     * and nothing is registered.
     */
    private void registerProvider(String bundleIdentifier, String providerClassName) {
        Class<?> clazz;
        try {
            clazz = Class.forName(providerClassName);
            PluginProvider provider = (PluginProvider) clazz.newInstance();
            PluginManager.getInstance().register(bundleIdentifier, "provider", provider);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals(intent.getAction(), TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            // 检查通讯录插件
            registerProvider("contact", "com.quaralia.contact.plugin.ContactProvider");

            String showPop = AppConfig.getShowPopup(AppContext.getContext());
            if ("1".equals(showPop)) {
                TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tManager != null) {
                    int callState = tManager.getCallState();
                    Bundle bundle = intent.getExtras();
                    // Stays empty when the intent carries no extras.
                    String phoneNumber = "";
                    if (bundle != null) {
                        phoneNumber = bundle.getString("incoming_number");
                    }
                    if (callStateHandler == null) {
                        callStateHandler = new PhoneCallListener(context);
                    }
                    callStateHandler.onCallStateChanged(callState, phoneNumber);
                }
            }
        } else if (TextUtils.equals(intent.getAction(), Intent.ACTION_BOOT_COMPLETED)) {
            // 检查消息插件
            if (AppConfig.getInstance().isPluginEnabled("message")) {
                registerProvider("message", "com.quaralia.message.plugin.OperationRegistry");
                // 注册推送
                Map<String, String> params = new HashMap<>();
                params.put("method", "registerMqttPush");
                // The method entry selects the operation run by the message provider registered
                // just above.
                PluginManager.getInstance().invoke(context, "message.provider.serverOperation", params, null);
            }
        }
    }
}
