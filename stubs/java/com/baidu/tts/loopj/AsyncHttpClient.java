// Stand-in for the async HTTP client: post makes a real HTTP POST on a worker thread and gives status, headers and body (or the error) to the handler on the main thread.
package com.baidu.tts.loopj;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each post runs on a new thread with an empty request body. A status outside 200 to 299 goes to
 * onFailure with an IOException, so a 404 still passes its error-stream body. A failure before any
 * response gives status 0 with null headers and body. Both callbacks run on the main looper.
 */
public class AsyncHttpClient {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void post(final String url, final AsyncHttpResponseHandler responseHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                Header[] headers = null;
                byte[] body = null;
                Throwable error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.getOutputStream().close();
                    status = connection.getResponseCode();
                    List<Header> headerList = new ArrayList<Header>();
                    for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                        if (field.getKey() != null) {
                            for (String value : field.getValue()) {
                                headerList.add(new BasicHeader(field.getKey(), value));
                            }
                        }
                    }
                    headers = headerList.toArray(new Header[headerList.size()]);
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    body = in == null ? null : readAll(in);
                    connection.disconnect();
                    if (status < 200 || status >= 300) {
                        error = new IOException("HTTP " + status);
                    }
                } catch (IOException e) {
                    error = e;
                }
                final int fStatus = status;
                final Header[] fHeaders = headers;
                final byte[] fBody = body;
                final Throwable fError = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fError == null) {
                            responseHandler.onSuccess(fStatus, fHeaders, fBody);
                        } else {
                            responseHandler.onFailure(fStatus, fHeaders, fBody, fError);
                        }
                    }
                });
            }
        }).start();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
