/*
 * Declares the search-destination list fragment over the shared POI list layout, with empty
 * initViews and initData. Its contact-manager listener reacts when the call log finishes loading:
 * it redraws the adapter, marks loading done and posts a ContactLoadedEvent on the default
 * EventBus. If a controller device is connected, it also queues a DPAD_DOWN key. onResume
 * reattaches the adapter, when the list view exists, to replay the layout animation.
 */
package com.ralvero.carbracket.navi.fragment;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseFragment;
import com.ralvero.carbracket.bluetooth.BluetoothService;
import com.ralvero.carbracket.event.BluetoothControlEvent;
import com.ralvero.carbracket.event.VoiceControlEvent;
import com.ralvero.carbracket.navi.adapter.SearchDesListAdapter;
import com.ralvero.carbracket.overall.InstrumentKeyUtil;
import com.ralvero.carbracket.phone.event.ContactLoadedEvent;
import com.ralvero.carbracket.phone.impl.ContactManager;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ralvero.carbracket.widget.DataLoadingView;

import de.greenrobot.event.EventBus;

public class SearchDesListFragment extends BaseFragment {

    private DataLoadingView mDataLodingLayout;
    private ListView mListView;
    private ImageView iv_pageup, iv_pagedown;
    private SearchDesListAdapter mAdapter;

    @Override
    public void onVoiceClick() {

    }

    @Override
    public void onBluetoothEvent(BluetoothControlEvent event) {

    }

    @Override
    public void onVoiceControlEvent(VoiceControlEvent event) {

    }


    @Override
    public String getTagName() {
        return null;
    }

    @Override
    public int layoutResId() {
        return R.layout.fragment_navi_poi_list;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {

    }

    @Override
    public boolean needBluetoothService() {
        return false;
    }

    @Override
    public void OnClick_my(View v) {

    }

    /**
     * The callbacks use mAdapter and mDataLodingLayout, so both must be non-null by the time
     * onCallLogInitOver fires.
     */
    ContactManager.OnContactManagerListener contactManagerListener = new ContactManager.OnContactManagerListener() {
        @Override
        public void onMyContactInitOver() {

        }

        @Override
        public void onCallLogInitOver() {
            mAdapter.notifyDataSetChanged();
            mDataLodingLayout.showDataLoadSuccess();
            // Tells every subscriber on the default bus that loading has finished.
            EventBus.getDefault().post(new ContactLoadedEvent());
            if (getBluetoothService() != null) {
                // Unlike the other list fragments, this path does not check isForground before
                // queuing the DPAD_DOWN key with delay argument 500.
                if (getBluetoothService().isDeviceConnected(BluetoothService.CarDevice.CONTROLLER)) {
                    InstrumentKeyUtil.getInstance().sendDelayInstrumentKey(KeyEvent.KEYCODE_DPAD_DOWN, 500);
                }

            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        LoggerUtil.d("listanimation", "onresume");
        // Reattaches the adapter only when mListView exists, so the layout animation from
        // getListAnim plays again.
        if (mListView != null) {
            mListView.setLayoutAnimation(getListAnim());
            mListView.setAdapter(mAdapter);
        }
    }
}
