/*
 * Checks server certificates in two stages: each certificate's validity dates first, then the
 * chain against the platform's default trust store, which getDefaultTrustManager builds. Both
 * stages report failure by throwing CertificateException.
 */
package com.teltarix.server;

import com.teltarix.KGLogger;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class ValidatingTrustManager implements X509TrustManager {

    public ValidatingTrustManager() {
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        KGLogger.debug("ServerSecurityManager", "X509TrustManager.checkClientTrusted: " + authType + " : " + x509Certificates);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        KGLogger.debug("ServerSecurityManager", "X509TrustManager.checkServerTrusted: " + authType + " : " + x509Certificates);

        for(final X509Certificate cert : x509Certificates) {
            // Every certificate in the chain, root included, must be within its dates; an expired
            // or not-yet-valid one throws here, before the chain is checked.
            cert.checkValidity();
        }

        // 플랫폼 기본 신뢰 저장소로 인증서 체인을 검증한다.
        if(x509Certificates.length > 0) {
            getDefaultTrustManager().checkServerTrusted(x509Certificates, authType);
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        KGLogger.debug("ServerSecurityManager", "X509TrustManager.getAcceptedIssuers");

        return new X509Certificate[0];
    }

    /**
     * A new factory is built on every server check. Initializing it with a null KeyStore loads the
     * platform's default certificates, and the first X509 manager found is used.
     */
    private static X509TrustManager getDefaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);

            for(TrustManager trustManager : factory.getTrustManagers()) {
                if(trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Wrapping keeps the checkServerTrusted signature, so a setup failure rejects the
            // certificate just as a failed check does.
            throw new CertificateException(e);
        }

        throw new CertificateException("No default X509TrustManager");
    }
}
