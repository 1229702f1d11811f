package com.quaralia.message.bean;

/**
 * Message module config: REST base URL, channel id and the MQTT broker URI with its account.
 */
public class MessageConfigBean {
    public String channelid;
    public String messageresturl;
    public String mqttserveruri;
    public String username;
    public String password;
}
