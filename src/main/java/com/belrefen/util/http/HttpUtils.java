/*
 * Static helpers over Apache DefaultHttpClient for form and multipart POST, GET with cookies, a
 * HEAD-based length lookup and a connectivity check. Each request builds its own client via
 * createClient, with 30-second connect and socket timeouts, and shuts down its connection manager
 * in finally, so no connection or cookie store carries over between calls. Exceptions are
 * swallowed: the methods return null, or 0 for getContentLength, on any exception or on a status
 * other than 200 or 206 as judged by isSuccess. The static userAgent field, when set, is sent only
 * by getBytes and getString.
 */
package com.belrefen.util.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public final class HttpUtils {

    private static final int CONNECT_TIMEOUT = 30 * 1000;

    private static final int SOCKET_TIMEOUT = 30 * 1000;

    private static final String CHARSET = "utf-8";

    private static final String HEADER_USER_AGENT = "User-Agent";

    /**
     * Public and mutable; while it is null, getBytes adds no User-Agent header.
     */
    public static String userAgent;

    /**
     * Callers must delimit the multipartData passed to postMultipart with this value, because the
     * Content-Type header here names it as the boundary.
     */
    public static final String BOUNDARY = "-----------------GDE7HU56IOR5IO";

    public final static DefaultHttpClient createClient() {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams params = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
        return httpClient;
    }

    public final static byte[] postForm(String urlStr, Map<String, String> map) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // A null map throws here, before the try, so the exception reaches the caller instead of
        // producing null.
        for (String key : map.keySet()) {
            list.add(new BasicNameValuePair(key, map.get(key)));
        }
        byte[] content = null;
        DefaultHttpClient httpClient = createClient();
        try {
            HttpPost httpPost = new HttpPost(urlStr);
            // Form values are percent-encoded as UTF-8 in the request body.
            httpPost.setEntity(new UrlEncodedFormEntity(list, CHARSET));
            HttpResponse response = httpClient.execute(httpPost);
            if (isSuccess(response)) {
                HttpEntity entity = response.getEntity();
                content = EntityUtils.toByteArray(entity);
            }
        } catch (Exception e) {
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return content;
    }

    /**
     * Sends the caller's bytes unchanged. EntityUtils decodes the response using the entity's
     * declared charset, or the library default when none is declared.
     */
    public final static String postMultipart(String url, byte[] multipartData) {
        String content = null;
        DefaultHttpClient httpClient = createClient();
        try {
            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(multipartData);
            byteArrayEntity.setContentType("multipart/form-data; boundary=" + BOUNDARY);
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(byteArrayEntity);
            HttpResponse response = httpClient.execute(httpPost);
            if (isSuccess(response)) {
                HttpEntity entity = response.getEntity();
                content = EntityUtils.toString(entity);
            }
        } catch (Exception e) {
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return content;
    }

    /**
     * Decodes postForm's bytes as UTF-8; returns null when the post failed.
     */
    public final static String postFormString(String urlStr, Map<String, String> map) {
        byte[] bytes = postForm(urlStr, map);
        String content = null;
        if (bytes != null) {
            try {
                content = new String(bytes, 0, bytes.length, CHARSET);
            } catch (Exception e) {
            }
        }
        return content;
    }

    // -----------------------------------------------

    public final static long getContentLength(String urlStr) {
        HttpHead httpHead = new HttpHead(urlStr);
        DefaultHttpClient httpClient = createClient();
        // This stays 0 when the request fails, the status is not 200 or 206, or no header is
        // "Content-Length" (names compared ignoring case, as HTTP defines them).
        long rtn = 0;
        try {
            HttpResponse response = httpClient.execute(httpHead);
            if (isSuccess(response)) {
                Header[] headers = response.getAllHeaders();
                for (int i = 0; i < headers.length; i++) {
                    if (headers[i].getName().equalsIgnoreCase("Content-Length")) {
                        String len = headers[i].getValue();
                        // A non-numeric value throws here and is swallowed, so the result stays 0.
                        rtn = Long.parseLong(len);
                        break;
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return rtn;
    }

    public final static byte[] getBytes(String url, List<Cookie> cookies) {
        HttpGet get = createGet(url, null);
        if (userAgent != null) {
            get.addHeader(HEADER_USER_AGENT, userAgent);
        }
        if (cookies != null && cookies.size() > 0) {
            // Cookies are joined as "name=value;" with no encoding: [a=1, b=2] gives "a=1;b=2;".
            StringBuilder cookie = new StringBuilder();
            for (int i = 0; i < cookies.size(); i++) {
                cookie.append(cookies.get(i).getName());
                cookie.append('=');
                cookie.append(cookies.get(i).getValue());
                cookie.append(';');
            }
            get.addHeader("cookie", cookie.toString());
        }
        DefaultHttpClient httpClient = createClient();
        byte[] content = null;
        try {
            HttpResponse response = httpClient.execute(get);
            if (isSuccess(response)) {
                content = EntityUtils.toByteArray(response.getEntity());
                // On success, cookies that this call's fresh client stored from the response are
                // appended to the caller's list so it can pass them to the next call; duplicates
                // are not removed.
                if (cookies != null) {
                    List<Cookie> responseCookies = httpClient.getCookieStore().getCookies();
                    if (responseCookies != null && responseCookies.size() > 0) {
                        cookies.addAll(responseCookies);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return content;
    }

    public final static String getString(String url, List<Cookie> cookies) {
        byte[] bytes = getBytes(url, cookies);
        String content = null;
        if (bytes != null) {
            try {
                content = new String(bytes, 0, bytes.length, CHARSET);
            } catch (Exception e) {
            }
        }
        return content;
    }


    // -----------------------------------------------

    public final static boolean isNetworkAvailable(Context context) {
        // getActiveNetworkInfo requires the ACCESS_NETWORK_STATE permission. The result only says
        // whether an active network is connected, not whether a server is reachable.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nf = connectivity.getActiveNetworkInfo();
        return (nf != null && nf.isConnected());
    }

    public final static boolean isSuccess(HttpResponse response) {
        if (response != null) {
            int code = response.getStatusLine().getStatusCode();
            // 206 counts as success, so range responses are read like full ones.
            return code == HttpStatus.SC_OK || code == HttpStatus.SC_PARTIAL_CONTENT;
        }
        return false;
    }

    // -----------------------------------------------

    private final static HttpGet createGet(String url, HashMap<String, String> headers) {
        // Headers are added rather than set, so a later addHeader with the same name sends both
        // values.
        HttpGet get = new HttpGet(url);
        if (headers != null) {
            for (String key : headers.keySet()) {
                get.addHeader(key, headers.get(key));
            }
        }
        return get;
    }
}
