/*
 * Shows the phone status area: a battery level gauge, a network-type icon and an HH:mm clock.
 * onCreateView finds the three views, registers with the EventBus and fills each view at once.
 * After that, events delivered on the main thread refresh them: battery and connection changes
 * come as PhoneStateEvent and clock ticks come as AlarmEvent. onDestroyView unregisters the
 * fragment, so each inflated view is tied to exactly one registration.
 */
package com.ralvero.carbracket.mainskewboard;

import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.event.PhoneStateEvent;
import com.ralvero.carbracket.overall.AlarmEvent;
import com.ralvero.carbracket.overall.PhoneStatusService;
import com.ralvero.carbracket.util.DateUtil;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ralvero.carbracket.util.NetUtils;

import de.greenrobot.event.EventBus;

public class StatusFragment extends Fragment {
    private ImageView iv_battery;
    private ImageView tv_cell_type;
    private TextView tv_clock;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status, null);
        iv_battery = (ImageView) view.findViewById(R.id.iv_battery);
        tv_cell_type = (ImageView) view.findViewById(R.id.tv_cell_type);
        tv_clock = (TextView) view.findViewById(R.id.tv_clock);
        // This registration is paired with the unregister in onDestroyView, so when the view is
        // recreated the fragment registers again.
        EventBus.getDefault().register(this);
        // Events only report changes, so the current values are read here to avoid blank views
        // until the first event arrives.
        updateBatteryState(PhoneStatusService.batteryRatio);
        updateClockAndDate();
        updateCellType();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(PhoneStateEvent event) {
        // Other PhoneStateEvent actions are ignored.
        switch (event.phoneStateAction) {
            case PHONE_BATTERY_CHANGE:
                updateBatteryState(event.value);
                break;
            case PHONE_CONNECTION_CHANGE:
                updateCellType();
                break;
        }
    }

    public void onEventMainThread(AlarmEvent event) {
        updateClockAndDate();
    }

    public void updateCellType() {
        // The view fields stay null until onCreateView runs, so a call made before then does
        // nothing.
        if (tv_cell_type != null) {
            tv_cell_type.setImageResource(NetUtils.getCellType(getActivity()));
        }
    }

    public void updateClockAndDate() {
        try {
            if (tv_clock != null) {
                // Only hours and minutes are shown, so an AlarmEvent per minute is enough to keep
                // the clock current.
                tv_clock.setText(DateUtil.getStringDate("HH:mm", System.currentTimeMillis()));
            }
        } catch (Exception e) {
            LoggerUtil.ex(e);
        }
    }

    public void updateBatteryState(float ratio) {
        try {
            // A ClipDrawable level runs from 0 to 10000, so a ratio in 0..1 maps onto it directly:
            // 0.45 gives level 4500, which shows 45% of the image. Any other drawable is left as
            // it is, and exceptions are only logged.
            if (iv_battery.getDrawable() instanceof ClipDrawable) {
                iv_battery.getDrawable().setLevel((int) (10000 * ratio));
            }
        } catch (Exception e) {
            LoggerUtil.ex(e);
        }
    }
}
