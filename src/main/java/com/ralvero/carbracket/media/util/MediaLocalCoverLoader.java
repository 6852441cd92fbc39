package com.ralvero.carbracket.media.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.ralvero.carbracket.overall.CBImageLoader;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads the cover embedded in local audio files on threadCount workers and hands each bitmap
 * (null when the file has none) to the listener on the main thread, but only if the view still
 * asks for that file. The newest request is decoded first.
 */
public class MediaLocalCoverLoader {

    /**
     * getInstance ignores the type; the order comes from the queue.
     */
    public enum Type {
        LIFO
    }

    private static MediaLocalCoverLoader instance;

    private ThreadPoolExecutor pool;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Weak keys let dropped views leave the map. Each view keeps only its latest path, which is
     * how stale loads are skipped.
     */
    private Map<ImageView, String> requests = new WeakHashMap<>();
    /**
     * One eighth of the heap limit in bytes, e.g. 32 MB for a 256 MB limit.
     */
    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private MediaLocalCoverLoader(int threadCount) {
        // execute offers here once all workers are busy; putting it first runs the newest request
        // next.
        LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<Runnable>() {
            @Override
            public boolean offer(Runnable runnable) {
                return offerFirst(runnable);
            }
        };
        // The queue has no bound, so execute rejects nothing until shutdown.
        pool = new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS, queue);
    }

    /**
     * Arguments count only on the first call; later ones get the existing loader.
     */
    public static synchronized MediaLocalCoverLoader getInstance(int threadCount, Type type) {
        if (instance == null) {
            instance = new MediaLocalCoverLoader(threadCount);
        }
        return instance;
    }

    public static synchronized MediaLocalCoverLoader getInstance() {
        return getInstance(1, Type.LIFO);
    }

    /**
     * Shows placeholder at once unless the cover is cached, then decodes off the main thread.
     */
    public void loadImage(final String audioFilePath, final ImageView view, Drawable placeholder, final CBImageLoader.CBLoadingListener listener) {
        // Recorded before any return, so an older load for a recycled view no longer matches.
        synchronized (requests) {
            requests.put(view, audioFilePath);
        }
        Bitmap cached = cache.get(audioFilePath);
        if (cached != null) {
            // A hit is delivered at once on the caller's thread, without the placeholder.
            listener.onLoadingComplete(audioFilePath, view, cached);
            return;
        }
        view.setImageDrawable(placeholder);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                // Skip the decode if the view moved on while queued.
                if (!audioFilePath.equals(getRequest(view))) {
                    return;
                }
                final Bitmap bitmap = MediaUtil.createCover(audioFilePath);
                // A file without a picture is decoded again on every request.
                if (bitmap != null) {
                    cache.put(audioFilePath, bitmap);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again: the view may have been rebound during the decode.
                        if (audioFilePath.equals(getRequest(view))) {
                            listener.onLoadingComplete(audioFilePath, view, bitmap);
                        }
                    }
                });
            }
        });
    }

    private String getRequest(ImageView view) {
        synchronized (requests) {
            return requests.get(view);
        }
    }

    /**
     * Stops the workers and drops the pending requests; the next getInstance builds a new loader.
     */
    public void shutdown() {
        synchronized (MediaLocalCoverLoader.class) {
            // Running decodes are interrupted; queued ones never report.
            pool.shutdownNow();
            if (instance == this) {
                instance = null;
            }
        }
    }
}
