/*
 * Builds a route from a start, an optional via point and a destination, then saves it to a list of
 * recent routes and opens route planning. Points come from AddressChoiceActivity through
 * AddressChoicedEvent, keyed by des_type 0, 1 or 2, or from tapping a saved route in the list. The
 * three poiItem fields hold the choices, and the three text views show them. The go button needs a
 * destination, or it first fetches the current location when the destination shows the "我的位置"
 * label. It then writes the route to the "navi_route" file and sends a three-element list, with
 * nulls for missing points, to RoutePlaningActivity.
 */
package com.ralvero.carbracket.navi.fragment;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.PoiItem;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseFragment;
import com.ralvero.carbracket.bluetooth.BluetoothService;
import com.ralvero.carbracket.event.BluetoothControlEvent;
import com.ralvero.carbracket.event.VoiceControlEvent;
import com.ralvero.carbracket.navi.activity.AddressChoiceActivity;
import com.ralvero.carbracket.navi.activity.RoutePlaningActivity;
import com.ralvero.carbracket.navi.adapter.RecentlyRouteAdapter;
import com.ralvero.carbracket.navi.event.AddressChoicedEvent;
import com.ralvero.carbracket.navi.event.BannerEvent;
import com.ralvero.carbracket.navi.model.CustomNaviRoute;
import com.ralvero.carbracket.navi.model.CustomPoiItem;
import com.ralvero.carbracket.overall.BannerManager;
import com.ralvero.carbracket.overall.InstrumentKeyUtil;
import com.ralvero.carbracket.util.ActivityUtil;
import com.ralvero.carbracket.util.FileUtil;
import com.ralvero.carbracket.util.LocateUtil;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ralvero.carbracket.widget.CustomScrollView;
import com.ralvero.carbracket.widget.NoScrollListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择出发地点和目的地
 */
public class StartEndChoiceFragment extends BaseFragment {
    private ImageView iv_pageup;
    private NoScrollListView mListView;
    private ImageView iv_pagedown;
    private RecentlyRouteAdapter mAdapter;
    /**
     * The route being edited, read together with the text views. A null start is shown as the
     * "我的位置" label, and a null via means there is no via point.
     */
    CustomPoiItem poiItemStart, poiItemDes, poiItemVia;
    TextView et_start;
    TextView et_via;
    TextView et_destination;
    ImageButton ib_nav_add;
    ImageButton ib_exchange;
    LinearLayout ll_go;
    LinearLayout data_loading_view;
    CustomScrollView sv;

    @Override
    public String getTagName() {
        return null;
    }

    @Override
    public int layoutResId() {
        return R.layout.fragment_start_end;
    }

    @Override
    public void onBluetoothEvent(BluetoothControlEvent event) {

    }

    @Override
    public void onVoiceControlEvent(VoiceControlEvent event) {

    }

