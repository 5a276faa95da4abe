/*
 * Wraps one lazily built, process-wide Apache HttpClient with retry loops for GET and POST.
 * getHttpClient puts plain and TLS socket factories on a pooling connection manager.
 * ServerRoutePlanner sends .example hosts through NetworkUtils.resolveServerUrl, and an
 * interceptor buffers every response entity. get and fetchBytes sit on the GET execute and turn a
 * response into text or bytes, while the POST execute retries until a chosen status appears.
 * TlsSocketFactory layers TLS with the platform's default socket factory and hostname verifier.
 */
package com.mx.garralia.webutil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.DefaultRoutePlanner;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * GET and POST requests over the Apache HttpClient that the app shares. The int each request
 * takes is how many times a request that failed on the network is tried again.
 */
public final class HttpClient3 {

    /**
     * Built on first use under the class lock and then shared by every instance, so all share one
     * connection pool.
     */
    private static HttpClient httpClient = null;

    public HttpClient3() {
    }

    /**
     * The shared client. Its connections follow NetworkUtils.resolveServerUrl, so a request to a
     * *.example host goes to the server that "mx.server" names. Each response body is read whole
     * as it arrives, so the connection goes back to the pool whether or not the caller reads it.
     */
    public static synchronized HttpClient getHttpClient() {
        // synchronized keeps two threads from each building a client with its own pool.
        if (httpClient == null) {
            Registry<ConnectionSocketFactory> sockets = RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory())
                    .register("https", new TlsSocketFactory())
                    .build();
            httpClient = HttpClientBuilder.create()
                    .setConnectionManager(new PoolingHttpClientConnectionManager(sockets))
                    .setRoutePlanner(new ServerRoutePlanner())
                    .addInterceptorLast(new HttpResponseInterceptor() {
                        @Override
                        public void process(HttpResponse response, HttpContext context) throws IOException {
                            if (response.getEntity() != null) {
                                // BufferedHttpEntity holds the whole body in memory, so a large
                                // reply costs its full size in RAM, and the entity can be read
                                // more than once.
                                response.setEntity(new BufferedHttpEntity(response.getEntity()));
                            }
                        }
                    })
                    .build();
        }
        return httpClient;
    }

    /** The body of a 200 reply as text, or null for any other status. */
    public String get(String url, int retries) throws IOException {
        byte[] body = fetchBytes(url, retries);
        // The bytes are decoded as UTF-8 whatever charset the response declares.
        return body == null ? null : new String(body, "UTF-8");
    }

    /** The body of a 200 reply, or null for any other status. */
    public byte[] fetchBytes(String url, int retries) throws IOException {
        HttpResponse response = execute(url, retries);
        HttpEntity entity = response.getEntity();
        // The body is read before the status is checked, so a non-200 reply is consumed as well; a
        // 200 with no entity gives an empty array, not null.
        byte[] body = entity != null ? EntityUtils.toByteArray(entity) : new byte[0];
        return response.getStatusLine().getStatusCode() == 200 ? body : null;
    }

    /**
     * Sends a GET and gives the response, whatever its status; the caller reads or drops its
     * entity.
     */
    public HttpResponse execute(String url, int retries) throws IOException {
        IOException failure = null;
        // retries counts extra tries: 0 means one try, 2 means up to three; only IOExceptions lead
        // to another try, and the last one is thrown.
        for (int i = 0; i <= retries; i++) {
            try {
                // trim drops spaces around the URL, which HttpGet would reject as an illegal URI.
                return getHttpClient().execute(new HttpGet(url.trim()));
            } catch (IOException e) {
                failure = e;
            }
        }
        throw failure;
    }

    /**
     * Sends a POST with the entity as its body and gives the last response. A request that failed
     * on the network or answered another status than okStatus is tried again, up to retries
     * times.
     */
    public HttpResponse execute(String url, HttpEntity entity, int retries, int okStatus) throws IOException {
        HttpResponse response = null;
        IOException failure = null;
        for (int i = 0; i <= retries; i++) {
            // A new HttpPost is built each round around the same entity.
            HttpPost post = new HttpPost(url.trim());
            post.setEntity(entity);
            try {
                response = getHttpClient().execute(post);
                // A response with another status is kept but tried again, e.g. okStatus 201 with
                // retries 1, where a 200 and then a 500 returns the 500; a dropped response holds
                // no connection because the interceptor already read its body.
                if (response.getStatusLine().getStatusCode() == okStatus) {
                    return response;
                }
            } catch (IOException e) {
                // A network failure after an earlier response keeps that response, and failure is
                // thrown only when no round got one.
                failure = e;
            }
        }
        if (response == null) {
            throw failure;
        }
        return response;
    }

    /**
     * Connects to the host that NetworkUtils.resolveServerUrl gives; the request keeps its own
     * Host header.
     */
    private static final class ServerRoutePlanner implements HttpRoutePlanner {
        /**
         * plain builds the actual route, filling a missing port from the scheme, 80 for http and
         * 443 for https.
         */
        private final DefaultRoutePlanner plain = new DefaultRoutePlanner(null);

        @Override
        public HttpRoute determineRoute(HttpHost target, HttpRequest request, HttpContext context)
                throws HttpException {
            String base = target.toURI();
            String resolved = NetworkUtils.resolveServerUrl(base);
            // Unchanged means no "mx.server" property or a host outside .example, so the normal
            // route is used.
            if (resolved.equals(base)) {
                return plain.determineRoute(target, request, context);
            }
            URI uri = URI.create(resolved);
            // getPort is -1 when the server base names no port, and the planner then uses the
            // scheme's default.
            return plain.determineRoute(new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme()), request, context);
        }
    }

    /**
     * TLS from the platform's default SSLSocketFactory, with the host checked by the default
     * HttpsURLConnection verifier. (httpclient's own SSLConnectionSocketFactory is not used: the
     * android jar carries older org.apache.http.conn.ssl classes that it cannot link against.)
     */
    private static final class TlsSocketFactory implements LayeredConnectionSocketFactory {

        @Override
        public Socket createSocket(HttpContext context) {
            // A plain unconnected socket; TLS is layered on only after connectSocket has connected
            // it.
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                InetSocketAddress localAddress, HttpContext context) throws IOException {
            Socket sock = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                sock.bind(localAddress);
            }
            // connectTimeout is in milliseconds, and 0 waits without a limit.
            sock.connect(remoteAddress, connectTimeout);
            // TLS is set up against the route's host name rather than the resolved address, so the
            // hostname check has a name to compare.
            return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
                throws IOException {
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(socket, target, port, true);
            // The handshake runs here so the session holds the peer certificate before the
            // hostname check.
            ssl.startHandshake();
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
                // Closing on a mismatch keeps the unverified socket from reaching the pool.
                ssl.close();
                throw new SSLPeerUnverifiedException("Host name '" + target + "' does not match the certificate");
            }
            return ssl;
        }
    }
}
