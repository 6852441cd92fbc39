/*
 * Dimmed, bottom-anchored dialog that shows one warning. Its title and text are picked by the
 * WarningType's typePos from two string arrays. The confirm button dismisses it. On dismiss, the
 * owning activity, if it is a BaseActivity, receives the dialog through onWarningDismiss and can
 * read getWarningType(). The two extra constructors only pass through to Dialog and skip all of
 * this setup, leaving the views and the type unset.
 */
package com.ralvero.carbracket.overall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseActivity;
import com.ralvero.carbracket.util.ComUtil;

import java.lang.ref.WeakReference;

public class WarningDialog extends Dialog {

    TextView tv_info, tv_title;
    /**
     * Loaded once from the first dialog's resources, then shared by every later instance.
     */
    static String[] titles;
    static String[] infos;
    Button btnConfirm;
    WarningType warningType;
    WeakReference<Activity> activityWeakReference;

    public enum WarningType {
        //语音盒子连接状态
        NO_CONTROLLER(0), NO_BOX(1), LOW_CONTROLLER_BATTARY(2), LOW_BOX_BATTARY(3),
        //手机连接状态
        NO_BLUETOOTH(4), LOW_PHONE_BATTERY(5), NO_GPS(6), NO_NET(7);
        /**
         * Indexes both arrays, so each array needs at least 8 entries. Example: NO_GPS (6) reads
         * titles[6] and infos[6].
         */
        int typePos;

        WarningType(int pos) {
            this.typePos = pos;
        }
    }

    public WarningDialog(Activity activity, WarningType type) {

        super(activity, R.style.DialogMainFullScreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = getWindow();
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_alert_confirm, null);

        v.setMinimumWidth(10000);
        window.setContentView(v);
        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.9f;// 设置背景区域亮度
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ComUtil.initViews(window.getDecorView(), this, null);

        if (titles == null) titles = getContext().getResources().getStringArray(R.array.warning_title_name);
        if (infos == null) infos = getContext().getResources().getStringArray(R.array.warning_info_name);
        warningType = type;
        tv_title.setText(titles[type.typePos]);
        tv_info.setText(infos[type.typePos]);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Held weakly so the dialog does not keep the activity alive; once the activity is
        // collected, the dismiss callback does nothing.
        activityWeakReference =new WeakReference<>(activity);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Activity activity=activityWeakReference.get();
                if(activity instanceof BaseActivity){
                    ((BaseActivity) activity).onWarningDismiss((WarningDialog) dialog);
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Queued after super.show(), so the DPAD_DOWN key with a delay of 200 is sent while this
        // dialog is on screen.
        InstrumentKeyUtil.getInstance().sendDelayInstrumentKey(KeyEvent.KEYCODE_DPAD_DOWN,200);
    }

    public WarningType getWarningType() {
        return warningType;
    }

    public WarningDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected WarningDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

}
