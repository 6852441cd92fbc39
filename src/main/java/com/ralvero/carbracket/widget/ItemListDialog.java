/*
 * Shows a full-screen dialog with a title, an optional info line and a list of strings, and
 * reports the tapped row's position to a listener before closing. Scrolling toggles the page-up
 * and page-down arrows, and the list's selected row is copied into the adapter for highlighting.
 * show() registers the dialog on the default EventBus and dismiss() unregisters it. Between the
 * two, it handles a delayed first-focus event, an external cancel event and Bluetooth controller
 * commands, which it turns into injected key presses. Fill the list with setItems and set the
 * listener before the user can pick a row.
 */
package com.ralvero.carbracket.widget;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.adapter.ItemListDialogAdapter;
import com.ralvero.carbracket.event.BluetoothControlEvent;
import com.ralvero.carbracket.overall.CommandAttributes;
import com.ralvero.carbracket.overall.InstrumentKeyUtil;
import com.ralvero.carbracket.phone.event.ItemListDialogCancelEvent;
import com.ralvero.carbracket.phone.event.ItemListDialogFirstFocusEvent;
import com.ralvero.carbracket.util.LoggerUtil;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

public class ItemListDialog extends Dialog {

	/**
	 * Created on the thread that builds the dialog, so the delayed focus task runs on that
	 * thread's looper.
	 */
	private Handler myHandler = new Handler();
	private ImageView iv_pageup;
	private ImageView iv_pagedown;
	private TextView mTvTitle;
	private TextView mTvInfo;
	private ListView mListView;

	private ItemListDialogAdapter mAlertListDialogAdapter;
	private OnDialogItemSelectListener mOnDialogItemSelectListener;

