/*
 * Full-screen, transparent-background dialog with two caller-configured buttons. show() registers
 * it on the default EventBus and posts a first-focus event after 500 ms, which injects one DPAD_UP
 * so a button gains key focus. A posted cancel event dismisses it, and dismiss() unregisters it.
 */
package com.ralvero.carbracket.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.phone.event.ItemListDialogCancelEvent;
import com.ralvero.carbracket.phone.event.ItemListDialogFirstFocusEvent;

import de.greenrobot.event.EventBus;

public class NaviNoticeDialog extends Dialog {
	private Handler myHandler = new Handler();
    Button btn_left, btn_right;

	public NaviNoticeDialog(Context context) {
		super(context, R.style.DialogMainFullScreenWithTransparentBg);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = this.getWindow();
		window.setContentView(R.layout.navi_notice_dialog);
		// The context must be an Activity; any other Context fails this cast.
		WindowManager windowManager = ((Activity) context).getWindowManager();// 获取屏幕宽、高
		Display display = windowManager.getDefaultDisplay();
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		// Stretches the window to the default display's full pixel size instead of relying on the
		// style alone.
		lp.height = display.getHeight();
		lp.width = display.getWidth();
		window.setAttributes(lp);
		btn_left = (Button) window.findViewById(R.id.btn_left);
		btn_right = (Button) window.findViewById(R.id.btn_right);
	}

	@Override
	public void dismiss() {
		EventBus.getDefault().unregister(this);
		super.dismiss();
	}

	@Override
	public void show() {
		super.show();
		Log.d("zeng", "ItemListDialog show");
		EventBus.getDefault().register(this);
		// move focus onto the buttons once the dialog is laid out
		myHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				EventBus.getDefault().post(new ItemListDialogFirstFocusEvent());
			}
		}, 500);
	}

	/**
	 * Unlike ItemListDialog, this injects DPAD_UP on every first-focus event without checking
	 * focus. It runs off the main thread because synchronous key injection is not allowed there.
	 */
	public void onEventBackgroundThread(ItemListDialogFirstFocusEvent event) {
		new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_UP);
	}

	public void onEventMainThread(ItemListDialogCancelEvent event) {
		Log.d("zeng", "ItemListDialog ItemListDialogCancelEvent");
		dismiss();
	}

	/**
	 * Sets the caption and click handler together; the dialog does not dismiss itself on a click,
	 * so the listener must do it if needed.
	 */
	public void setOnButtonLeftOnClickListener(String leftBtnName, View.OnClickListener leftlistener) {
		btn_left.setText(leftBtnName);
		btn_left.setOnClickListener(leftlistener);
	}

    public void setOnButtonRightOnClickListener(String rightBtnName , View.OnClickListener rightlistener) {
		btn_right.setText(rightBtnName);
        btn_right.setOnClickListener(rightlistener);
	}
}
