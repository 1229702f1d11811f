package com.quaralia.mqttshell;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Small wrapper of the Eclipse Paho MQTT client: connects with a user name and password,
 * subscribes its topics after every (re)connect and hands arriving messages to a listener.
 */
public class MqttShellClient {
    /** Receives the messages of the subscribed topics (on Paho's thread). */
    public interface Listener {
        void onMessage(String topic, String payload);
    }

    private final String serverUri;
    private final String clientId;
    private final String userName;
    private final String password;
    private String caPath;
    private boolean autoReconnect;
    private MqttSubscription subscription;
    private MqttAsyncClient client;

    public MqttShellClient(String serverUri, String clientId, String userName, String password) {
        this.serverUri = serverUri;
        this.clientId = clientId;
        this.userName = userName;
        this.password = password;
    }

    /** Folder of CA certificates (.crt, .pem, .cer) trusted for an ssl:// broker. */
    public void setCaPath(String caPath) {
        this.caPath = caPath;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public void setSubscription(MqttSubscription subscription) {
        this.subscription = subscription;
    }

    /** Starts connecting (asynchronously) unless a connection is already open or under way. */
    public synchronized void connect(final Listener listener) throws Exception {
        if (client != null) {
            return;
        }
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(userName);
        if (password != null) {
            options.setPassword(password.toCharArray());
        }
        options.setAutomaticReconnect(autoReconnect);
        options.setCleanSession(false);
        if (serverUri.startsWith("ssl://")) {
            SSLSocketFactory factory = caSocketFactory();
            if (factory != null) {
                options.setSocketFactory(factory);
            }
        }
        final MqttAsyncClient c = new MqttAsyncClient(serverUri, clientId, new MemoryPersistence());
        c.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String uri) {
                if (subscription != null) {
                    try {
                        c.subscribe(subscription.topics, subscription.qos);
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                if (listener != null) {
                    listener.onMessage(topic, new String(message.getPayload(), StandardCharsets.UTF_8));
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        client = c;
        c.connect(options, null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                synchronized (MqttShellClient.this) {
                    if (client == c) {
                        return;
                    }
                }
                // dropped by disconnect() while connecting: closed now that it can be
                try {
                    c.disconnect();
                } catch (MqttException ignored) {
                }
            }

            @Override
            public void onFailure(IMqttToken token, Throwable cause) {
                // a failed first connect is not retried: the next connect() starts over
                synchronized (MqttShellClient.this) {
                    if (client == c) {
                        client = null;
                    }
                }
            }
        });
    }

    /** Closes the connection; a later connect opens a new one. */
    public synchronized void disconnect() {
        if (client == null) {
            return;
        }
        try {
            // a user disconnect also ends automatic reconnects
            client.disconnect();
        } catch (MqttException e) {
            // not connected (yet): drop the client instead; one still connecting is disconnected
            // when its connect completes
            try {
                client.close(true);
            } catch (MqttException ignored) {
            }
        }
        client = null;
    }

    /** Trusts the certificates in caPath; null (the platform's trust) when there are none. */
    private SSLSocketFactory caSocketFactory() throws Exception {
        File[] files = caPath == null ? null : new File(caPath).listFiles();
        if (files == null) {
            return null;
        }
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        int count = 0;
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (name.endsWith(".crt") || name.endsWith(".pem") || name.endsWith(".cer")) {
                try (InputStream in = new FileInputStream(f)) {
                    keyStore.setCertificateEntry("ca" + count++, cf.generateCertificate(in));
                }
            }
        }
        if (count == 0) {
            return null;
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        return ssl.getSocketFactory();
    }
}
