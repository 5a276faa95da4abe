/*
 * Sends GET and POST requests through HttpURLConnection after passing the address through
 * NetworkUtils.resolveServerUrl. Every public call funnels into request, which writes an optional
 * UTF-8 body and reads the reply text from the input or error stream. It also takes a "code" field
 * from the reply when the reply is JSON. The content type set by setContentType is kept per
 * instance and used by every later POST from it.
 */
package com.mx.garralia.webutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the cloud services over HttpURLConnection; HTTPS goes through TrustAllManager and
 * TrustAllHostnameVerifier. A timeout is thrown to the caller; any other failure gives null,
 * false or a result with response code -1.
 */
public final class HttpClient2 {

    private String contentType = "application/x-www-form-urlencoded";

    public HttpClient2() {
    }

    /** The Content-Type of the bodies that post sends. */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /** GETs url?data and gives the reply as text; null unless the server answers 200. */
    public String get(String url, String data) throws SocketTimeoutException {
        ResponseResult result = request("GET", url + (url.indexOf('?') < 0 ? "?" : "&") + data, null);
        return result.responseCode == 200 ? result.responseBody : null;
    }

    /**
     * POSTs the body. message is the "code" the JSON reply carries, e.g. "200", or null.
     */
    public ResponseResult post(String url, String body) throws SocketTimeoutException {
        return request("POST", url, body);
    }

    /** POSTs the body; true when the server answers 200. */
    public boolean postForSuccess(String url, String body) throws SocketTimeoutException {
        return request("POST", url, body).responseCode == 200;
    }

    private ResponseResult request(String method, String url, String body) throws SocketTimeoutException {
        ResponseResult result = new ResponseResult();
        // -1 stays when no status was read, which is how a caller of post tells a network failure
        // from an HTTP status.
        result.responseCode = -1;
        HttpURLConnection conn = null;
        try {
            // The address is rewritten before connecting, so a .example host reaches the
            // "mx.server" base when that property is set.
            conn = (HttpURLConnection) new URL(NetworkUtils.resolveServerUrl(url)).openConnection();
            if (conn instanceof HttpsURLConnection) {
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(null, new TrustManager[] {new TrustAllManager(this)}, null);
                ((HttpsURLConnection) conn).setSSLSocketFactory(ssl.getSocketFactory());
                ((HttpsURLConnection) conn).setHostnameVerifier(new TrustAllHostnameVerifier(this));
            }
            conn.setRequestMethod(method);
            if (body != null) {
                conn.setDoOutput(true);
                // The charset is always appended, e.g. "application/x-www-form-urlencoded;
                // charset=UTF-8".
                conn.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            result.responseCode = conn.getResponseCode();
            // For status 400 and above the body is on the error stream, because getInputStream
            // throws for them; a null error stream gives an empty body.
            InputStream in = result.responseCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            result.responseBody = in != null ? NetworkUtils.readStream(in) : "";
            try {
                // A non-JSON or empty reply throws JSONException and leaves message null; a JSON
                // reply without "code" also gives null.
                result.message = new JSONObject(result.responseBody).optString("code", null);
            } catch (JSONException e) {
                result.message = null;
            }
        } catch (SocketTimeoutException e) {
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                // disconnect runs on every path, also when a timeout is rethrown.
                conn.disconnect();
            }
        }
        return result;
    }
}
