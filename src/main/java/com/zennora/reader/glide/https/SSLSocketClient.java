/*
 * Builds the TLS parts for the app's HTTPS clients. getSSLSocketFactory returns the socket factory
 * of a TLS SSLContext whose one trust manager hands each server chain to the platform's default
 * X509 trust manager. getHostnameVerifier returns a verifier that calls HttpsURLConnection's
 * default verifier. Both look up the platform's default on each check instead of keeping it.
 */
package com.zennora.reader.glide.https;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The TLS set-up of the app's HTTP clients (and of its image loading): a socket factory that
 * checks the servers' certificates against the platform's trusted certificates, and a host
 * name verifier that uses the platform's default host name verification.
 */
public class SSLSocketClient {

    /**
     * A wrapper whose server check delegates to the platform's trust manager.
     */
    private static final X509TrustManager PLATFORM_TRUST = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            // A new TrustManagerFactory is set up on each server check.
            X509TrustManager platform;
            try {
                platform = defaultTrustManager();
            } catch (GeneralSecurityException e) {
                // A failed lookup becomes a CertificateException, so the handshake fails rather
                // than going through unchecked.
                throw new CertificateException(e);
            }
            platform.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    private static X509TrustManager defaultTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore sets the factory up with the system's default trusted certificates.
        factory.init((KeyStore) null);
        // The first X509TrustManager the factory returns is used.
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new GeneralSecurityException("No X509TrustManager available");
    }

    public static SSLSocketFactory getSSLSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; the SecureRandom seeds the
            // handshake.
            context.init(null, new TrustManager[]{PLATFORM_TRUST}, new SecureRandom());
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // Wrapped in an unchecked exception, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // The default verifier is read on each call, so it follows whatever default
                // HttpsURLConnection holds at that moment.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }
}