    /**
     * Applies a place picked in AddressChoiceActivity to the slot named by des_type. The values 0,
     * 1 and 2 match the bundles sent from the et_start, et_via and et_destination clicks. A null
     * PoiItem or any other type is ignored.
     */
    public void onEventMainThread(AddressChoicedEvent event) {
        PoiItem poiItem = event.getPoiItem();
        if (poiItem != null) {
            switch (event.getDes_type()) {
                case 0:
                    // Copies the id, coordinates, title and snippet into a CustomPoiItem, the type
                    // that the saved route lists hold.
                    poiItemStart = new CustomPoiItem(poiItem.getPoiId(),
                            poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude(),
                            poiItem.getTitle(), poiItem.getSnippet());
                    et_start.setText(poiItem.getTitle());
                    break;
                case 1:
                    poiItemVia = new CustomPoiItem(poiItem.getPoiId(),
                            poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude(),
                            poiItem.getTitle(), poiItem.getSnippet());
                    et_via.setText(poiItem.getTitle());
                    break;
                case 2:
                    poiItemDes = new CustomPoiItem(poiItem.getPoiId(),
                            poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude(),
                            poiItem.getTitle(), poiItem.getSnippet());
                    et_destination.setText(poiItem.getTitle());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onVoiceClick() {

    }

    @Override
    public void initViews() {
        mListView = (NoScrollListView) parentView.findViewById(R.id.listView);
        iv_pageup = (ImageView) parentView.findViewById(R.id.iv_pageup);
        iv_pagedown = (ImageView) parentView.findViewById(R.id.iv_pagedown);


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Assumes each saved route holds at least three entries in start, via, destination
                // order. saveRoute stores only the three-element lists built by the go button.
                poiItemStart = mAdapter.getItem(position).getPoiItems().get(0);
                poiItemVia = mAdapter.getItem(position).getPoiItems().get(1);
                poiItemDes = mAdapter.getItem(position).getPoiItems().get(2);
                if (poiItemStart != null) {
                    et_start.setText(poiItemStart.getTitle());
                } else {
                    et_start.setText("我的位置");
                }

                if (poiItemVia != null) {
                    // Only animates when the via row's visibility actually changes, so the add
                    // button's rotation stays at 0° when the row is hidden and 45° when it is
                    // shown.
                    if (et_via.getVisibility() != View.VISIBLE) {
                        ObjectAnimator.ofFloat(ib_nav_add, "rotation", 0F, 45F)
                                .setDuration(200).start();
                        et_via.setVisibility(View.VISIBLE);
                    }

                    et_via.setText(poiItemVia.getTitle());
                } else {
                    if (et_via.getVisibility() == View.VISIBLE) {
                        ObjectAnimator.ofFloat(ib_nav_add, "rotation", 45F, 0F)
                                .setDuration(200).start();
                        et_via.setVisibility(View.GONE);
                    }

                    et_via.setText("");
                }

                if (poiItemDes != null) {
                    et_destination.setText(poiItemDes.getTitle());
                } else {
                    et_destination.setText("");
                }

                // Scrolls the outer scroll view back to the top once the fields are filled.
                sv.scrollTo(0, 0);
            }
        });

        mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Keeps the adapter's highlighted row in step with the list's selection, such as
                // one moved by key events.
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
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void initData() {
        // Starts with an empty adapter; saved routes are loaded in onResume.
        mAdapter = new RecentlyRouteAdapter(getActivity());

        mListView.setLayoutAnimation(getListAnim());
        mListView.setAdapter(mAdapter);

        // Posts a down-key press after 500 ms, only while the controller device is connected and
        // the fragment is in the foreground. getBluetoothService can return null, so it is checked
        // first.
        if (getBluetoothService() != null && getBluetoothService().isDeviceConnected(BluetoothService.CarDevice.CONTROLLER) && isForground()) {
            InstrumentKeyUtil.getInstance().sendDelayInstrumentKey(KeyEvent.KEYCODE_DPAD_DOWN, 500);
        }
    }

    @Override
    public boolean needBluetoothService() {
        return false;
    }


    @Override
    public void OnClick_my(View v) {
        switch (v.getId()) {
            case R.id.ll_go:
                // Without a chosen destination, the go button only proceeds when the destination
                // shows the "我的位置" label and a start object exists. It then locates the device,
                // and the listener sets the destination and clicks go again.
                if (poiItemDes == null) {
                    if (et_destination.getText().toString().equals("我的位置")) {
                        if (poiItemStart == null) {
                            showToast("请选择出发地");
                        } else {
                            // Shows the loading view until the location listener hides it on
                            // success or failure. The listener is added before locating starts so
                            // the first result is not missed.
                            data_loading_view.setVisibility(View.VISIBLE);
                            LocateUtil.getInstance(getActivity()).addLocationListener(locationListener);
                            LocateUtil.getInstance(getActivity()).startLocate();
                        }
                    } else {
                        showToast("请选择目的地");
                    }
                } else {
                    Bundle bundle = new Bundle();
                    List<CustomPoiItem> poiItems = new ArrayList<>();
                    poiItems.add(poiItemStart);
                    // A via point entered earlier but then hidden with the add button is dropped
                    // here, so only a visible via row reaches the route.
                    if (et_via.getVisibility() != View.VISIBLE) {
                        poiItemVia = null;
                        et_via.setText("");
                    }
                    poiItems.add(poiItemVia);
                    poiItems.add(poiItemDes);

                    // The route is saved before leaving, so it shows up in the recent list on
                    // return through onResume.
                    saveRoute(poiItems);

                    // Order is fixed as start, via, destination, and null entries stay in place,
                    // so receivers can index by position.
                    bundle.putSerializable("des_pois", (Serializable) poiItems);
                    ActivityUtil.next(getActivity(), RoutePlaningActivity.class, bundle, false);
                }
                break;

            case R.id.ib_exchange:
                // Swaps the point objects first, then moves the "我的位置" label, then refreshes the
                // texts. For example, with start "我的位置" (null object) and destination Airport, the
                // objects swap, the label moves to the destination and the start is cleared, and
                // then the start text becomes Airport. The null destination keeps the label.
                CustomPoiItem _poiItem = poiItemDes;
                poiItemDes = poiItemStart;
                poiItemStart = _poiItem;

                if (et_start.getText().toString().equals("我的位置")) {
                    et_destination.setText("我的位置");
                    et_start.setText("");
                } else if (et_destination.getText().toString().equals("我的位置")) {
                    et_start.setText("我的位置");
                    et_destination.setText("");
                }


                if (poiItemStart != null) {
                    et_start.setText(poiItemStart.getTitle());
                } else {
                    // A null slot keeps the label but drops any other leftover text, since the
                    // text must not name a place with no object behind it.
                    if (!TextUtils.isEmpty(et_start.getText().toString())
                            && !et_start.getText().toString().equals("我的位置")) {
                        et_start.setText("");
                    }
                }

                if (poiItemDes != null) {
                    et_destination.setText(poiItemDes.getTitle());
                } else {
                    if (!TextUtils.isEmpty(et_destination.getText().toString())
                            && !et_destination.getText().toString().equals("我的位置")) {
                        et_destination.setText("");
                    }
                }
                break;
            case R.id.ib_nav_add:
                // Toggles the via row. The add button turns 0° to 45° when the row is shown and
                // back when it is hidden.
                if (et_via.getVisibility() == View.VISIBLE) {
                    ObjectAnimator.ofFloat(ib_nav_add, "rotation", 45F, 0F)
                            .setDuration(200).start();
                    et_via.setVisibility(View.GONE);
                } else {
                    ObjectAnimator.ofFloat(ib_nav_add, "rotation", 0F, 45F)
                            .setDuration(200).start();
                    et_via.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.et_start:
                // des_type tells AddressChoiceActivity which slot to fill. The picked place comes
                // back through AddressChoicedEvent.
                Bundle bundle0 = new Bundle();
                bundle0.putInt("des_type", 0);
                ActivityUtil.next(getActivity(), AddressChoiceActivity.class, bundle0, false);
                break;
            case R.id.et_via:
                Bundle bundle1 = new Bundle();
                bundle1.putInt("des_type", 1);
                ActivityUtil.next(getActivity(), AddressChoiceActivity.class, bundle1, false);
                break;
            case R.id.et_destination:
                Bundle bundle2 = new Bundle();
                bundle2.putInt("des_type", 2);
                ActivityUtil.next(getActivity(), AddressChoiceActivity.class, bundle2, false);
                break;
            default:
                break;
        }
    }

    private void saveRoute(List<CustomPoiItem> poiItems) {
        // Adds the route to the front of the stored list unless an equal route is already there. A
        // route already in the list is left where it is, not moved to the front.
        List<CustomNaviRoute> customNaviRoutes = (ArrayList<CustomNaviRoute>) FileUtil.readFile(getActivity(), "navi_route");
        if (customNaviRoutes != null) {
            boolean has = false;
            for (CustomNaviRoute customNaviRoute : customNaviRoutes) {
                // A point counts as the same when both are empty or both have equal titles
                boolean startSame = poiItems.get(0) == null && customNaviRoute.getPoiItems() != null && customNaviRoute.getPoiItems().get(0) == null;
                boolean viaSame = poiItems.get(1) == null && customNaviRoute.getPoiItems() != null && customNaviRoute.getPoiItems().get(1) == null;
                boolean endSame = poiItems.get(2) == null && customNaviRoute.getPoiItems() != null && customNaviRoute.getPoiItems().get(2) == null;
                // Two non-null points match only when both titles are non-null and equal.
                // Coordinates and ids are not compared, so two places with the same title count as
                // the same.
                if (poiItems.get(0) != null && customNaviRoute.getPoiItems() != null && customNaviRoute.getPoiItems().get(0) != null
                        && poiItems.get(0).getTitle() != null && customNaviRoute.getPoiItems().get(0).getTitle() != null
                        && poiItems.get(0).getTitle().equals(customNaviRoute.getPoiItems().get(0).getTitle())) {
                    startSame = true;
                }
                if (poiItems.get(1) != null && customNaviRoute.getPoiItems() != null && customNaviRoute.getPoiItems().get(1) != null
                        && poiItems.get(1).getTitle() != null && customNaviRoute.getPoiItems().get(1).getTitle() != null
                        && poiItems.get(1).getTitle().equals(customNaviRoute.getPoiItems().get(1).getTitle())) {
                    viaSame = true;
                }
                if (poiItems.get(2) != null && customNaviRoute.getPoiItems() != null && customNaviRoute.getPoiItems().get(2) != null
                        && poiItems.get(2).getTitle() != null && customNaviRoute.getPoiItems().get(2).getTitle() != null
                        && poiItems.get(2).getTitle().equals(customNaviRoute.getPoiItems().get(2).getTitle())) {
                    endSame = true;
                }
                // Every slot must match. For example, new [null, null, Airport] matches saved
                // [null, null, Airport], so nothing is written. Saved [null, Mall, Airport]
                // differs at via, so the new route is added. A saved route whose list is null
                // never matches.
                has = startSame && viaSame && endSame;
                if (has) {
                    break;
                }
            }
            if (!has) {
                CustomNaviRoute customNaviRoute = new CustomNaviRoute();
                customNaviRoute.setPoiItems(poiItems);
                // Index 0 keeps the list most-recent-first. The adapter is updated along with the
                // file so the list changes without a reload.
                customNaviRoutes.add(0, customNaviRoute);
                mAdapter.setList(customNaviRoutes);
                FileUtil.saveFile(getActivity(), "navi_route", customNaviRoutes);
            }
        } else {
            // With nothing read from "navi_route", a new list holding just this route is created
            // and saved.
            List<CustomNaviRoute> newCustomNaviRoutes = new ArrayList<>();
            CustomNaviRoute customNaviRoute = new CustomNaviRoute();
            customNaviRoute.setPoiItems(poiItems);
            newCustomNaviRoutes.add(0, customNaviRoute);
            mAdapter.setList(newCustomNaviRoutes);
            FileUtil.saveFile(getActivity(), "navi_route", newCustomNaviRoutes);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerUtil.d("listanimation", "onresume");
        // Reattaches the adapter with the layout animation so the list plays its entry animation
        // on each resume. This is skipped before initViews has run.
        if (mListView != null) {
            mListView.setLayoutAnimation(getListAnim());
            mListView.setAdapter(mAdapter);
        }
        // Reloads saved routes on every resume, so routes saved by saveRoute appear here.
        List<CustomNaviRoute> customNaviRoutes = (ArrayList<CustomNaviRoute>) FileUtil.readFile(getActivity(),
                "navi_route");
        if (mAdapter != null) {
            mAdapter.setList(customNaviRoutes);
        }
    }

    /**
     * Used only by the go button's current-location path.
     */
    LocateUtil.LocationListener locationListener = new LocateUtil.LocationListener() {
        @Override
        public void onLocated(AMapLocation aMapLocation) {
            LoggerUtil.d("zeng", "定到位了");
            // Removes itself first so a later location update cannot fill the destination again or
            // repeat the click.
            LocateUtil.getInstance(getActivity()).removeLocationListener(locationListener);
            // Builds the destination from the fix, with id "0" and the road name as both title and
            // snippet.
            poiItemDes = new CustomPoiItem("0", aMapLocation.getLatitude(), aMapLocation.getLongitude(), aMapLocation.getRoad(), aMapLocation.getRoad());
            data_loading_view.setVisibility(View.GONE);
            // Clicks go again, and with poiItemDes now set the route is saved and route planning
            // opens.
            ll_go.performClick();
        }

        @Override
        public void onLocateFailed(String errorInfo) {
            // On failure the loading view is hidden and the destination stays empty, so the user
            // can retry.
            data_loading_view.setVisibility(View.GONE);
            showToast("定位失败");
        }
    };

    public void onEventMainThread(BannerEvent event) {
        // Removes the banner only for a hide event on tab 2; other tabs and show events are
        // ignored.
        if (event.getTab() == 2 && !event.isShow()) {
            BannerManager.getInstance().removeBanner();
        }
    }
}
