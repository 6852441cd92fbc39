/*
 * Splash screen shown at launch. It asks SplashUtils for the latest splash picture info, passing a
 * SplashLoading subscriber, and starts a countdown timer whose length comes from that info. Each
 * tick updates the skip label. When the timer ends, or the label is tapped, finishTimer opens
 * MainSkewAct and closes this screen. When a picture file arrives through the subscriber, it fades
 * in over a transparent start. The subscriber and the timer hold the activity only through
 * WeakReferences, so pending callbacks do not keep a destroyed screen alive.
 */
package com.ralvero.carbracket.splash;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseActivity;
import com.ralvero.carbracket.mainskewboard.MainSkewAct;

import java.io.File;
import java.lang.ref.WeakReference;

public class SplashAct extends BaseActivity {
    TextView tv_count_down;
    ImageView iv_splash;

    Bitmap bitmap;
    String jumpOutText;
    private IDownLoadSubscriber splahPicLoad;
    SplashPicInfo splashPicInfo;

    boolean onUpdateReturned = false;
    boolean onUpdateTimeOut = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        startSplash();
    }

    private void checkVersion() {
    }

    private void startSplash() {
        jumpOutText = getString(R.string.splash_jumpout);
        splahPicLoad = new SplashLoading(this);
        splashPicInfo = SplashUtils.getInstance().loadLastedPic(splahPicLoad);
        // CountDownTimer takes milliseconds, so duration is read as milliseconds here.
        new MyTimer(this, splashPicInfo.duration).start();
    }

    /**
     * Only onFinished acts. It updates the splash image if the activity is still reachable and not
     * finishing; start, progress and error callbacks are ignored.
     */
    static class SplashLoading implements IDownLoadSubscriber {
        WeakReference<SplashAct> splashActWeakReference;

        SplashLoading(SplashAct act) {
            splashActWeakReference = new WeakReference<>(act);
        }

        @Override
        public void onLoading(long total, long read) {

        }

        @Override
        public void onFinished(File f) {
            SplashAct splashAct = splashActWeakReference.get();
            if (null != splashAct && !splashAct.isFinishing()) {
                splashAct.updateSplash(f);
            }
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onError(Throwable t, int errorNo, String strMsg) {

        }
    }

    static class MyTimer extends CountDownTimer {
        WeakReference<SplashAct> weakReference;

        MyTimer(SplashAct act, int duration) {
            // A 1000 ms interval gives one onTick per second for the label.
            super(duration, 1000);
            weakReference = new WeakReference<>(act);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            SplashAct splashAct = weakReference.get();
            if (null != splashAct) {
                splashAct.updateTimer(millisUntilFinished);
            }
        }

        @Override
        public void onFinish() {
            SplashAct splashAct = weakReference.get();
            // The isFinishing check keeps the timer from launching MainSkewAct a second time after
            // a tap on the label has already called finishTimer. The timer is never cancelled.
            if (null != splashAct && !splashAct.isFinishing()) {
                splashAct.finishTimer();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void updateSplash(File file) {
        // The picture is shown only when the file exists and either no info was loaded or that
        // info reports isExist.
        if (null != file && file.exists() && (null == splashPicInfo || splashPicInfo.isExist())) {
            bitmap = SplashUtils.getInstance().getScaledBitmap(file.getAbsolutePath());
            Drawable[] drawables = new Drawable[2];
            drawables[0] = new ColorDrawable(Color.TRANSPARENT);
            drawables[1] = new BitmapDrawable(bitmap);

            TransitionDrawable transitionDrawable = new TransitionDrawable(drawables);
            iv_splash.setImageDrawable(transitionDrawable);
            // Fades from transparent to the bitmap over 1000 ms.
            transitionDrawable.startTransition(1000);
        }
    }

    private void updateTimer(long millisUntilFinished) {
        // Integer division gives whole seconds. Example: 3500 ms left shows the label followed by
        // （3）.
        tv_count_down.setText(jumpOutText + "（" + millisUntilFinished / 1000 + "）");
    }

    private void finishTimer() {
        startActivity(new Intent(this, MainSkewAct.class));
        overridePendingTransition(R.anim.splash_in, R.anim.splash_out);
        finish();
    }


    @Override
    public void checkHasInterAction() {
    }

    @Override
    public void OnClick_my(View v) {
        if (v.getId() == R.id.tv_count_down) {
            // Skipping goes through the same path as the timer ending, leaving the running timer
            // to hit the isFinishing guard.
            finishTimer();
        }
    }

    @Override
    protected void onVoiceClick() {

    }

    @Override
    public void onBackPressed() {
        //禁止返回键
    }

    @Override
    public void finish() {
        super.finish();
    }


    @Override
    protected boolean allowWarning() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != bitmap) {
            bitmap.recycle();
        }
    }
}
