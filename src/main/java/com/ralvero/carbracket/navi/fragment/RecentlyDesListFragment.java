/*
 * Shows the list of recent destinations stored under the "recently_poi" file key and opens route
 * planning for the tapped one. initViews only wires listeners and shows the loading view; initData
 * reads the file, creates and attaches the adapter and marks loading done, so it must run after
 * initViews. A DesListChangeEvent rereads the file into the existing adapter, so it relies on
 * initData having run first. onResume reattaches the adapter to replay the list's layout
 * animation.
 */
package com.ralvero.carbracket.navi.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.ralvero.carbracket.navi.activity.RoutePlaningActivity;
import com.ralvero.carbracket.navi.adapter.RecentlyDesListAdapter;
import com.ralvero.carbracket.navi.event.DesListChangeEvent;
import com.ralvero.carbracket.navi.model.CustomPoiItem;
import com.ralvero.carbracket.overall.InstrumentKeyUtil;
import com.ralvero.carbracket.util.ActSkip;
import com.ralvero.carbracket.util.FileUtil;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ralvero.carbracket.widget.DataLoadingView;
import com.ralvero.carbracket.widget.XListEmptyView;

import java.util.ArrayList;
import java.util.List;

public class RecentlyDesListFragment extends BaseFragment {

    private DataLoadingView mDataLodingLayout;
    private ListView mListView;
    private ImageView iv_pageup, iv_pagedown;
    private RecentlyDesListAdapter mAdapter;

    @Override
    public void onVoiceClick() {

    }

    @Override
    public void onBluetoothEvent(BluetoothControlEvent event) {

    }

    @Override
    public void onVoiceControlEvent(VoiceControlEvent event) {

    }

    /**
     * Replaces the adapter's data with a fresh read of "recently_poi" on each DesListChangeEvent,
     * without rebuilding the adapter.
     */
    public void onEventMainThread(DesListChangeEvent event) {
        // The cast expects the stored object to be an ArrayList of CustomPoiItem; the result is
        // passed to the adapter unchecked, null included.
        List<CustomPoiItem> items = (ArrayList<CustomPoiItem>) FileUtil.readFile(getActivity(), "recently_poi");
        mAdapter.setList(items);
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
        mListView = (ListView) parentView.findViewById(R.id.listView);

        iv_pageup = (ImageView) parentView.findViewById(R.id.iv_pageup);
        iv_pagedown = (ImageView) parentView.findViewById(R.id.iv_pagedown);
        mDataLodingLayout = (DataLoadingView) parentView.findViewById(R.id.data_loading_view);
        XListEmptyView xListEmptyView = (XListEmptyView) parentView.findViewById(R.id.xlist_empty_view);
        xListEmptyView.setEmptyInfo(R.drawable.default_nav);
        mListView.setEmptyView(xListEmptyView);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Every row opens route planning. Unlike the frequent list, there is no status
                // check, and the tapped item goes as the serializable "des_poi" extra.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("des_poi", mAdapter.getItem(position));
                intent.putExtras(bundle);
                ActSkip.goWithNoFlag(getActivity(), RoutePlaningActivity.class, intent);
            }
        });
        mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Mirrors the list selection, for example from key navigation, into the adapter's
                // highlighted row and redraws.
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
        // Only the loading state is set here; initData later switches it to success.
        mDataLodingLayout.showDataLoading();
    }

    @Override
    public void initData() {
        // A missing file gives whatever readFile returns, and that value is handed to setList
        // as-is.
        List<CustomPoiItem> items = (ArrayList<CustomPoiItem>) FileUtil.readFile(getActivity(), "recently_poi");
        mAdapter = new RecentlyDesListAdapter(getActivity());
        mListView.setLayoutAnimation(getListAnim());
        mListView.setAdapter(mAdapter);
        // Marks loading done before the list is filled; both happen in the same call, so there is
        // no visible gap between them.
        mDataLodingLayout.showDataLoadSuccess();
        mAdapter.setList(items);
        // With a connected controller and the fragment in the foreground, a DPAD_DOWN key is
        // queued with a delay argument of 500.
        if (getBluetoothService() != null) {
            if (getBluetoothService().isDeviceConnected(BluetoothService.CarDevice.CONTROLLER)) {
                if (isForground())
                    InstrumentKeyUtil.getInstance().sendDelayInstrumentKey(KeyEvent.KEYCODE_DPAD_DOWN, 500);
            }

        }
    }

    @Override
    public boolean needBluetoothService() {
        return false;
    }

    @Override
    public void OnClick_my(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerUtil.d("listanimation", "onresume");
        // mListView is null before initViews. Setting the adapter again re-lays out the rows so
        // the animation from getListAnim plays on each resume.
        if (mListView != null) {
            mListView.setLayoutAnimation(getListAnim());
            mListView.setAdapter(mAdapter);
        }
    }
}
