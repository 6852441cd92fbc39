/*
 * Full-screen dimmed dialog that lists phone settings still switched off and lets the user turn
 * each one on. updateStatus runs checkStatus, which fills mList with OPEN_STATUS rows in the same
 * order as the labels it returns. Those labels become the adapter's items, so list position i maps
 * to mList entry i for the bottom info text. A click runs the setting action and shows its info;
 * up and down keys move the adapter's selected index, clamped to the list. show() displays the
 * dialog only while the owning activity is still alive and not finishing.
 */
package com.ralvero.carbracket.overall;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.adapter.ItemListDialogAdapter;
import com.ralvero.carbracket.bluetooth.BlueToothUtils;
import com.ralvero.carbracket.util.ComUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeyStatusGuidingDialog extends Dialog {

    private ItemListDialogAdapter mStatusAdapter;
    private boolean isSelected;

    private TextView tv_title;
    private ListView list_view;

    private TextView tv_info;

    WeakReference<Activity> weakReference;
    /**
     * Each row pairs a label string resource with a guide text resource. onStatusClick matches
     * labels against column 0 of rows 0, 1 and 2 to pick the Bluetooth, GPS or mobile-data action,
     * and updateBottomInfo shows column 1.
     */
    int[][] OPEN_STATUS = new int[][]{
            new int[]{R.string.open_blue_tooth, R.string.setting_guide_bluetooth},
            new int[]{R.string.open_gps_loc, R.string.mainboard_navi},
            new int[]{R.string.open_phone_cell, R.string.setting_guide_phone_cell},
    };

    public KeyStatusGuidingDialog(final Activity context) {
        super(context, R.style.DialogMainFullScreen);
        weakReference = new WeakReference<>(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = getWindow();
        window.setContentView(R.layout.dialog_status_list);
        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.9f;// 设置背景区域亮度
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(true);
        mStatusAdapter = new ItemListDialogAdapter(getContext());

        // tv_title, list_view and tv_info get no assignment in this class, so this call must set
        // them before the lines below use them.
        ComUtil.initViews(window.getDecorView(), this, null);
        mList = new ArrayList<>();

        tv_title.setText(R.string.setting_guide);
        list_view.setAdapter(mStatusAdapter);

        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onStatusClick(position);
                updateBottomInfo(position);
            }
        });


        list_view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP moves the selection once per key press. Returning false
                // at the end still lets the ListView handle the key itself.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    int position = mStatusAdapter.getSelectedIndex();
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        int newPosition = position - 1;
                        // Clamps at 0: from index 0, UP gives -1, so the selection stays at 0.
                        if (newPosition >= 0) {
                            position = newPosition;
                        } else {
                            position = 0;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        int nextPosition = position + 1;
                        // Clamps at the last index: with 2 items and index 1 selected, next is 2,
                        // which is above 1, so the selection stays at 1.
                        if (nextPosition <= mStatusAdapter.getCount()-1) {
                            position = nextPosition;
                        } else {
                            position = mStatusAdapter.getCount() - 1;
                        }
                    }
                    updateSelection(position);
                }
                return false;
            }
        });
    }

    private void updateSelection(int position) {
        mStatusAdapter.setSelectedIndex(position);
        mStatusAdapter.notifyDataSetChanged();
        updateBottomInfo(position);
    }

    @Override
    public void show() {
        //判断界面是否销毁
        final Activity activity = weakReference.get();
        if (activity != null) {
            if (!activity.isFinishing()) {
                super.show();
            }
        }
    }

    public void updateStatus() {
        List<String> list = checkStatus();
        // With nothing switched off there is nothing to guide, so the dialog closes instead of
        // showing an empty list.
        if (list.size() == 0) dismiss();
        else {
            setItems(list);
            // Queues a DPAD_UP key with a delay of 500. If it reaches the list, the key listener
            // clamps it at index 0, so the first item becomes selected and its info appears.
            InstrumentKeyUtil.getInstance().sendDelayInstrumentKey(KeyEvent.KEYCODE_DPAD_UP, 500);

        }
    }

    /**
     * 显示所选项对应的说明
     *
     * @param pos 选中项位置
     */
    private void updateBottomInfo(int pos) {
        // pos must be below mList.size(). mList lines up with the adapter only when the items came
        // from checkStatus, for example through updateStatus.
        tv_info.setText(mList.get(pos)[1]);
    }

    public void setItems(String[] items) {
        mStatusAdapter.setList(Arrays.asList(items));
    }

    public void setItems(List<String> items) {
        mStatusAdapter.setList(items);
    }

    List<int[]> mList;

    /**
     * Clears and refills mList, so each call replaces the previous mapping. Only GPS and mobile
     * data are tested: with GPS off and data on, it returns one label and mList holds
     * OPEN_STATUS[1].
     */
    public List<String> checkStatus() {
        mList.clear();

        List<String> labels = new ArrayList<>();
        if (!ComUtil.isGPSOPen(getContext())) {
            labels.add(getContext().getResources().getString(OPEN_STATUS[1][0]));
            mList.add(OPEN_STATUS[1]);
        }
        if (!ComUtil.isMoblieDataConnected(getContext())) {
            labels.add(getContext().getResources().getString(OPEN_STATUS[2][0]));
            mList.add(OPEN_STATUS[2]);
        }
        return labels;
    }

    public void onStatusClick(int pos) {
        final Activity activity = weakReference.get();
        if (activity == null) return;
        // The action is chosen by comparing the shown label with the resource strings, so a label
        // that matches none of the three rows does nothing.
        String label = mStatusAdapter.getItem(pos);
        if (getContext().getResources().getString(OPEN_STATUS[0][0]).equals(label)) {
            BlueToothUtils.openBluetooth(activity);
        } else if (getContext().getResources().getString(OPEN_STATUS[1][0]).equals(label)) {
            ComUtil.openGPS(activity);
        } else if (getContext().getResources().getString(OPEN_STATUS[2][0]).equals(label)) {
            ComUtil.setMobileDataStatus(activity,true);
        }
    }

}
