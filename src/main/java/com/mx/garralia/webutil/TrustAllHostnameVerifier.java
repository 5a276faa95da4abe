/*
 * Checks HTTPS host names by passing each check to the platform's default verifier, looked up
 * again on every call so a later change of that default takes effect.
 */
package com.mx.garralia.webutil;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class TrustAllHostnameVerifier implements HostnameVerifier {
    final HttpClient2 owner;

    TrustAllHostnameVerifier(HttpClient2 httpclientwrapper) {
        owner = httpclientwrapper;
    }

    @Override
    public final boolean verify(String s, SSLSession sslsession) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslsession);
    }
}
