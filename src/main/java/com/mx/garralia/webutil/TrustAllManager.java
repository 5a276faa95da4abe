/*
 * Validates certificate chains by passing each client, server and issuer query to the platform's
 * default X509 trust manager, which it gets from TrustManagerFactory on first use. Lookup problems
 * surface as CertificateException from the check methods and as an empty issuer list from
 * getAcceptedIssuers.
 */
package com.mx.garralia.webutil;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager  {
    final HttpClient2 owner;
    private X509TrustManager platformManager;

    TrustAllManager(HttpClient2 httpclientwrapper) {
        owner = httpclientwrapper;
    }

    // Looks up the platform's default trust manager once and reuses it.
    private X509TrustManager platformManager() throws CertificateException {
        if (platformManager == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trusted
                // certificates.
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        platformManager = (X509TrustManager) manager;
                        // The first X509 manager in the factory's list is used, and any others are
                        // ignored.
                        break;
                    }
                }
            } catch (GeneralSecurityException e) {
                // Lookup errors are rethrown as CertificateException so the check methods report
                // one exception type; the field stays null, so the next call tries the lookup
                // again.
                throw new CertificateException(e);
            }
            if (platformManager == null) {
                throw new CertificateException("No default X509TrustManager available");
            }
        }
        return platformManager;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] x509certificate, String s) throws CertificateException {
        platformManager().checkClientTrusted(x509certificate, s);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] x509certificate, String s) throws CertificateException {
        platformManager().checkServerTrusted(x509certificate, s);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        try {
            return platformManager().getAcceptedIssuers();
        } catch (CertificateException e) {
            // An empty array, not null, is returned when no platform manager can be found.
            return new X509Certificate[0];
        }
    }
}
