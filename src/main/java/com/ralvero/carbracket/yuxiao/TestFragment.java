/*
 * A fragment that inflates R.layout.test and, during view setup, toasts the argument stored under
 * the key "123". Its data, click, voice and Bluetooth hooks do nothing, and needBluetoothService
 * returns true.
 */
package com.ralvero.carbracket.yuxiao;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseFragment;
import com.ralvero.carbracket.event.BluetoothControlEvent;
import com.ralvero.carbracket.event.VoiceControlEvent;

public class TestFragment extends BaseFragment {

  @Override
  public String getTagName() {
    return TestFragment.class.getSimpleName();
  }

  @Override
  public int layoutResId() {
    return R.layout.test;
  }
  Button button1;
  Button button2;

  @Override
  public void initViews() {

    // The string concatenation turns a missing key into the text "null". A fragment created
    // without an arguments Bundle throws here, because getArguments() returns null.
    Toast.makeText(getActivity(), "" + getArguments().get("123"), -1).show();

  }

  @Override
  public void initData() {
  }

  @Override
  public void onBluetoothEvent(BluetoothControlEvent event) {

  }

  @Override
  public void OnClick_my(View v) {
  }

  @Override
  public void onVoiceClick() {

  }

  @Override
  public void onVoiceControlEvent(VoiceControlEvent event) {

  }

  @Override
  public boolean needBluetoothService() {
    return true;
  }
}
