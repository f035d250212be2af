/*
 * Supplies the TLS pieces for HTTPS connections. The socket factory comes from an SSLContext that
 * uses a ValidatingTrustManager and is wrapped in TlsSocketFactory. The hostname verifier is bound
 * to a single URL given when it is created.
 */
package com.teltarix.server;

import com.teltarix.KGLogger;

import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class ServerSecurityManager {

    public static SSLSocketFactory createSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        ValidatingTrustManager trustManager = new ValidatingTrustManager();
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered. A null SecureRandom lets the
        // provider choose its default randomness source.
        sslContext.init(null, new TrustManager[]{trustManager}, null);

        return new TlsSocketFactory(sslContext.getSocketFactory());
    }

    public static HostnameVerifier createHostnameVerifier(final URL hostUrl) {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                KGLogger.info("ServerSecurityManager", "isRealHost: " + hostUrl);

                // The decision is based on the authority of the captured hostUrl, not on the
                // hostname passed to verify, so every handshake checked by this verifier takes the
                // same branch. The authority includes the port when one is present.
                String host = hostUrl.getAuthority().toLowerCase();
                // Matching is a plain substring test on the lowercased authority, so a marker
                // counts anywhere in it, including inside a longer label.
                boolean isRealHost = host != null
                        && !host.contains("alpha-")
                        && !host.contains("beta-")
                        && !host.contains("qa-")
                        && !host.contains("sb-")
                        && !host.contains("192.168")
                        && !host.contains("globexltd")
                        && !host.contains("acmeplay")
                        && !host.contains("amazonaws.com")
                        && !host.contains("acme");

                // When no marker matches, the platform default verifier checks the handshake
                // hostname against the session's certificate. When any marker matches, every
                // hostname is accepted.
                if(isRealHost) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                } else {
                    return true;
                }
            }
        };
    }
}
