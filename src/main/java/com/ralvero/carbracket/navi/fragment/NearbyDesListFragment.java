/*
 * Shows a fixed grid of nine nearby-place categories; tapping one opens AddressChoiceActivity with
 * that category's PoiItem under "nearby_poi". The list is built locally in initData, so the
 * loading view started in initViews switches to success as soon as the adapter is filled.
 * Selection changes are passed to the adapter, and when the Bluetooth controller is connected and
 * the screen is in the foreground, a D-pad down key is sent half a second later. On resume the
 * layout animation and adapter are set again. Becoming visible or receiving a tab-0 BannerEvent
 * shows the banner.
 */
package com.ralvero.carbracket.navi.fragment;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.amap.api.services.core.PoiItem;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseFragment;
import com.ralvero.carbracket.bluetooth.BluetoothService;
import com.ralvero.carbracket.event.BluetoothControlEvent;
import com.ralvero.carbracket.event.VoiceControlEvent;
import com.ralvero.carbracket.navi.activity.AddressChoiceActivity;
import com.ralvero.carbracket.navi.adapter.NearbyDesListAdapter;
import com.ralvero.carbracket.navi.event.BannerEvent;
import com.ralvero.carbracket.overall.BannerManager;
import com.ralvero.carbracket.overall.InstrumentKeyUtil;
import com.ralvero.carbracket.util.ActSkip;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ralvero.carbracket.widget.DataLoadingView;
import com.ralvero.carbracket.widget.XListEmptyView;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近目的地分类列表Fragment
 */
public class NearbyDesListFragment extends BaseFragment {

    /**
     * Grid of category cells, despite the field name; its empty view is the XListEmptyView set up
     * in initViews.
     */
    private GridView mListView;
    private NearbyDesListAdapter mAdapter;
    private ImageView iv_pageup;
    private ImageView iv_pagedown;
    private DataLoadingView mDataLodingLayout;

    @Override
    public void onVoiceClick() {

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
        return R.layout.fragment_nearby_list;
    }

    @Override
    public void initViews() {
        mListView = (GridView) parentView.findViewById(R.id.listView);
        iv_pageup = (ImageView) parentView.findViewById(R.id.iv_pageup);
        iv_pagedown = (ImageView) parentView.findViewById(R.id.iv_pagedown);
        mDataLodingLayout = (DataLoadingView) parentView.findViewById(R.id.data_loading_view);
        XListEmptyView xListEmptyView = (XListEmptyView) parentView.findViewById(R.id.xlist_empty_view);
        xListEmptyView.setEmptyInfo(R.drawable.default_nav);
        mListView.setEmptyView(xListEmptyView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Passes the PoiItem the adapter returns for the tapped position.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("nearby_poi", mAdapter.getItem(position));
                ActSkip.goWithNoFlag(getActivity(), AddressChoiceActivity.class, intent);
            }
        });
        mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // The selected position is stored in the adapter and the grid is redrawn so the
            // selected cell can be marked.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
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
    }

    @Override
    public void initData() {
        // Each category is a PoiItem with id "0" and no coordinates. The title is the grid label
        // and the type description is a separate value, which differs from the title for the
        // shopping and toilet entries.
        List<PoiItem> list = new ArrayList<PoiItem>();

        PoiItem categoryItem = new PoiItem("0", null, "加油站", "");
        categoryItem.setTypeDes("加油站");
        list.add(categoryItem);

        categoryItem = new PoiItem("0", null, "停车场", "");
        categoryItem.setTypeDes("停车场");
        list.add(categoryItem);

        categoryItem = new PoiItem("0", null, "商场", "");
        categoryItem.setTypeDes("购物服务");
        list.add(categoryItem);

        categoryItem = new PoiItem("0", null, "酒店", "");
        categoryItem.setTypeDes("酒店");
        list.add(categoryItem);

        categoryItem = new PoiItem("0", null, "美食", "");
        categoryItem.setTypeDes("美食");
        list.add(categoryItem);

        categoryItem = new PoiItem("0", null, "医院", "");
        categoryItem.setTypeDes("医院");
        list.add(categoryItem);

        categoryItem = new PoiItem("0", null, "银行", "");
        categoryItem.setTypeDes("银行");
        list.add(categoryItem);

        categoryItem = new PoiItem("0", null, "电影院", "");
        categoryItem.setTypeDes("电影院");
        list.add(categoryItem);

        categoryItem = new PoiItem("0", null, "公厕", "");
        categoryItem.setTypeDes("公共设施");
        list.add(categoryItem);

        mAdapter = new NearbyDesListAdapter(getActivity());
        mListView.setLayoutAnimation(getListAnim());
        mListView.setAdapter(mAdapter);
        mAdapter.setList(list);
        mDataLodingLayout.showDataLoadSuccess();

        // getBluetoothService() is null-checked because needBluetoothService() returns false. The
        // key goes through InstrumentKeyUtil with a 500 ms delay, and only while a controller
        // device is connected and the fragment is in the foreground.
        if (getBluetoothService() != null
                && getBluetoothService().isDeviceConnected(BluetoothService.CarDevice.CONTROLLER) && isForground()) {
            InstrumentKeyUtil.getInstance().sendDelayInstrumentKey(KeyEvent.KEYCODE_DPAD_DOWN, 500);
        }
    }

    @Override
    public void onBluetoothEvent(BluetoothControlEvent event) {

    }

    @Override
    public boolean needBluetoothService() {
        return false;
    }

    @Override
    public void OnClick_my(View view) {
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerUtil.d("listanimation", "onresume");
        // Setting the layout animation and adapter again replays the entrance animation on each
        // resume; the check skips this when initViews has not yet bound the grid.
        if (mListView != null) {
            mListView.setLayoutAnimation(getListAnim());
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Unlike MapFragment, this page shows the banner whenever it becomes visible, with no
        // panel check.
        if (isVisibleToUser) {
            BannerManager.getInstance().showBanner();
        }
    }

    public void onEventMainThread(BannerEvent event) {
        if (event.getTab() == 0 && event.isShow()) {
            BannerManager.getInstance().showBanner();
        }
    }

}
