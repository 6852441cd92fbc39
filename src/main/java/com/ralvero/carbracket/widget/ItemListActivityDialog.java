/*
 * Shows a full-screen, animated list of strings in a BaseActivity host and reports one chosen
 * index, then closes. A choice arrives in one of three ways. A tap reports the index at once. A
 * voice ItemChoiceEvent makes the chosen row blink for two seconds through TimeCount before it is
 * reported. OK and cancel commands from a Bluetooth controller are turned into injected center and
 * back key presses. show registers the dialog on EventBus, marks it as in the foreground, tells
 * the host it is open and, 500 ms later, posts a first-focus event. dismiss undoes each of these
 * steps.
 */
package com.ralvero.carbracket.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseActivity;
import com.ralvero.carbracket.adapter.ItemListActivityDialogAdapter;
import com.ralvero.carbracket.event.BluetoothControlEvent;
import com.ralvero.carbracket.overall.CommandAttributes;
import com.ralvero.carbracket.overall.InstrumentKeyUtil;
import com.ralvero.carbracket.phone.event.ItemListDialogFirstFocusEvent;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ralvero.carbracket.yuyin.event.ItemChoiceEvent;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

public class ItemListActivityDialog extends Dialog {
    /**
     * The blink ticks every 250 ms for 2000 ms, so the row toggles about eight times before the
     * choice is reported.
     */
    private static final int TIME_INTERVAL = 250;
    private static final int TIME_TOTAL = 2000;

    private ItemListActivityDialogAdapter mAlertListDialogAdapter;
    private OnDialogItemSelectListener mOnDialogItemSelectListener;
    private ListView mListView;
    private TextView mTvTitle;
    private Handler myHandler = new Handler();
    private BaseActivity mActivity;
    /**
     * This is true only between show and dismiss, and it gates the Bluetooth controller commands.
     */
    private boolean FLAG_FORGROUND;
    /**
     * Holds the blink that is running, or the last one; it stays null until the first voice
     * choice.
     */
    private TimeCount timeCount;

