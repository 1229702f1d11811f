/*
 * Holds the message settings and a single cached MQTT client for the whole process. The
 * configuration is rebuilt from AppConfig values by initConfig, which runs on every getConfig call
 * and on every rebuild attempt of the client. That lets MessageRequests and the MQTT setup follow
 * the current app configuration. getMqttClient builds the client lazily from the broker URI, the
 * credentials and the user guid. setMqttClient lets callers replace or clear the cached client.
 */
package com.quaralia.message.config;

import android.text.TextUtils;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.AppInfo;
import com.quaralia.core.util.app.UrlUtil;
import com.quaralia.core.device.DeviceUtil;
import com.quaralia.message.bean.MessageConfigBean;
import com.quaralia.mqttshell.MqttShellClient;
import com.quaralia.mqttshell.MqttSubscription;

import java.util.UUID;

public class MessageManager {
    private static MessageManager instance;
    // mqtt客户端缓存
    private MqttShellClient mqttClient;
    // 配置缓存
    private MessageConfigBean config;

    private MessageManager() {
        
        initConfig();

    }

    /**
     * User guid "g1" on device "d9" gives the id "g1_d9". When the device id is empty, a random
     * UUID is used, which differs on each build. The method returns null when no user guid exists.
     */
    private String buildClientId() {
        String userguid = AppConfig.getInstance().getUserInfo().optString("userguid");
        if (TextUtils.isEmpty(userguid)) {
            return null;
        }

        String machineId = DeviceUtil.getDeviceId(AppContext.getContext());
        if (TextUtils.isEmpty(machineId)) {
            machineId = UUID.randomUUID().toString();
        }
        return userguid + "_" + machineId;
    }

    public static MessageManager getInstance() {
        if (instance == null) {
            synchronized (MessageManager.class) {
                if (instance == null) {
                    instance = new MessageManager();
                }
            }
        }
        return instance;
    }

    public MessageConfigBean getConfig() {
        // read again each time, so a platform switched within the process is followed
        initConfig();
        if (config == null) {
            config = new MessageConfigBean();
            // 避免null检测
            config.channelid = "";
            config.messageresturl = "";
            config.mqttserveruri = "";

            config.password = "";
            config.username = "";

        }

        return config;
    }


    public MqttShellClient getMqttClient() {
        // The cached client is returned only while a user is logged in. When no user is logged in,
        // every call tries to build a new client from fresh configuration.
        if (mqttClient == null || !AppConfig.getInstance().isLogin()) {
            initConfig();
            if (config == null) {
                return null;
            }
            String clientId = buildClientId();
            if (TextUtils.isEmpty(clientId)) {
                return null;
            }
            String serverUri = config.mqttserveruri;
            // A broker URI that fails UrlUtil.isValidUrl stops construction, and the method
            // returns null.
            if (!UrlUtil.isValidUrl(serverUri)) {
                return null;
            }
            String userguid =
                    AppConfig.getInstance().getUserInfo().optString("userguid");
            if (TextUtils.isEmpty(userguid)) {
                return null;
            }
            String userName = config.username;
            String password = config.password;

            // Each user subscribes to one topic of their own, for example
            // "topic-common-message-g1", at MQTT QoS 1, meaning at-least-once delivery.
            String topic = "topic-common-message-" + userguid;
            String[] topics = new String[]{topic};
            int[] qos = new int[]{1};

            // The client is only configured here and is not connected. The CA path points to an
            // "mqtt/" folder under the app's storage path.
            mqttClient = new MqttShellClient(serverUri, clientId, userName, password);
            String caPath = AppInfo.getStoragePath() + "mqtt/";
            mqttClient.setCaPath(caPath);
            mqttClient.setAutoReconnect(true);
            mqttClient.setSubscription(new MqttSubscription(topics, qos));
        }
        return mqttClient;
    }

    public void initConfig() {
        MessageConfigBean bean = new MessageConfigBean();
        bean.username = "exampleco";
        bean.password = "YOUR_MQTT_PASSWORD";
        // These values are read again from AppConfig on every initConfig call, so a changed
        // setting applies to the next request or client build.
        bean.channelid = AppConfig.getConfigValue("message-channel-id");
        bean.messageresturl = AppConfig.getConfigValue("message-rest-url");
        bean.mqttserveruri = AppConfig.getConfigValue("message-mqtt-uri");
        setConfig(bean);

    }



    public void setConfig(MessageConfigBean config) {
        this.config = config;
    }

    public void setMqttClient(MqttShellClient mqttClient) {
        this.mqttClient = mqttClient;
    }
}
