/*
 * Shows the frequent-destination list, with a home entry and an office entry always first and any
 * saved extra destinations after them, all read through FileUtil. initViews wires the list
 * listeners, shows the loading view and calls initData(true), which builds a new adapter. A
 * DesListChangeEvent calls initData(false), which only swaps the list in the existing adapter. A
 * tap on an entry with status 0 opens SettingNaviDesAddActivity to set it up; any other entry is
 * passed as "des_poi" to RoutePlaningActivity. onResume reattaches the adapter so the list's
 * layout animation plays again.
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
import com.ralvero.carbracket.navi.adapter.DesListAdapter;
import com.ralvero.carbracket.navi.event.DesListChangeEvent;
import com.ralvero.carbracket.navi.model.CustomPoiItem;
import com.ralvero.carbracket.overall.InstrumentKeyUtil;
import com.ralvero.carbracket.setting.SettingNaviDesAddActivity;
import com.ralvero.carbracket.util.ActSkip;
import com.ralvero.carbracket.util.FileUtil;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ralvero.carbracket.widget.DataLoadingView;
import com.ralvero.carbracket.widget.XListEmptyView;

import java.util.ArrayList;
import java.util.List;

public class OftenDesListFragment extends BaseFragment {

    /**
     * Set to loading in initViews and to success in initData(true); both calls run in the same
     * pass, so no loading spinner stays visible.
     */
    private DataLoadingView mDataLodingLayout;
    private ListView mListView;
    private ImageView iv_pageup, iv_pagedown;
    private DesListAdapter mAdapter;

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
        // Returns no tag name for this fragment.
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
                // The position indexes the combined list from initData, so position 0 is home and
                // position 1 is office.
                CustomPoiItem customPoiItem = mAdapter.getItem(position);
                // Status 0 marks an entry that has not been set yet, so open the editor
                if (customPoiItem.getStatus() == 0) {
                    Intent intent = new Intent();
                    // Maps the fixed slots to the type values set in initData: position 0 (home)
                    // sends often_poi_type 1 and position 1 (office) sends 2. An unset entry at
                    // position 2 or beyond gets no type extra.
                    switch (position) {
                        case 0:
                            intent.putExtra("often_poi_type", 1);
                            break;
                        case 1:
                            intent.putExtra("often_poi_type", 2);
                            break;
                    }
                    ActSkip.goWithNoFlag(getActivity(), SettingNaviDesAddActivity.class, intent);
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("des_poi", mAdapter.getItem(position));
                    intent.putExtras(bundle);
                    ActSkip.goWithNoFlag(getActivity(), RoutePlaningActivity.class, intent);
                }
            }
        });

        mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the adapter's highlighted row in step with the list's selection, such as
                // after key navigation, and redraws the list to show it.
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
        mDataLodingLayout.showDataLoading();
        // Runs synchronously right after showDataLoading, so the list is filled and marked loaded
        // before initViews returns.
        initData(true);
    }

    /**
     * Left empty; the boolean overload below does the loading.
     */
    @Override
    public void initData() {


    }

    /**
     * Rebuilds the whole list on each call: home, then office, then the saved list. refresh true
     * creates and attaches a new adapter; false only replaces the data of the adapter made by an
     * earlier true call.
     */
    public void initData(boolean refresh) {
        List<CustomPoiItem> allItems = new ArrayList<CustomPoiItem>();
        CustomPoiItem customPoiItemHome = (CustomPoiItem) FileUtil.readFile(getActivity(), "often_poi_home");
        CustomPoiItem customPoiItemOffice = (CustomPoiItem) FileUtil.readFile(getActivity(), "often_poi_office");
        // The null checks below treat a null result as nothing saved under that key.
        List<CustomPoiItem> items = (List<CustomPoiItem>) FileUtil.readFile(getActivity(), "often_poi");

        if (customPoiItemHome == null) {
            // With no saved home entry, a default is built with fixed coordinates, status 0 and
            // type 1. It is written back so later loads read it from the file.
            customPoiItemHome = new CustomPoiItem("0", 30.557311, 104.096656, "家", "");
            customPoiItemHome.setStatus(0);
            customPoiItemHome.setType(1);
            FileUtil.saveFile(getActivity(), "often_poi_home", customPoiItemHome);
        }
        allItems.add(customPoiItemHome);
        if (customPoiItemOffice == null) {
            // Same default handling for the office slot, with type 2, so both fixed slots are
            // always present at indexes 0 and 1.
            customPoiItemOffice = new CustomPoiItem("0", 30.663732, 104.072294, "公司", "");
            customPoiItemOffice.setStatus(0);
            customPoiItemOffice.setType(2);
            FileUtil.saveFile(getActivity(), "often_poi_office", customPoiItemOffice);
        }
        allItems.add(customPoiItemOffice);
        // A null or empty saved list adds nothing, leaving just the two fixed entries.
        if (items != null && items.size() > 0) {
            allItems.addAll(items);
        }
        if(refresh) {
            mAdapter = new DesListAdapter(getActivity());
            // Sets the layout animation before setAdapter, so the first layout of the new rows is
            // animated.
            mListView.setLayoutAnimation(getListAnim());
            mListView.setAdapter(mAdapter);
            mAdapter.setList(allItems);
            mDataLodingLayout.showDataLoadSuccess();
            // If a controller device is connected and the fragment is in the foreground, a
            // DPAD_DOWN key is queued with a delay argument of 500.
            if (getBluetoothService() != null) {
                if (getBluetoothService().isDeviceConnected(BluetoothService.CarDevice.CONTROLLER)) {
                    if (isForground())
                        InstrumentKeyUtil.getInstance().sendDelayInstrumentKey(KeyEvent.KEYCODE_DPAD_DOWN, 500);
                }

            }
        }else
            mAdapter.setList(allItems);
    }

    @Override
    public boolean needBluetoothService() {
        return false;
    }

    @Override
    public void OnClick_my(View v) {

    }

    /**
     * Reloads the data in place, without a new adapter or animation, whenever a DesListChangeEvent
     * arrives.
     */
    public void onEventMainThread(DesListChangeEvent event) {
        initData(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerUtil.d("listanimation", "onresume");
        // mListView is null until initViews runs. Setting the adapter again makes the list lay out
        // its rows afresh, so the animation from getListAnim plays on each resume.
        if (mListView != null) {
            mListView.setLayoutAnimation(getListAnim());
            mListView.setAdapter(mAdapter);
        }
    }
}