    public ItemListActivityDialog(Context context) {
        super(context, R.style.DialogMainFullScreenWithAnim);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The context must be a BaseActivity, or this cast throws a ClassCastException.
        mActivity = (BaseActivity) context;
        Window window = getWindow();
        window.setContentView(R.layout.activity_dialog_alert_list);

        // 设置背景窗口全屏
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Sizes the dialog window to the display, so it covers the screen.
        lp.height = display.getHeight();
        lp.width = display.getWidth();
        window.setAttributes(lp);

        window.findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing through the back view reports no choice.
                dismiss();
            }
        });

        mTvTitle = (TextView) window.findViewById(R.id.tv_title);
        mListView = (ListView) window.findViewById(R.id.list_view);

        mAlertListDialogAdapter = new ItemListActivityDialogAdapter(context);
        mListView.setAdapter(mAlertListDialogAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, a tap does nothing and the dialog stays open.
                if (mOnDialogItemSelectListener != null) {
                    mOnDialogItemSelectListener.onItemSelect(position);
                    dismiss();
                }
            }
        });
        mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Recording the focused position in the adapter and rebinding the rows lets each
                // row draw itself from the new selected index.
                mAlertListDialogAdapter.setSelectedIndex(position);
                mAlertListDialogAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void onEventMainThread(ItemChoiceEvent event) {
        // The choice is ignored unless the index is below the item count and a listener is set.
        // With 3 items, index 3 is dropped and index 1 starts a blink.
        if (mAlertListDialogAdapter.getList().size() > event.getIndex() && mOnDialogItemSelectListener != null) {
            if (mListView.getSelectedView() != null) {
                // Clears the row that holds focus, so that only the blinking row shows as
                // selected.
                mListView.getSelectedView().setSelected(false);
            }
            mAlertListDialogAdapter.setSelectedIndex(event.getIndex());
            // A newer choice replaces a blink still running, so only one choice is reported.
            if (timeCount != null) timeCount.cancel();
            timeCount = new TimeCount(TIME_TOTAL, TIME_INTERVAL);
            timeCount.start();
        }
    }

    // 选中条目闪烁后回调选择结果
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Reports the adapter's selected index at the end of the blink; a focus move during
            // the blink updates that index through onItemSelected.
            mOnDialogItemSelectListener.onItemSelect(mAlertListDialogAdapter.getSelectedIndex());
            dismiss();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // getChildAt takes a visible-child index; a chosen row that is not on screen does not
            // blink.
            View row = mListView.getChildAt(mAlertListDialogAdapter.getSelectedIndex() - mListView.getFirstVisiblePosition());
            if (row == null) return;
            // With 1500 ms left, 1500 / 250 = 6 is even, so the row is set selected; with 1300 ms
            // left, 5 is odd, so it is cleared.
            if ((millisUntilFinished / TIME_INTERVAL) % 2 == 0) {
                row.setSelected(true);
            } else {
                row.setSelected(false);
            }
        }
    }

    @Override
    public void dismiss() {
        Log.d("bnf", "ItemListActivityDialog dismiss");
        // Cleared first, so that controller commands arriving during teardown are ignored.
        FLAG_FORGROUND = false;
        // A blink still running would report its choice after the dialog is gone.
        if (timeCount != null) timeCount.cancel();
        // Tells the host activity that no dialog of this kind is open.
        mActivity.setIsActivityDialogShow(false);
        View firstChild = mListView.getChildAt(0);
        // An empty list has no first child, so nothing is focused.
        if (firstChild != null) {
            firstChild.requestFocus();
        }
        // This undoes the registration made in show.
        EventBus.getDefault().unregister(this);
        super.dismiss();
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    /**
     * Returns whatever text the title view currently holds, which is empty until setTitle is
     * called.
     */
    public String getTitle() {
        return mTvTitle.getText().toString();
    }

    @Override
    public void show() {
        super.show();
        Log.d("bnf", "ItemListActivityDialog show");
        // Registering after super.show means that bus events reach the dialog only once it is on
        // screen.
        EventBus.getDefault().register(this);
        FLAG_FORGROUND = true;
        mActivity.setIsActivityDialogShow(true);
        // After 500 ms the first-focus event is posted to every subscriber registered for it on
        // the default bus, including this dialog.
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new ItemListDialogFirstFocusEvent());
            }
        }, 500);
    }

    public void onEventBackgroundThread(ItemListDialogFirstFocusEvent event) {
        // The up key is injected only when focus is not already on the first visible row.
        // Instrumentation key injection cannot run on the main thread, which is why this handler
        // runs on a background thread.
        if (mListView.getFocusedChild() != mListView.getChildAt(0)) {
            // 模拟向上键按下
            new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_UP);
        }
    }

    public void setItems(String[] items) {
        // 为ListView设置动画效果
        mListView.setLayoutAnimation(getListAnim());
        mAlertListDialogAdapter.setList(Arrays.asList(items));
    }

    public void setItems(List<String> items) {
        mListView.setLayoutAnimation(getListAnim());
        mAlertListDialogAdapter.setList(items);
    }

    public void setOnDialogItemSelectListener(OnDialogItemSelectListener onDialogItemSelectListener) {
        mOnDialogItemSelectListener = onDialogItemSelectListener;
    }

    public interface OnDialogItemSelectListener {
        void onItemSelect(int position);
    }

    /**
     * 获取ListView条目展示的动画效果
     *
     * @return
     */
    protected LayoutAnimationController getListAnim() {
        // The animation resource must have a set at its root, or this cast throws a
        // ClassCastException.
        AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(
                getContext(), R.anim.list_item_top_right_in);
        // A delay of 0.5 starts each row half of the animation's duration after the row before it.
        return new LayoutAnimationController(
                set, 0.5f);
    }

    public void onEventMainThread(BluetoothControlEvent bluetoothControlEvent) {
        LoggerUtil.d("bnf", "ItemListDialog" + "收到了消息：" + bluetoothControlEvent.getBluetoothControlCommand().name());
        // Commands are handled only while the dialog is shown; VOICE_CLICK is only logged.
        if (FLAG_FORGROUND) {
            if (bluetoothControlEvent.getBluetoothControlCommand() == BluetoothControlEvent.BluetoothControlCommand.VOICE_CLICK) {
                LoggerUtil.d("zeng", "ItemListDialog onVoiceClick");
            } else {
                onBluetoothEvent(bluetoothControlEvent);
            }
        }
    }

    /**
     * Only OK and CANCEL have an effect, and any other command is ignored.
     */
    public void onBluetoothEvent(BluetoothControlEvent bluetoothControlEvent) {
        if (bluetoothControlEvent.getBluetoothControlCommand() == BluetoothControlEvent.BluetoothControlCommand.OK_CLICK) {
            onControllerOkClick();
        } else if (bluetoothControlEvent.getBluetoothControlCommand() == BluetoothControlEvent.BluetoothControlCommand.CANCEL_CLICK) {
            onControllerCancelClick();
        }
    }

    // 蓝牙控制器确认按键点击事件
    public void onControllerOkClick() {
        // 发送确认消息
        InstrumentKeyUtil.getInstance().sendCommand(CommandAttributes.CONTROLLER_DPAD_CENTER);
    }

    // 蓝牙控制器退出按键点击事件
    public void onControllerCancelClick() {
        // 发送返回消息
        InstrumentKeyUtil.getInstance().sendInstrumentKey(KeyEvent.KEYCODE_BACK);
    }

    @Override
    public void onBackPressed() {
        // 如果语音对话框展示，则关闭语音对话框
        if (mActivity.getYuYinDialog() != null && mActivity.getYuYinDialog().isShowing()) {
            // While the host's voice dialog is showing, back closes only that dialog, and this one
            // stays open.
            mActivity.getYuYinDialog().dismiss();
        } else {
            super.onBackPressed();
        }
    }

}