	public ItemListDialog(Context context) {
		super(context, R.style.DialogMainFullScreen);
		// Window features must be requested before any content is set, so this has to come before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = this.getWindow();
		window.setContentView(R.layout.dialog_alert_list);

		mTvTitle = (TextView) window.findViewById(R.id.tv_title);
		mTvInfo = (TextView) window.findViewById(R.id.tv_info);
		mListView = (ListView) window.findViewById(R.id.list_view);
		iv_pageup = (ImageView) window.findViewById(R.id.iv_pageup);
		iv_pagedown = (ImageView) window.findViewById(R.id.iv_pagedown);

		mAlertListDialogAdapter = new ItemListDialogAdapter(context);
		mListView.setAdapter(mAlertListDialogAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no listener set, a tap does nothing and the dialog stays open.
				if (mOnDialogItemSelectListener != null) {
					mOnDialogItemSelectListener.onItemSelect(position);
					ItemListDialog.this.dismiss();
				}
			}
		});
		mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Stores the position that has key focus in the adapter, then asks the list to
				// rebind its rows so the highlight follows focus.
				mAlertListDialogAdapter.setSelectedIndex(position);
				mAlertListDialogAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The up arrow is hidden only while row 0 is at the top.
				if (firstVisibleItem == 0) {
					iv_pageup.setVisibility(View.GONE);
				} else {
					iv_pageup.setVisibility(View.VISIBLE);
				}

				// With 10 rows, 4 visible and the first visible at 6, 6 + 4 = 10 hides the down
				// arrow. With an empty list, 0 + 0 == 0 matches, but the size check keeps the
				// arrow visible.
				if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
					iv_pagedown.setVisibility(View.GONE);
				} else {
					iv_pagedown.findViewById(R.id.iv_pagedown).setVisibility(View.VISIBLE);
				}
			}
		});
		// Starts with the info line hidden until setInfo gets non-empty text.
		setInfo("");
	}

	/**
	 * True only between show() and dismiss(); Bluetooth commands are ignored while it is false.
	 */
	private boolean FLAG_FORGROUND;

	@Override
	public void dismiss() {
		FLAG_FORGROUND = false;
		// Puts focus back on the top visible row before the window closes; if the list shows no
		// rows, this is skipped.
		View firstChild = mListView.getChildAt(0);
		if (firstChild != null) {
			firstChild.requestFocus();
		}
		EventBus.getDefault().unregister(this);
		super.dismiss();
	}

	public void setTitle(String title) {
		mTvTitle.setText(title);
	}

	public String getTitle() {
		return mTvTitle.getText().toString();
	}

	public void setInfo(String info) {
		// TextUtils.isEmpty already returns true for null, so either test hides the line.
		if (info == null || TextUtils.isEmpty(info)) {
			mTvInfo.setVisibility(View.GONE);
		} else {
			mTvInfo.setVisibility(View.VISIBLE);
			mTvInfo.setText(info);
		}
	}

	@Override
	public void show() {
		super.show();
		Log.d("zeng", "ItemListDialog show");
		// Registering after super.show() means none of the event handlers can run before the
		// dialog is on screen.
		EventBus.getDefault().register(this);
		FLAG_FORGROUND = true;
		// move focus to the first item once the dialog is laid out
		myHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				EventBus.getDefault().post(new ItemListDialogFirstFocusEvent());
			}
		}, 500);
	}

	/**
	 * Runs on an EventBus background thread, because Instrumentation's synchronous key injection
	 * may not be called from the main thread. It sends one DPAD_UP only when the top visible row
	 * lacks focus. NaviNoticeDialog also subscribes to this event, so each post reaches every
	 * registered dialog.
	 */
	public void onEventBackgroundThread(ItemListDialogFirstFocusEvent event) {
		if (mListView.getFocusedChild() != mListView.getChildAt(0)) {
			new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_UP);
		}
	}

	/**
	 * Lets other code close the dialog by posting a cancel event; delivery happens on the main
	 * thread.
	 */
	public void onEventMainThread(ItemListDialogCancelEvent event) {
		Log.d("zeng", "ItemListDialog ItemListDialogCancelEvent");
		dismiss();
	}

	public void setItems(String[] items) {
		// Arrays.asList wraps the array in a fixed-size list view rather than copying it.
		mAlertListDialogAdapter.setList(Arrays.asList(items));
	}

	public void setItems(List<String> items) {
		mAlertListDialogAdapter.setList(items);
	}

	public interface OnDialogItemSelectListener {

		public void onItemSelect(int position);
	}

	public void setOnDialogItemSelectListener(OnDialogItemSelectListener onDialogItemSelectListener) {
		this.mOnDialogItemSelectListener = onDialogItemSelectListener;
	}

	/********************** 转发蓝牙按键事件 **********************************/

	public void onEventMainThread(BluetoothControlEvent event) {
		LoggerUtil.d("zeng", "ItemListDialog收到了消息：" + event.getBluetoothControlCommand().name());
		// VOICE_CLICK is only logged; every other command goes on to onBluetoothEvent.
		if (FLAG_FORGROUND) {
			if (event.getBluetoothControlCommand() == BluetoothControlEvent.BluetoothControlCommand.VOICE_CLICK) {
				LoggerUtil.d("zeng", "ItemListDialog onVoiceClick");
			} else {
				onBluetoothEvent(event);
			}
		}
	}

	/**
	 * 蓝牙中控点击，根据传入的命令，看具体需要执行什么功能
	 * 
	 */
	public void onBluetoothEvent(BluetoothControlEvent event) {
		// Only OK and CANCEL are mapped; any other command is dropped here.
		if (event.getBluetoothControlCommand() == BluetoothControlEvent.BluetoothControlCommand.OK_CLICK) {
			onControllerOkClick();
		} else if (event.getBluetoothControlCommand() == BluetoothControlEvent.BluetoothControlCommand.CANCEL_CLICK) {
			onControllerCancelClick();
		}
	}

	public void onControllerOkClick() {
		// OK becomes a D-pad center press, which clicks the focused row.
		InstrumentKeyUtil.getInstance().sendCommand(CommandAttributes.CONTROLLER_DPAD_CENTER);
	}

	public void onControllerCancelClick() {
		// CANCEL becomes a BACK key press, which closes the dialog like the hardware back button.
		InstrumentKeyUtil.getInstance().sendInstrumentKey(KeyEvent.KEYCODE_BACK);
	}
}
