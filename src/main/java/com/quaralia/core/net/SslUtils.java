/*
 * Builds the TLS pieces HTTP clients need and caches them for the process: the platform's default
 * X509 trust manager, a TLS socket factory built on it, and the platform's default host name
 * check. sslSocketFactory calls trustManager, so the factory checks servers against the same
 * cached trust manager. Both cached values are built on first use, under the class lock, so two
 * threads calling at once get one instance.
 */
package com.quaralia.core.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS settings of the HTTP clients: the system's trusted certificates and host name check.
 */
public class SslUtils {

    private static X509TrustManager trustManager;
    private static SSLSocketFactory socketFactory;

    /** The trust manager of the system's trusted certificates. */
    public static synchronized X509TrustManager trustManager() {
        if (trustManager == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the platform's default trusted
                // certificates.
                factory.init((KeyStore) null);
                // The factory may return several managers. Only the first X509 one is kept,
                // because the socket factory and the HTTP clients need that type.
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        trustManager = (X509TrustManager) manager;
                        break;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException("no system trust manager", e);
            }
            // Reached when no manager was X509. The field stays null, so the next call tries
            // again.
            if (trustManager == null) {
                throw new IllegalStateException("no X509 system trust manager");
            }
        }
        return trustManager;
    }

    /** A TLS socket factory checking servers against {@link #trustManager()}. */
    public static synchronized SSLSocketFactory sslSocketFactory() {
        if (socketFactory == null) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                // Null key managers mean no client certificate is offered, and a null random
                // source means the default one is used.
                context.init(null, new TrustManager[]{trustManager()}, null);
                socketFactory = context.getSocketFactory();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException("no TLS context", e);
            }
        }
        return socketFactory;
    }

    /** The system's host name check. */
    public static HostnameVerifier hostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
