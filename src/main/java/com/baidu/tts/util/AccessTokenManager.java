/*
 * Fetches and caches an OAuth access token for a client id and secret. getAccessToken checks the
 * cached token and its expiry under the instance lock. When either is missing or past, it calls
 * requestToken, which builds the token URL, posts it through a client from createHttpClient and
 * passes a 200 response body to parseTokenResponse to fill accessToken and expiresAt.
 * setCredentials has to be called first, because getAccessToken returns null without both values,
 * and changing either value drops the cached token. HTTPS goes through the inner TlsSocketFactory,
 * which takes its trust managers from the system's default X509 factory.
 */
package com.baidu.tts.util;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.common.net.ConnectManager;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取access_token
 * 
 * 
 */
public class AccessTokenManager {

    private String clientId;
    private String clientSecret;
    private String accessToken;
    /**
     * Deadline on the System.nanoTime scale, not wall-clock time; it is zero after clearToken.
     */
    private long expiresAt;
    private static AccessTokenManager instance;
     private Context context;

    /**
     * Creates one shared instance on first call; the context passed on later calls is ignored, so
     * only the first caller's application context is kept.
     */
    public static synchronized AccessTokenManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccessTokenManager(context);
        }
        return instance;
    }

    private AccessTokenManager(Context context) {
        // Keeps the application context rather than the one passed in, because the static instance
        // outlives any single Activity or Service.
        this.context = context.getApplicationContext();
    }

    public final void setCredentials(String clientId, String clientSecret) {
        // TextUtils.equals treats two nulls as equal, so setting the same pair again, even null,
        // keeps the cached token, while any change clears it before the new values are stored.
        if (!TextUtils.equals(clientId, this.clientId)
                || !TextUtils.equals(clientSecret, this.clientSecret)) {
            clearToken();
        }
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    /**
     * 用clientId获取access token。
     */
    public String getAccessToken() {

        // Without both credentials no request is made and null is returned.
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret)) {
            return null;
        }

        // The lock makes concurrent callers wait for a single refresh instead of each posting its
        // own request; callers that follow see the new token and skip the request.
        synchronized (this) {
            if (TextUtils.isEmpty(accessToken)
                    || System.nanoTime() >= expiresAt) {
                // If the request fails or the response lacks the fields, accessToken and expiresAt
                // stay as they were, so the next call tries again.
                requestToken(clientId, clientSecret);
            }
        }
        return accessToken;
    }

    /**
     * A null token with zero expiry makes the next getAccessToken request a new token.
     */
    public void clearToken() {
        accessToken = null;
        expiresAt = 0;
    }

    private void requestToken(String clientId, String clientSecret) {

        HttpClient client = createHttpClient();
        String url = buildTokenUrl(clientId,clientSecret);
        HttpPost post = new HttpPost(url);
        try {
            // The body is read before the status is checked; non-200 responses are discarded, and
            // protocol or I/O failures are swallowed, leaving the cached fields untouched.
            HttpResponse response = client.execute(post);
            String resp = EntityUtils.toString(response.getEntity());
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                parseTokenResponse(resp);
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
    }

    private void parseTokenResponse(String resp) {
        try {
            JSONObject json = new JSONObject(resp);
            // Each field is applied only when present, so a response with a token but no
            // expires_in keeps the previous expiry.
            if(json.has("access_token")) {
                accessToken = json.getString("access_token");
            }
            if (json.has("expires_in")) {
                int expiresInSec = json.getInt("expires_in");
                long now = System.nanoTime();
                // The lifetime is capped at one day and converted to nanoseconds: for expires_in
                // 2592000 the min gives 86400, and 86400 * 1000000000L is added to now, with the
                // long literal keeping the product from overflowing int.
                expiresAt = now + Math.min(expiresInSec, 60 * 60 * 24) * 1000000000L;
            }
        } catch (JSONException e) {
        }
    }

    private String buildTokenUrl(String clientId, String clientSecret) {

        // The credentials go in the URL query, form-encoded as UTF-8, and the POST carries no
        // body.
        List<NameValuePair> qparams = new LinkedList<NameValuePair>();
        qparams.add(new BasicNameValuePair("grant_type", "client_credentials"));
        qparams.add(new BasicNameValuePair("client_id", clientId));
        qparams.add(new BasicNameValuePair("client_secret", clientSecret));
        
        return "https://openapi.baidu.com/oauth/2.0/token?"
                + URLEncodedUtils.format(qparams, "utf-8");
    }

    private HttpClient createHttpClient() {
        HttpClient ret = null;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore
                    .getDefaultType());

            // Loading with null creates an empty key store, which only satisfies the parent
            // SSLSocketFactory constructor; TlsSocketFactory's own context decides trust.
            trustStore.load(null, null);
            org.apache.http.conn.ssl.SSLSocketFactory sf = new TlsSocketFactory(
                    trustStore);

            sf.setHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

            // 设置代理
            HttpParams params = new BasicHttpParams();
            ConnectManager connectManager = new ConnectManager(this.context);
            // A proxy is used only when the connection manager reports a host; a non-numeric port
            // makes Integer.valueOf throw, which lands in the catch below.
            String host = connectManager.getProxy();
            String port = connectManager.getProxyPort();
            if (!TextUtils.isEmpty(host)) {
                HttpHost proxy = new HttpHost(host, Integer.valueOf(port));
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            // 请求超时
            HttpConnectionParams.setConnectionTimeout(params, 6 * 1000);
            // 读取超时
            HttpConnectionParams.setSoTimeout(params, 6 * 1000);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            // The thread-safe manager lets the client pool connections for both registered
            // schemes.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                    params, registry);

            ret = new DefaultHttpClient(ccm, params);

        } catch (Exception e) {
            // Any setup failure falls back to a default client without the proxy, the 6-second
            // timeouts or the custom HTTPS factory.
            ret = new DefaultHttpClient();
        }

        return ret;
    }

    private class TlsSocketFactory extends org.apache.http.conn.ssl.SSLSocketFactory {
        /**
         * Created as the instance is built; SSLContext.getInstance can throw
         * NoSuchAlgorithmException, which the constructor declares.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public TlsSocketFactory(KeyStore truststore)
                throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // 没有可用的系统信任管理器时的占位，不信任任何证书
            TrustManager tm = new TrustManager() {
            };

            TrustManagerFactory trustFactory = TrustManagerFactory
                    .getInstance("X509");
            // A null key store makes the factory use the platform's default trusted certificates.
            trustFactory.init((KeyStore) null);
            // Trust managers come from the default X509 factory over the system's trusted
            // certificates; the placeholder below is used only if it returns none.
            TrustManager[] trustManagers = trustFactory.getTrustManagers();
            if (trustManagers.length == 0) {
                trustManagers = new TrustManager[] { tm };
            }
            // No key managers are given, so no client certificate is offered, and null selects the
            // default SecureRandom.
            sslContext.init(null, trustManagers, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port,
                boolean autoClose) throws IOException, UnknownHostException {
            // Sockets come from this TLS context instead of the parent's own; the host name is
            // checked with the factory's verifier as the parent does.
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host,
                    port, autoClose);
            // verify throws an IOException when the name does not match, so a socket for the wrong
            // host is never returned.
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            // Unconnected socket from the same TLS context as the layered variant above.
            return sslContext.getSocketFactory().createSocket();
        }
    }

}
