/*
 * Shows and hides a full-screen, translucent overlay window inflated from a layout, and is kept as
 * one process-wide instance built from the application context. The first show adds the view to
 * the window manager. Later shows only make it visible again, and hiding, either directly or 100
 * ms later through the handler, only makes it invisible, so the window stays attached. The
 * constructor registers the instance on the default EventBus. It also hands out one shared dialog
 * object: the first request initialises it with the caller's activity and listener, and later
 * requests only swap those in.
 */
package com.ralvero.carbracket.overall;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseActivity;
import com.ralvero.carbracket.util.ComUtil;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ralvero.carbracket.yuyin.dialog.YuYinDialog;

import de.greenrobot.event.EventBus;

/**
 * 语音
 */

public class YuYinBannerManager {

    /**
     * Created lazily by getInstance; volatile so a write made inside the double-checked block is
     * seen by other threads.
     */
    private static volatile YuYinBannerManager bannerManager;
    private Context context;
    /**
     * Picks between initData and the rebind call in getYuYinDialog; showYuYinBanner sets it back
     * to false when it builds a new overlay, so the next request initialises again.
     */
    private boolean YuYinDialogInited = false;
    WindowManager windowManager = null;
    private YuYinDialog vioce_layout;
    private WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams();
    /**
     * Null until the first successful show, and null again after a failed add.
     */
    private View banner;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that first called
     * getInstance.
     */
    private Handler handler;

    /**
     * Uses the application context, which lives as long as the process, because this object is
     * held in a static field.
     */
    private YuYinBannerManager() {
        context = DYApplication.getDYApplication();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        handler = new Handler();
        // greenrobot EventBus finds the onEventMainThread method below by its name and parameter
        // type when this registers.
        EventBus.getDefault().register(this);
    }

    /**
     * The method lock and the inner block both guard creation: the first caller constructs and
     * registers the instance, and every later call returns that same object.
     */
    public static synchronized YuYinBannerManager getInstance() {
        if (bannerManager == null) {
            synchronized (YuYinBannerManager.class) {
                if (bannerManager == null) {
                    bannerManager = new YuYinBannerManager();
                }
            }
        }
        return bannerManager;
    }


    /**
     * Receives each posted YuYinEvent on the main thread; the body is empty, so events change
     * nothing here.
     */
    public void onEventMainThread(YuYinEvent event) {

    }

    /**
     * Kept in a field so the same Runnable object is posted on each delayed removal.
     */
    Runnable removeBannerRunnalbe = new Runnable() {
        @Override
        public void run() {
            removeYuYinBanner();
        }
    };

    /**
     * Hides the overlay 100 ms after the call, on the handler's looper; the view is not detached
     * from the window manager.
     */
    public void removeBannerDelay() {
        handler.postDelayed(removeBannerRunnalbe, 100);
    }

    /**
     * Does nothing before the first show; otherwise it only hides, so showYuYinBanner can reveal
     * the same attached view without adding it again.
     */
    public void removeYuYinBanner() {
        if (banner != null) {
            banner.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * The first call, or the first after a new overlay is built, runs initData with this activity
     * and listener; later calls only rebind them on the same dialog object.
     */
    public YuYinDialog getYuYinDialog(Activity context, BaseActivity.OnRecongnizeListener onRecongnizeListener) {
        LoggerUtil.d("bnf", "getYuYinWidGet");
        if (YuYinDialogInited) {
            vioce_layout.undateContextAndListerner(context, onRecongnizeListener);
        } else {
            vioce_layout.initData(context, onRecongnizeListener);
            YuYinDialogInited = true;
        }
        return vioce_layout;
    }


    public void showYuYinBanner() {
        try {
            LoggerUtil.d("bnf", "banner:" + banner + " windowLayoutParams:" + windowLayoutParams);
            // windowLayoutParams is set at field initialisation and never reassigned, so in
            // practice this branch depends on banner alone.
            if (banner != null && windowLayoutParams != null) {
                banner.setVisibility(View.VISIBLE);
            } else {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                YuYinDialogInited = false;
                // Overlay window settings: translucent pixels, centred, filling the screen in both
                // directions.
                windowLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                windowLayoutParams.format = PixelFormat.TRANSLUCENT;
                windowLayoutParams.flags = 201588792;
                windowLayoutParams.gravity = Gravity.CENTER;
                windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                windowLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                // Inflated with no parent, because the window manager, not a view group, hosts the
                // view once it is added.
                banner = LayoutInflater.from(context).inflate(R.layout.layout_yuyin_banner, null);
                ComUtil.initViews(banner, this, null);

                windowManager.addView(banner, windowLayoutParams);
                LoggerUtil.d("bnf", "findViewById mYuYinDialog");
            }
        } catch (Throwable e) {
            // Any Throwable from inflating or adding the view is only logged, and the caller gets
            // no sign that the show failed.
            LoggerUtil.ex(e);
            // A banner that could not be added is dropped, so the next show tries to add it again.
            banner = null;
        }
    }


}
