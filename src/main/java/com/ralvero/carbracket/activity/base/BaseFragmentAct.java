package com.ralvero.carbracket.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.util.ActSkip;
import com.ralvero.carbracket.yuyin.model.RecognitionResult;

/**
 * Generic host that shows one fragment handed over through the static current_fragment.
 */
public class BaseFragmentAct extends BaseActivity {
	/**
	 * This is static and is only read once, in the next onCreate. Two launches in a row keep only
	 * the last fragment.
	 */
	static Fragment current_fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Disk writes and network access on the main thread show a dialog. VM policy violations
		// are only logged.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskWrites().detectNetwork().penaltyLog().penaltyDialog()
				.build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll()
				.penaltyLog().build());

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		// This has to run after setContentView, because the transaction targets R.id.re_content.
		change_to_current_fragment();
	}

	@Override
	public void OnClick_my(View v) {

	}

	public void change_to_current_fragment() {
		if (current_fragment != null) {
			FragmentTransaction trans = getSupportFragmentManager()
					.beginTransaction();
			trans.replace(R.id.re_content, current_fragment);
			trans.commit();
		}
		// The field is cleared so that a later recreation, or another launch, does not re-add the
		// same fragment instance.
		current_fragment = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onVoiceClick() {

	}

	@Override
	protected void handleYuYinResult(RecognitionResult recognitionResult) {

	}

	@Override
	protected void handleYuYinError(String msg) {

	}

	/**
	 * @param from
	 * @param extraData
	 *            extras passed to the fragment as its arguments
	 * @param fragment
	 */
	public static void goFragment(Activity from, Intent extraData,
			Fragment fragment) {
		current_fragment = fragment;
		if (extraData == null) {
			extraData = new Intent();
		}
		// The dummy extra makes getExtras() non-null, so the fragment always gets an arguments
		// Bundle, even when no extras were passed.
		extraData.putExtra("argumentHolder", "");
		// The arguments must be set before the fragment is attached; that happens later, in the
		// launched activity's onCreate.
		fragment.setArguments(extraData.getExtras());
		ActSkip.go(from, BaseFragmentAct.class, extraData);
	}

	/**
	 * @param from
	 * @param extraData
	 *            extras passed to the fragment as its arguments
	 * @param fragment
	 * @param requestCode
	 */
	public static void goFragmentForResult(Activity from, Intent extraData,
			Fragment fragment, int requestCode) {
		current_fragment = fragment;
		if (extraData == null) {
			extraData = new Intent();
		}
		extraData.putExtra("argumentHolder", "");
		fragment.setArguments(extraData.getExtras());
		ActSkip.goForResult(from, BaseFragmentAct.class, extraData, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result of a request this activity started is passed by hand to the fragment in the
		// content container; super already delivers the fragment's own requests (index in the
		// upper 16 bits).
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.re_content);
		if (f != null && requestCode >> 16 == 0) {
			f.onActivityResult(requestCode, resultCode, data);
		}
	}

}
