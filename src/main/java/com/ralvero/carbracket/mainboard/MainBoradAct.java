/*
 * Main screen activity. onCreate creates the TTS, sound and contact managers and then opens the
 * splash screen for a result. When the splash returns, it shows the key status guide dialog. That
 * dialog is refreshed on resume and on Bluetooth, connection or GPS phone events, and it changes
 * how the idle check and controller cancel behave. onDestroy releases the speech and sound
 * managers, stops media and dismisses the dialog.
 */
package com.ralvero.carbracket.mainboard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseActivity;
import com.ralvero.carbracket.event.MediaControlEvent;
import com.ralvero.carbracket.event.PhoneStateEvent;
import com.ralvero.carbracket.event.WarningEvent;
import com.ralvero.carbracket.overall.BannerManager;
import com.ralvero.carbracket.overall.InstrumentKeyUtil;
import com.ralvero.carbracket.overall.KeyStatusGuidingDialog;
import com.ralvero.carbracket.phone.impl.ContactManager;
import com.ralvero.carbracket.splash.SplashAct;
import com.ralvero.carbracket.util.BroadCastUtil;
import com.ralvero.carbracket.yuyin.sound.SoundPoolManager;
import com.ralvero.carbracket.yuyin.tts.TtsManager;

public class MainBoradAct extends BaseActivity {
    private static final int SPLASH_REQUEST = 999;
    KeyStatusGuidingDialog keyStatusGuidingDialog;
    long time_exit = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainboard);
        // The return values are discarded, so these calls matter only because they create each
        // manager with this context.
        TtsManager.getInstance(mContext);
        SoundPoolManager.getInstance(mContext);
        ContactManager.getInstance(mContext);
        // A zero delay still defers the splash launch until after onCreate has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BannerManager.getInstance().removeBanner();
                // The request code ties the splash result to onActivityResult.
                startActivityForResult(new Intent(MainBoradAct.this, SplashAct.class), SPLASH_REQUEST);
                MainBoradAct.this.overridePendingTransition(R.anim.splash_in, R.anim.splash_out);
            }
        }, 0L);
    }

    @Override
    public void OnClick_my(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the dialog opens however the splash screen ends.
        if (requestCode == SPLASH_REQUEST) {
            keyStatusGuidingDialog = new KeyStatusGuidingDialog(this);
            keyStatusGuidingDialog.show();
        }
    }

    @Override
    public void checkHasInterAction() {
        // While the guide dialog is visible, the base interaction check is skipped.
        if (keyStatusGuidingDialog == null || !keyStatusGuidingDialog.isShowing())
            super.checkHasInterAction();
    }

    @Override
    public void onBackPressed() {
        if (checkYuYinDialog()) return;
        long time = System.currentTimeMillis();
        // Two back presses within 2 seconds quit through the QUIT_ACTION broadcast; the
        // first press only shows a toast. A back press taken by the voice dialog does not count.
        if (time - time_exit > 2000) {
            showToast("再按一次退出客户端");
        } else {
            BroadCastUtil.sendBroadCast(this, QUIT_ACTION);
        }
        // The time is updated on every counted press. Presses at 0s and 1.5s quit, but presses at
        // 0s and 3s show the toast twice.
        time_exit = time;
    }


    @Override
    public void onControllerCancelClick() {
        // Back is sent only while a voice dialog, the key guide dialog or a warning dialog
        // is open.
        if ((mYuYinDialog != null && mYuYinDialog.isShowing())
                || (keyStatusGuidingDialog != null && keyStatusGuidingDialog.isShowing())
                || warningDialogs.size() > 0) {
            InstrumentKeyUtil.getInstance().sendInstrumentKey(KeyEvent.KEYCODE_BACK);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the dialog's status on return, but only while it is showing.
        if (keyStatusGuidingDialog != null && keyStatusGuidingDialog.isShowing())
            keyStatusGuidingDialog.updateStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onEventMainThread(WarningEvent event) {
        super.onEventMainThread(event);
    }

    public void onEventMainThread(PhoneStateEvent event) {
        // All other phone state actions are ignored here.
        if (event.phoneStateAction == PhoneStateEvent.PhoneStateAction.PHONE_BLUETOOTH_CHANGE
                || event.phoneStateAction == PhoneStateEvent.PhoneStateAction.PHONE_CONNECTION_CHANGE
                || event.phoneStateAction == PhoneStateEvent.PhoneStateAction.PHONE_GPS_AGPS_CHANGE) {
            if (keyStatusGuidingDialog != null && keyStatusGuidingDialog.isShowing())
                keyStatusGuidingDialog.updateStatus();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Resources are released before super.onDestroy.
        BannerManager.getInstance().removeBanner();
        TtsManager.getInstance(mContext).stop();
        TtsManager.getInstance(mContext).release();
        SoundPoolManager.getInstance(mContext).release();
        // Sends a STOP media command, with true passed as its second argument.
        MediaControlEvent.sendCommand(MediaControlEvent.COMMANDTYPE.STOP, true);
        // The dialog exists only after the splash has returned, hence the null check.
        if (keyStatusGuidingDialog != null)
            keyStatusGuidingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onVoiceClick() {
        super.onVoiceClick();
    }
}
