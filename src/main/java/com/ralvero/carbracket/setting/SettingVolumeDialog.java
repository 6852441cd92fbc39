/*
 * Full-screen dimmed dialog for adjusting media volume with a VolumeWidget or with the DPAD up and
 * down keys. The widget reports back through this class's change and onFinished. change only
 * updates the percentage text; onFinished also sets the system volume through MediaUtil. Both
 * forward to the IVolumeChange passed in by the caller. With autoDismiss set, the dialog closes
 * 1.5 seconds after it is shown or after the last key adjustment.
 */
package com.ralvero.carbracket.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.media.util.MediaUtil;
import com.ralvero.carbracket.util.ComUtil;
import com.ralvero.carbracket.util.LoggerUtil;

import java.math.BigDecimal;

public class SettingVolumeDialog extends Dialog implements IVolumeChange {

    TextView tv_title;
    VolumeWidget flVolume;
    TextView tv_volume;
    TextView tv_info;
    Handler handler;

    boolean autoDismiss;

    public SettingVolumeDialog(Context context, IVolumeChange volumeChange) {
	this(context, volumeChange, false);
    }

    IVolumeChange volumeChange;

    public SettingVolumeDialog(Context context, IVolumeChange volumeChange, boolean autoDismiss) {
	super(context, R.style.DialogMainFullScreen);
	requestWindowFeature(Window.FEATURE_NO_TITLE);

	Window window = this.getWindow();
	// The content is set on the window before initViews, which binds the fields from the decor
	// view into this dialog.
	window.setContentView(R.layout.dialog_alert_volume);
	WindowManager.LayoutParams lp = window.getAttributes();
	lp.dimAmount = 0.9f;
	window.setAttributes(lp);
	window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

	ComUtil.initViews(window.getDecorView(), this, null);

	flVolume.setVolumeChange(this);
	float level = MediaUtil.volumeGet(context);
	LoggerUtil.w("oVs", "" + level);
	// The widget starts at the current volume rounded to one decimal, half-even; an exact 0.25
	// starts at 0.2.
	flVolume.setInitVolume(new BigDecimal(level).setScale(1, BigDecimal.ROUND_HALF_EVEN).floatValue());

	tv_title.setText(R.string.setting_volume_modify);
	tv_info.setText(R.string.setting_volume_modify_note);

	// Stored after the widget is set up; the null checks in change and onFinished cover a null
	// listener.
	this.volumeChange = volumeChange;
	this.autoDismiss = autoDismiss;
    }

    public SettingVolumeDialog(Context context, int theme) {
	super(context, theme);
    }

    protected SettingVolumeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
	super(context, cancelable, cancelListener);
    }

    // 调整音量
    @Override
    public void change(float ratio) {
	// 文本显示调节音量百分比
	tv_volume.setText(Math.round(ComUtil.roundToOneDecimal(ratio) * 100) + "%");
	if (volumeChange != null) volumeChange.change(ratio);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
	    downVolume();
	} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
	    upVolume();
	}
	// DPAD up and down adjust the volume but are still passed to the base class.
	return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onFinished(float ratio) {
	// 调节音量
	MediaUtil.volumeSet(this.getContext(), ratio, true);
	// 文本显示调节音量百分比
	tv_volume.setText(Math.round(ComUtil.roundToOneDecimal(ratio) * 100) + "%");
	if (volumeChange != null) volumeChange.onFinished(ratio);
    }

    public void downVolume() {
	flVolume.volumeDown();
	onAutoDisMiss();
    }

    public void upVolume() {
	flVolume.volumeUp();
	onAutoDisMiss();
    }

    @Override
    public void show() {
	super.show();
	onAutoDisMiss();
    }

    /**
     * Each call removes any pending dismiss and posts a new one, so every key press restarts the
     * 1.5-second countdown.
     */
    private void onAutoDisMiss() {
	if (autoDismiss) {
	    if (handler == null) {
		// Created lazily on the first call; the no-argument Handler binds to the looper of the
		// thread that makes that call.
		handler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
			if (msg.what == 0) {
			    dismiss();
			}
		    }
		};
	    }
	    handler.removeMessages(0);
	    handler.sendEmptyMessageDelayed(0, 1500);
	}
    }

    public void setLevel(float level) {
	// Moves the widget to a level without calling MediaUtil.volumeSet itself.
	flVolume.setVolume(level);
    }
}
