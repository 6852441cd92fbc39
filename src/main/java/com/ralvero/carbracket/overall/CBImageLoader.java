/*
 * Shares one loader instance. loadImage records which URI each view now wants and serves cached
 * bitmaps at once. Otherwise it decodes on a pool of three threads, caches each success and posts
 * the result back to the main thread. deliver drops results for views that have since asked for
 * another URI. init must run before the first uncached load, because the pool is created there.
 */
package com.ralvero.carbracket.overall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.ralvero.carbracket.util.LoggerUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from a URL or a file path off the main thread into a memory cache, sets them on the
 * view when one is given (and still asks for that image), and reports each load to the listener on
 * the main thread, with a null bitmap when it failed.
 */
public class CBImageLoader {

    private static final String TAG = "CBImageLoader";
    /**
     * Connect and read timeouts, in milliseconds, for HTTP loads.
     */
    private static final int TIMEOUT = 15000;

    private static CBImageLoader instance;

    private ExecutorService pool;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Weak keys let discarded views be collected. Each value is the URI the view asked for most
     * recently, which decides whether a finished load is still wanted.
     */
    private final Map<ImageView, String> requests = new WeakHashMap<>();
    /**
     * Counted in bytes and capped at an eighth of the heap limit, e.g. 32 MB when maxMemory is 256
     * MB.
     */
    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public interface CBLoadingListener {
        void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);
    }

    public static synchronized CBImageLoader getInstance() {
        if (instance == null) {
            instance = new CBImageLoader();
        }
        return instance;
    }

    public void init(Context ctx) {
        // The pool is created once, and later calls keep it; the context is not used.
        if (pool == null) {
            pool = Executors.newFixedThreadPool(3);
        }
    }

    public void loadImage(String uri, CBLoadingListener listener) {
        // With no view given, only the listener receives the bitmap.
        loadImage(uri, null, null, listener);
    }

    public void loadImage(final String uri, final ImageView view, Drawable placeholder, final CBLoadingListener listener) {
        if (view != null) {
            synchronized (requests) {
                requests.put(view, uri);
            }
        }
        // A null URI is delivered at once with a null bitmap. It also cancels any earlier load for
        // the view, because the view's stored URI is now null.
        Bitmap cached = uri == null ? null : cache.get(uri);
        if (cached != null || uri == null) {
            deliver(uri, view, cached, listener);
            return;
        }
        if (view != null) {
            // The placeholder stays in place after a failed load, since deliver sets only non-null
            // bitmaps.
            view.setImageDrawable(placeholder);
        }
        // Each request decodes on its own, so two views asking for one uncached URI both fetch it.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(uri);
                if (bitmap != null) {
                    // Failures are not cached, so the next request for that URI tries again.
                    cache.put(uri, bitmap);
                }
                // Setting the view and calling the listener both happen on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(uri, view, bitmap, listener);
                    }
                });
            }
        });
    }

    private void deliver(String uri, ImageView view, Bitmap bitmap, CBLoadingListener listener) {
        if (view != null) {
            synchronized (requests) {
                String wanted = requests.get(view);
                // Skips both the view and the listener when the view now wants another URI. For
                // example, a recycled row that asked for a and then b ignores a's result.
                if (wanted == null ? uri != null : !wanted.equals(uri)) {
                    return;
                }
            }
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            }
        }
        if (listener != null) {
            listener.onLoadingComplete(uri, view, bitmap);
        }
    }

    private Bitmap decode(String uri) {
        try {
            // Only http and https URIs go to the network; anything else is treated as a local
            // file.
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                // try-with-resources closes the stream, and finally disconnects even when decoding
                // throws.
                try (InputStream in = conn.getInputStream()) {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    conn.disconnect();
                }
            }
            return BitmapFactory.decodeFile(uri.startsWith("file:") ? Uri.parse(uri).getPath() : uri);
        } catch (Exception e) {
            LoggerUtil.w(TAG, "load " + uri + ": " + e);
            return null;
        }
    }
}
