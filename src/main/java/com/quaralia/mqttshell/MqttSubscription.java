package com.quaralia.mqttshell;

/**
 * Topics with their QoS levels that an MqttShellClient subscribes to after each connect.
 */
public class MqttSubscription {
    final String[] topics;
    final int[] qos;

    public MqttSubscription(String[] topics, int[] qos) {
        this.topics = topics;
        this.qos = qos;
    }
}
