/*
 * Base for the app's fragments. It inflates the layout named by layoutResId, creates a Handler and
 * registers with EventBus, then runs the view and data setup hooks in a fixed order. onResume and
 * onPause report page start and end to analytics and track whether the fragment is in the
 * foreground. EventBus delivers Bluetooth control, warning and voice events to the
 * onEventMainThread overloads on the main thread. Bluetooth control events are dispatched only
 * while the fragment is resumed; warnings go to a BaseActivity host. The EventBus registration
 * lasts from onCreateView to onDestroyView, so it follows the view's lifetime, not the fragment's.
 */
package com.ralvero.carbracket.activity.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Toast;

import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.analytics.AnalyticsUtil;
import com.ralvero.carbracket.bluetooth.BluetoothService;
import com.ralvero.carbracket.event.BluetoothControlEvent;
import com.ralvero.carbracket.event.VoiceControlEvent;
import com.ralvero.carbracket.event.WarningEvent;
import com.ralvero.carbracket.overall.InstrumentKeyUtil;
import com.ralvero.carbracket.util.ComUtil;
import com.ralvero.carbracket.util.LoggerUtil;

import de.greenrobot.event.EventBus;

public abstract class BaseFragment extends Fragment {
	protected Handler mHandler;
	public View parentView;
	
	/**
	 * Shared by showToast, so repeated calls replace the visible text instead of queueing more
	 * toasts; showToastPersist makes a new toast each time.
	 */
	Toast toast;
	/**
	 * 本类的实例是否处于前台
	 */
	private boolean FLAG_FORGROUND = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view; the container
		// only supplies layout parameters.
		parentView = inflater.inflate(this.layoutResId(), container, false);
		// Runs before init so that mHandler exists and events are registered by the time the
		// subclass's initViews and initData run.
		initBaseFragmentData();
		init(savedInstanceState);
		return parentView;
	}

	protected void showToast(String s) {
		// Created lazily from the first call's activity and then reused with new text.
		if(toast == null)
			toast = Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT);
		toast.setText(s);
		toast.show();
	}

	protected void showToastPersist(String s) {
		Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
	}

	protected boolean useAnalytic() {
		return true;
	}

	protected boolean isForground() {
		return FLAG_FORGROUND;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Balances the register in onCreateView, so a recreated view registers again without a
		// double registration.
		EventBus.getDefault().unregister(this);
	}

	protected BluetoothService getBluetoothService() {
		return DYApplication.getDYApplication().getBluetoothService();
	}

	/**
	 * Views are bound and given the shared click listener first, then the subclass hooks run;
	 * initData therefore runs after every view hook.
	 */
	private void init(Bundle savedInstanceState) {
		initViews(true);
		initViews();
		initViews(savedInstanceState);
		initData();
	}

	private void initBaseFragmentData() {
		mHandler = new Handler();
		EventBus.getDefault().register(this);
	}

	public abstract int layoutResId();

	public abstract void initData();

	public abstract void initViews();

	public abstract void OnClick_my(View v);

	public abstract String getTagName();

	@Override
	public void onResume() {
		super.onResume();
		// Pages are tracked under getTagName; a subclass can override useAnalytic to return false
		// and opt out.
		if (useAnalytic())
			AnalyticsUtil.getInstance().onPageStart(getTagName());
		FLAG_FORGROUND = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (useAnalytic())
			AnalyticsUtil.getInstance().onPageEnd(getTagName());
		FLAG_FORGROUND = false;
	}

	public void onEventMainThread(BluetoothControlEvent bluetoothControlEvent) {
		// Only resumed fragments react, so controller keys reach the visible screen and not
		// fragments kept in the back stack.
		if (FLAG_FORGROUND) {
			if (bluetoothControlEvent
					.getBluetoothControlCommand() == BluetoothControlEvent.BluetoothControlCommand.VOICE_CLICK)
				onVoiceClick();
			else
				onBluetoothEvent(bluetoothControlEvent);
		}

	}

	/**
	 * 报警-监听
	 */
	public void onEventMainThread(WarningEvent warningEvent) {
		// Under a host that is not a BaseActivity, warning events are dropped.
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).onEventMainThread(warningEvent);
		}
	}

	protected void onInterAction() {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).onInterAction();
		}
	}

	protected void checkHasInterAction() {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).checkHasInterAction();
		}
	}

	public abstract void onVoiceClick();

	public abstract void onVoiceControlEvent(VoiceControlEvent voiceControlEvent);

	/**
	 * 语音-监听
	 * 
	 * @param voiceControlEvent
	 */
	public void onEventMainThread(VoiceControlEvent voiceControlEvent) {
		// Unlike Bluetooth control events, voice events are passed on whether or not the fragment
		// is resumed.
		onVoiceControlEvent(voiceControlEvent);
	}

	/**
	 * A BaseActivity host already turns OK into a centre key and Cancel into Back, so the keys are
	 * sent here only under another host, else each resumed fragment would press them again.
	 */
	public void onControllerOkClick() {
		if (!(getActivity() instanceof BaseActivity))
			InstrumentKeyUtil.getInstance().sendInstrumentKey(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	public void onControllerCancelClick() {
		if (!(getActivity() instanceof BaseActivity))
			InstrumentKeyUtil.getInstance().sendInstrumentKey(KeyEvent.KEYCODE_BACK);
	}

	public void onBluetoothEvent(BluetoothControlEvent bluetoothControlEvent) {
		// Commands other than OK_CLICK and CANCEL_CLICK are ignored here; subclasses override this
		// to handle more.
		if (bluetoothControlEvent
				.getBluetoothControlCommand() == BluetoothControlEvent.BluetoothControlCommand.OK_CLICK)
			onControllerOkClick();
		else if (bluetoothControlEvent
				.getBluetoothControlCommand() == BluetoothControlEvent.BluetoothControlCommand.CANCEL_CLICK)
			onControllerCancelClick();
	}

	@Deprecated
	public boolean needBluetoothService() {
		return false;
	}

	@Deprecated
	public boolean needMusicService() {
		return false;
	}

	/**
	 * Each click is logged with the view id as a decimal string as its event id, reported to the
	 * host as user interaction, then passed to OnClick_my.
	 */
	public View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AnalyticsUtil.getInstance().onEvent(getActivity(),
					"" + v.getId());
			onInterAction();
			OnClick_my(v);
		}
	};

	public void initViews(boolean withClickListener) {
		try {
			// A null listener is passed when withClickListener is false; any exception is logged
			// and swallowed, so the remaining init steps still run.
			ComUtil.initViews(parentView, this,
					withClickListener ? this.onClickListener : null);
		} catch (Exception e) {
			LoggerUtil.ex(e);
		}
	}

	/**
	 * Empty hook; savedInstanceState is null on a first creation and holds the saved state after a
	 * recreation.
	 */
	public void initViews(Bundle savedInstanceState) {

	}

	protected LayoutAnimationController getListAnim() {
		AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(
				getActivity(), R.anim.list_item_top_right_in);
		// The cast requires the animation resource to have a set at its root; with a delay of 0.5
		// each list child starts half an animation duration after the one before it.
		return new LayoutAnimationController(set, 0.5f);
	}
}
