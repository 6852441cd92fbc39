/*
 * Shows the call log list and dials the entry the user picks. initViews wires the list listeners
 * and shows the loading view. initData registers with the ContactManager singleton, starts loading
 * and binds an adapter over the list returned by getCallLogs. It switches to the loaded state at
 * once if that list already has items, or later in onCallLogInitOver. Both paths post a
 * ContactLoadedEvent and may send one delayed DPAD down key, guarded by the selected flag;
 * onDestroyView removes the listener that initData added.
 */
package com.ralvero.carbracket.phone.fragment;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseFragment;
import com.ralvero.carbracket.bluetooth.BluetoothService;
import com.ralvero.carbracket.event.BluetoothControlEvent;
import com.ralvero.carbracket.event.VoiceControlEvent;
import com.ralvero.carbracket.overall.InstrumentKeyUtil;
import com.ralvero.carbracket.phone.adapter.CallLogsListAdapter;
import com.ralvero.carbracket.phone.event.ContactLoadedEvent;
import com.ralvero.carbracket.phone.event.TabSelectedEvent;
import com.ralvero.carbracket.phone.impl.ContactManager;
import com.ralvero.carbracket.phone.model.ModelCallLog;
import com.ralvero.carbracket.util.ComUtil;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ralvero.carbracket.widget.DataLoadingView;
import com.ralvero.carbracket.widget.XListEmptyView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CallLogsFragment extends BaseFragment {
    private CallLogsListAdapter mAdapter;
    private ListView mListView;
    private ImageView iv_pageup;
    private ImageView iv_pagedown;
    private DataLoadingView mDataLodingLayout;
    private Handler myHandler = new Handler();

    @Override
    public void onVoiceClick() {
        LoggerUtil.d("zeng","onVoiceClick");
    }

    @Override
    public void onBluetoothEvent(BluetoothControlEvent event) {
        LoggerUtil.d("zeng","onBluetoothEvent");
    }
    @Override
    public void onVoiceControlEvent(VoiceControlEvent event) {
        LoggerUtil.d("zeng","onVoiceControlEvent");
    }
    @Override
    public String getTagName() {
        return  null;
    }
    @Override
    public int layoutResId() {
        return R.layout.fragment_call_logs;
    }

    @Override
    public void initViews() {
        mListView = (ListView) parentView.findViewById(R.id.listView);
        iv_pageup = (ImageView) parentView.findViewById(R.id.iv_pageup);
        iv_pagedown = (ImageView) parentView.findViewById(R.id.iv_pagedown);
        mDataLodingLayout = (DataLoadingView) parentView.findViewById(R.id.data_loading_view);
        XListEmptyView xListEmptyView = (XListEmptyView) parentView.findViewById(R.id.xlist_empty_view);
        xListEmptyView.setEmptyInfo(R.drawable.default_dial);
        // The empty view replaces the list whenever the adapter reports zero rows.
        mListView.setEmptyView(xListEmptyView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header view is added to this list, so the click position indexes the adapter
                // directly.
                ModelCallLog modelCallLog = (ModelCallLog) ((CallLogsListAdapter) parent.getAdapter()).getItem(position);
                ComUtil.callPhone(getActivity(),modelCallLog.getName(),modelCallLog.getPhoneNum());
            }
        });
        mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A DPAD or keyboard selection is stored in the adapter and a redraw is requested,
                // so the highlighted row follows the focus.
                mAdapter.setSelectedIndex(position);
                mAdapter.notifyDataSetChanged();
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

            }
        });
        // Stays in the loading state until initData or onCallLogInitOver calls
        // showDataLoadSuccess.
        mDataLodingLayout.showDataLoading();
    }

    @Override
    public void initData() {
        // The listener is added before startLoad, so it is in place however soon loading finishes.
        ContactManager.getInstance(getActivity()).addOnContactManagerListener(contactManagerListener);
        ContactManager.getInstance(getActivity()).startLoad(getActivity());
        // The list may be null or empty while loading is still running; the check below covers
        // both cases.
        List<ModelCallLog> items = ContactManager.getInstance(getActivity()).getCallLogs();
        mAdapter = new CallLogsListAdapter(items,getActivity());
        mListView.setLayoutAnimation(getListAnim());
        mListView.setAdapter(mAdapter);
        // When data is already present there is no wait for the callback, and this branch does the
        // same work as onCallLogInitOver.
        if(items != null && items.size() > 0) {
            mAdapter.notifyDataSetChanged();
            mDataLodingLayout.showDataLoadSuccess();
            EventBus.getDefault().post(new ContactLoadedEvent());
            // The controller device must be connected and the fragment in the foreground. Because
            // selected is set here and never cleared, the delayed DPAD down key (500 ms) is
            // requested at most once per fragment instance across both paths.
            if(getBluetoothService() != null && getBluetoothService().isDeviceConnected(BluetoothService.CarDevice.CONTROLLER)  && isForground()&& !selected) {
                selected = true;
                InstrumentKeyUtil.getInstance().sendDelayInstrumentKey(KeyEvent.KEYCODE_DPAD_DOWN,500);
            }
        }
    }

    /**
     * Shared by initData and onCallLogInitOver, so only the first of them to pass the checks sends
     * the key.
     */
    boolean selected = false;

    /**
     * Created with the fragment, so the same instance is added in initData and removed in
     * onDestroyView.
     */
    ContactManager.OnContactManagerListener contactManagerListener = new ContactManager.OnContactManagerListener() {
        @Override
        public void onMyContactInitOver() {
        }

        @Override
        public void onCallLogInitOver() {
            // Runs when the manager reports that call logs are loaded, and mirrors the non-empty
            // branch of initData.
            mAdapter.notifyDataSetChanged();
            mDataLodingLayout.showDataLoadSuccess();
            EventBus.getDefault().post(new ContactLoadedEvent());
            if(getBluetoothService() != null && getBluetoothService().isDeviceConnected(BluetoothService.CarDevice.CONTROLLER) && isForground() && !selected) {
                selected = true;
                InstrumentKeyUtil.getInstance().sendDelayInstrumentKey(KeyEvent.KEYCODE_DPAD_DOWN,500);
            }
        }
    };


    @Override
    public boolean needBluetoothService() {
        // Returns false, while the auto-focus checks still call getBluetoothService and allow for
        // it being null.
        return false;
    }

    @Override
    public void OnClick_my(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerUtil.d("listanimation","onresume");
        // Setting the adapter again makes the list lay out anew, so the layout animation replays
        // on each resume. The null check covers a resume before initViews has run.
        if(mListView!=null) {
            mListView.setLayoutAnimation(getListAnim());
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with initData, which runs again when the view is created again.
        ContactManager.getInstance(getActivity()).removeOnContactManagerListener(contactManagerListener);
    }

    /**
     * Index 0 is this tab; selecting position 0 jumps to the first call log, because this list has
     * no header.
     */
    public void onEventMainThread(TabSelectedEvent tabSelectedEvent){
        if(tabSelectedEvent.getIndex() == 0){
            if(mListView!=null){
                mListView.setSelection(0);
            }
        }
    }
}
