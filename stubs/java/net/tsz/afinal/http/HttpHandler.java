// Stand-in for afinal's request handle: downloads a URL into a file (appending after an HTTP Range request when resuming an existing file; for non-HTTP URLs the range is skipped here), with callbacks on the main thread until stopped.
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * run resumes only when resume is set and the file is non-empty: an HTTP 200 reply then rewrites
 * the file from zero, while 206 appends. stop() and cancel() only set a flag, checked between
 * 8192-byte reads and before each posted callback, so no callback starts after it, not even
 * onFailure.
 */
public class HttpHandler<T> implements Runnable {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String url;
    private final File file;
    private final boolean resume;
    private final AjaxCallBack<T> callBack;
    private volatile boolean stop;

    public HttpHandler(String url, File file, boolean resume, AjaxCallBack<T> callBack) {
        this.url = url;
        this.file = file;
        this.resume = resume;
        this.callBack = callBack;
    }

    public void stop() {
        stop = true;
    }

    public boolean isStop() {
        return stop;
    }

    public void cancel(boolean mayInterruptIfRunning) {
        stop();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        post(() -> callBack.onStart());
        int status = 0;
        try {
            long done = resume && file.exists() ? file.length() : 0;
            URLConnection connection = new URL(url).openConnection();
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            long length = connection.getContentLength();
            if (connection instanceof HttpURLConnection) {
                status = ((HttpURLConnection) connection).getResponseCode();
                if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + status + " " + ((HttpURLConnection) connection).getResponseMessage());
                }
            } else if (done > 0 && done >= length) {
                status = 416;
                throw new IOException("range not satisfiable: " + file + " already holds " + done + " bytes");
            } else {
                status = done > 0 ? HttpURLConnection.HTTP_PARTIAL : HttpURLConnection.HTTP_OK;
            }
            InputStream in = connection.getInputStream();
            if (!(connection instanceof HttpURLConnection)) {
                length -= done;
                for (long skipped = 0; skipped < done; ) {
                    skipped += in.skip(done - skipped);
                }
            }
            if (status == HttpURLConnection.HTTP_OK) {
                done = 0;
            }
            final long total = length < 0 ? -1 : done + length;
            OutputStream out = new FileOutputStream(file, status == HttpURLConnection.HTTP_PARTIAL);
            try {
                byte[] buf = new byte[8192];
                for (int n; !stop && (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    done += n;
                    final long current = done;
                    post(() -> callBack.onLoading(total, current));
                }
            } finally {
                in.close();
                out.close();
            }
            post(() -> callBack.onSuccess((T) file));
        } catch (final Exception e) {
            final int errorNo = status;
            post(() -> callBack.onFailure(e, errorNo, e.getMessage()));
        }
    }

    private void post(final Runnable callback) {
        handler.post(() -> {
            if (!stop) {
                callback.run();
            }
        });
    }
}
