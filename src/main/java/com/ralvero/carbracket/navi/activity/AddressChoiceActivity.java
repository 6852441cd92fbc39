/*
 * Lets the user pick a place by keyword search, by category search around the current location, or
 * by tapping the map, then hands the choice either to route planning or back to the caller as an
 * event. Typing feeds Amap input tips into a tips list, and a submitted keyword or tapped tip runs
 * an asynchronous POI search that fills the result list and the map markers. A map tap with no
 * results runs reverse geocoding, which settles currentPoiItem and shows it in the info panel. The
 * intent extra des_type controls page size, marker icons, button labels and where the choice goes.
 * Search history, recent POIs and saved routes persist through FileUtil under "search_his",
 * "recently_poi" and "navi_route". When the activity is launched from voice, results are read
 * aloud and a spoken reply selects an item.
 */
package com.ralvero.carbracket.navi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseActivity;
import com.ralvero.carbracket.activity.base.BaseFragment;
import com.ralvero.carbracket.navi.adapter.NaviSearchDesListAdapter;
import com.ralvero.carbracket.navi.adapter.SearchTipsListAdapter;
import com.ralvero.carbracket.navi.event.AddressChoicedEvent;
import com.ralvero.carbracket.navi.event.DesListChangeEvent;
import com.ralvero.carbracket.navi.fragment.MapFragment;
import com.ralvero.carbracket.navi.fragment.SearchDesListFragment;
import com.ralvero.carbracket.navi.model.CustomNaviRoute;
import com.ralvero.carbracket.navi.model.CustomPoiItem;
import com.ralvero.carbracket.util.ActSkip;
import com.ralvero.carbracket.util.FileUtil;
import com.ralvero.carbracket.util.LocateUtil;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ralvero.carbracket.util.StringUtil;
import com.ralvero.carbracket.widget.TranslucentDataLoadingView;
import com.ralvero.carbracket.widget.XListEmptyView;
import com.ralvero.carbracket.yuyin.dialog.YuYinDialog;
import com.ralvero.carbracket.yuyin.tts.TtsManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the callback target for its own POI searches and for its reverse-geocode requests, so
 * both kinds of result come back into this activity.
 */
public class AddressChoiceActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener, GeocodeSearch.OnGeocodeSearchListener {
    private TranslucentDataLoadingView data_loading_view;
    /**
     * Taken from the "from_yuyin" extra in onCreate. When true, onPoiSearched reads results aloud
     * and waits for a spoken choice.
     */
    private boolean isFromYuyin;
    private ListView mListView;
    MapView mapView;
    AMap aMap;
    /**
     * Read from the "des_type" extra, defaulting to -1. The labels in setInfo show -1 as "go now"
     * and 0, 1 and 2 as start, via point and destination. Only -1 opens RoutePlaningActivity; the
     * other values post AddressChoicedEvent and finish.
     */
    int des_type;
    private Button tv_searce;
    /**
     * Zoom level used every time the camera is recentred: on the first location fix, on the
     * location button and when results are drawn.
     */
    int zoomLevel = 15;
    /**
     * Created on the main thread in onCreate, so runnables posted from the location callback touch
     * the map on that thread.
     */
    protected Handler mHandler;

    ImageButton ib_zoom_in;
    ImageButton ib_zoom_out;
    ImageButton ib_location;

    RelativeLayout rl_des;
    RelativeLayout rl_address_choice_list;
    RelativeLayout rl_address_choice_map;
    /**
     * Point tapped on the map or position of the tapped result marker. The reverse-geocode
     * nearest-POI search and the distance shown in setInfo are measured from it.
     */
    LatLng currentLatLng;
    GeocodeSearch geocoderSearch;
    TextView tv_poi;
    TextView tv_address;
    TextView tv_distance;
    TextView tv_map_sure;
    LinearLayout ll_go;

    LinearLayout clear_footer;

    /**
     * Holds only the POIs returned by reverse geocoding. The lists named poiItems inside other
     * methods are separate locals.
     */
    List<PoiItem> poiItems = new ArrayList<>();
    /**
     * The place that the map info panel shows and that the ll_go and tv_map_sure buttons act on.
     * It is set by a marker tap or by onRegeocodeSearched, and it must be set before either button
     * is pressed.
     */
    PoiItem currentPoiItem;
    /**
     * Result markers in the order drawMarkers(List) added them. The marker click handler walks
     * this list to highlight one marker and reset the rest.
     */
    List<Marker> markers = new ArrayList<>();
    private NaviSearchDesListAdapter mAdapter;
    private SearchTipsListAdapter mTipsAdapter;
    private EditText et_des;
    private ListView listView_tips;
    private Button btn_search_clear;
    /**
     * The blink countdown runs for 2000 ms and ticks every 250 ms, about eight highlight toggles
     * before the voice-chosen item is committed.
     */
    private static final int TIME_TOTAL = 2000;
    private static final int TIME_INTERVAL = 250;

    /**
     * Asks for input tips on every text change. Code that fills the box itself removes this
     * watcher, calls setText, then re-adds it, so a programmatic fill does not start a tip
     * request.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            LoggerUtil.d("zeng", "onTextChanged:" + s.toString().trim());
            String newText = s.toString().trim();
            // A fresh Inputtips is built for each change and answers asynchronously. Only rCode 0
            // swaps the result list for the tips list; any other code leaves both lists as they
            // were.
            Inputtips inputTips = new Inputtips(AddressChoiceActivity.this,
                    new Inputtips.InputtipsListener() {
                        @Override
                        public void onGetInputtips(List<Tip> tipList, int rCode) {
                            LoggerUtil.d("zeng", "onGetInputtips");
                            if (rCode == 0) {// 正确返回
                                mListView.setVisibility(View.GONE);
                                listView_tips.setVisibility(View.VISIBLE);
                                clear_footer.setVisibility(View.GONE);
                                listView_tips.setLayoutAnimation(getListAnim());
                                // Only tip names reach the adapter. setIsHis(false) marks the tips
                                // as live rather than history, and the clear footer was hidden
                                // above because it applies only to history.
                                List<String> tips = new ArrayList<>();
                                for (int j = 0; j < tipList.size(); j++) {
                                    tips.add(tipList.get(j).getName());
                                }
                                mTipsAdapter.setIsHis(false);
                                mTipsAdapter.setList(tips);
                                data_loading_view.showDataLoadSuccess();
                            }
                        }
                    });
            try {
                // Tips are limited to the city code of the application's last stored location. If
                // the request throws AMapException, the tips list is hidden and the result list is
                // shown again.
                inputTips.requestInputtips(newText, DYApplication.getDYApplication().getAMapLocation().getCityCode());
            } catch (AMapException e) {
                listView_tips.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the clear button only while the box has text. INVISIBLE keeps the button's
            // layout space, so the box does not shift.
            if (TextUtils.isEmpty(et_des.getText().toString())) {
                btn_search_clear.setVisibility(View.INVISIBLE);
            } else {
                btn_search_clear.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_search);
        mHandler = new Handler();
        LoggerUtil.d("zeng", getLocalClassName() + ":onCreate");
        des_type = getIntent().getIntExtra("des_type", -1);
        isFromYuyin = getIntent().getBooleanExtra("from_yuyin", false);
        mapView = (MapView) findViewById(R.id.map);
        // Passes the saved state to the Amap MapView, which has to be given every lifecycle
        // callback of the hosting activity.
        mapView.onCreate(savedInstanceState);
        // Returns true for every touch, so this listener reports each touch event on the map view
        // as consumed.
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Two-page pager (list fragment and map fragment) that stays invisible. The list and map
        // panels below are switched by visibility instead.
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mFragmentPagerAdapter);
        mPager.setVisibility(View.INVISIBLE);

        et_des = (EditText) findViewById(R.id.et_des);
        // Restores focusability on click so that a tap on the box can give it focus and bring up
        // the keyboard.
        et_des.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_des.setFocusable(true);
                et_des.setFocusableInTouchMode(true);
                et_des.requestFocus();
            }
        });
        tv_searce = (Button) findViewById(R.id.tv_search);
        // The label names the mode the button switches to; the wording depends on whether this is
        // a direct navigation search (-1) or a point pick.
        if (des_type == -1) {
            tv_searce.setText("地图模式");
        } else {
            tv_searce.setText("地图选点");
        }
        btn_search_clear = (Button) findViewById(R.id.btn_search_clear);
        mListView = (ListView) findViewById(R.id.listView_search);
        listView_tips = (ListView) findViewById(R.id.listView_tips);
        XListEmptyView xListEmptyView = (XListEmptyView) findViewById(R.id.xlist_empty_view_search);
        xListEmptyView.setEmptyInfo(R.drawable.default_nav);
        mListView.setEmptyView(xListEmptyView);
        data_loading_view = (TranslucentDataLoadingView) findViewById(R.id.data_loading_view_search);

        mAdapter = new NaviSearchDesListAdapter(mContext);
        mTipsAdapter = new SearchTipsListAdapter(mContext);
        // The footer is inflated without a parent and added before setAdapter, the order ListView
        // needs on older platform versions for footers to show.
        clear_footer = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.clear_footer, null);
        listView_tips.addFooterView(clear_footer);
        // Clearing writes an empty list under "search_his", so the next launch without extras
        // finds no history and leaves the tips list hidden.
        clear_footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtil.saveFile(mContext, "search_his", new ArrayList());
                mTipsAdapter.setList(null);
                clear_footer.setVisibility(View.GONE);
                listView_tips.setVisibility(View.GONE);
            }
        });

        clear_footer.setVisibility(View.GONE);
        listView_tips.setAdapter(mTipsAdapter);

        // A tapped tip or history entry hides the keyboard, fills the box with the watcher
        // detached, and then runs a keyword search for that text.
        listView_tips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_des.getWindowToken(), 0);
                listView_tips.setVisibility(View.GONE);
                et_des.removeTextChangedListener(textWatcher);
                et_des.setText(mTipsAdapter.getItem(position));
                et_des.addTextChangedListener(textWatcher);
                doPoiSearch(et_des.getText().toString());
            }
        });
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnItemClick(position);
            }
        });
        data_loading_view.showDataLoadSuccess();

        // Only the keyboard's search action is handled; returning true stops default handling, and
        // other actions return false to pass through.
        et_des.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //搜索事件的触发位置
                    if (getCurrentFocus().getWindowToken() != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    doPoiSearch(et_des.getText().toString());
                    return true;
                }
                return false;
            }
        });
        // Toggles between the list panel and the map panel and relabels the button with the mode
        // it will switch to next.
        tv_searce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rl_address_choice_list.getVisibility() == View.VISIBLE) {
                    tv_searce.setText("搜索列表");
                    rl_address_choice_map.setVisibility(View.VISIBLE);
                    rl_address_choice_list.setVisibility(View.INVISIBLE);
                } else {
                    if (des_type == -1) {
                        tv_searce.setText("地图模式");
                    } else {
                        tv_searce.setText("地图选点");
                    }
                    rl_address_choice_list.setVisibility(View.VISIBLE);
                    rl_address_choice_map.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The watcher stays attached here, so emptying the box also passes through onTextChanged
        // and afterTextChanged, which hides this button.
        btn_search_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_des.setText("");
                mAdapter.setList(null);
            }
        });

        et_des.addTextChangedListener(textWatcher);
        // The start action is chosen in this order: a "des_name" extra runs a keyword search, a
        // "nearby_poi" extra runs a category search around the user, and with neither the saved
        // history is offered in the tips list.
        if (getIntent().getStringExtra("des_name") != null) {
            et_des.removeTextChangedListener(textWatcher);
            et_des.setText(getIntent().getStringExtra("des_name"));
            et_des.addTextChangedListener(textWatcher);
            doPoiSearch(et_des.getText().toString());
        } else if (getIntent().getParcelableExtra("nearby_poi") != null) {
            et_des.removeTextChangedListener(textWatcher);
            PoiItem poiItem = getIntent().getParcelableExtra("nearby_poi");
            et_des.setText(poiItem.getTitle());
            et_des.addTextChangedListener(textWatcher);
            doPoiSearch(poiItem);
        } else {
            // History is shown with the clear footer and setIsHis(true). If it is missing or
            // empty, the screen opens on the empty result list.
            List<String> search_his = (ArrayList) FileUtil.readFile(mContext, "search_his");
            if (search_his != null && search_his.size() > 0) {
                mListView.setVisibility(View.GONE);
                listView_tips.setVisibility(View.VISIBLE);
                clear_footer.setVisibility(View.VISIBLE);
                listView_tips.setLayoutAnimation(getListAnim());
                mTipsAdapter.setIsHis(true);
                mTipsAdapter.setList(search_his);
                data_loading_view.showDataLoadSuccess();
            }
        }
        initData();
    }

    /**
     * The aMap null check means the map type, traffic layer and listeners are set up only once.
     * The geocoder and the location request are set up on every call.
     */
    private void initData() {
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);//普通地图
            aMap.setTrafficEnabled(true);// 显示实时路况图层，aMap是地图控制器对象。
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);

            aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Marker taps are ignored while there are no results, and so is the location
                    // marker. Each result marker carries its PoiItem as its object, set in
                    // drawMarkers.
                    if (mAdapter.getList() == null || mAdapter.getList().size() <= 0 || marker.getObject() == null) {
                        return false;
                    }
                    currentPoiItem = (PoiItem) marker.getObject();
                    currentLatLng = new LatLng(currentPoiItem.getLatLonPoint().getLatitude(), currentPoiItem.getLatLonPoint().getLongitude());
                    // Highlights the tapped marker with an icon chosen by des_type: end for -1 and
                    // 2, start for 0, via for 1. All other result markers go back to the plain POI
                    // icon.
                    for (Marker _marker : markers) {
                        if (_marker.getId().equals(marker.getId())) {
                            switch (des_type) {
                                case -1:
                                case 2:
                                    _marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_end));
                                    break;
                                case 0:
                                    _marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_start));
                                    break;
                                case 1:
                                    _marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_passby));
                                    break;
                            }
                        } else {
                            _marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.nav_map_icon_poi));
                        }
                    }
                    // currentPoiItem and currentLatLng were set above, so the info panel shows
                    // this POI and its distance from the user.
                    setInfo();
                    return true;
                }
            });

            // Map taps pick a point only while there are no search results. When results exist, a
            // tap on empty map does nothing.
            aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    if (mAdapter.getList() == null || mAdapter.getList().size() <= 0) {
                        currentLatLng = latLng;
                        drawMarkers(currentLatLng);
                        LatLonPoint latLonPoint = new LatLonPoint(currentLatLng.latitude, currentLatLng.longitude);
                        // Reverse-geocodes within a 200 m radius of the tap using Amap
                        // coordinates. The answer arrives in onRegeocodeSearched, which chooses
                        // between a nearby POI and the bare address.
                        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                                GeocodeSearch.AMAP);
                        geocoderSearch.getFromLocationAsyn(query);
                    }
                }
            });
        }

        // Must exist before the first map tap, because the map click handler uses it directly.
        geocoderSearch = new GeocodeSearch(mContext);
        geocoderSearch.setOnGeocodeSearchListener(this);

        // The listener removes itself on the first fix, so the camera is centred on the user only
        // once per registration.
        LocateUtil.getInstance(mContext).addLocationListener(locationListener);
        LocateUtil.getInstance(mContext).startLocate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle callback is forwarded to MapView, as the Amap map view expects.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Commits the adapter's selected row. The POI is first put at the front of "recently_poi"
     * unless an entry with the same id is already there, for example [A, B] plus C gives [C, A,
     * B]. DesListChangeEvent is posted only when the file was written. The choice is then passed
     * on by des_type.
     */
    private void OnItemClick() {
        List<CustomPoiItem> recently_pois = (ArrayList) FileUtil.readFile(mContext, "recently_poi");
        if (recently_pois != null) {
            boolean has = false;
            for (CustomPoiItem poi : recently_pois) {
                // Matches by POI id only, so a stored entry with another title but the same id
                // still counts as already present.
                if (poi.getId().equals(mAdapter.getItem(mAdapter.getSelectedIndex()).getPoiId())) {
                    has = true;
                }
            }
            if (!has) {
                PoiItem poiItem = mAdapter.getItem(mAdapter.getSelectedIndex());
                CustomPoiItem customPoiItem = new CustomPoiItem(poiItem.getPoiId(), poiItem.getLatLonPoint().getLatitude(),
                        poiItem.getLatLonPoint().getLongitude(), poiItem.getTitle(), poiItem.getSnippet());
                customPoiItem.setSnippet(poiItem.getSnippet());
                recently_pois.add(0, customPoiItem);
                FileUtil.saveFile(mContext, "recently_poi", recently_pois);
                EventBus.getDefault().post(new DesListChangeEvent());
            }
        } else {
            List<CustomPoiItem> newRecentlyPois = new ArrayList<>();
            PoiItem poiItem = mAdapter.getItem(mAdapter.getSelectedIndex());
            CustomPoiItem customPoiItem = new CustomPoiItem(poiItem.getPoiId(), poiItem.getLatLonPoint().getLatitude(),
                    poiItem.getLatLonPoint().getLongitude(), poiItem.getTitle(), poiItem.getSnippet());
            customPoiItem.setSnippet(poiItem.getSnippet());
            newRecentlyPois.add(0, customPoiItem);
            FileUtil.saveFile(mContext, "recently_poi", newRecentlyPois);
            EventBus.getDefault().post(new DesListChangeEvent());
        }

        // Direct navigation saves a route of three slots (start, via, end) with the first two
        // null, then opens route planning with the chosen POI under "des_poi".
        if (des_type == -1) {
            currentPoiItem = mAdapter.getItem(mAdapter.getSelectedIndex());
            List<CustomPoiItem> poiItems = new ArrayList<>();
            poiItems.add(null);
            poiItems.add(null);
            poiItems.add(new CustomPoiItem(currentPoiItem.getPoiId(), currentPoiItem.getLatLonPoint().getLatitude(),
                    currentPoiItem.getLatLonPoint().getLongitude(), currentPoiItem.getTitle(), currentPoiItem.getSnippet()));
            saveRoute(poiItems);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("des_poi", mAdapter.getItem(mAdapter.getSelectedIndex()));
            intent.putExtras(bundle);
            ActSkip.goWithNoFlag((Activity) mContext, RoutePlaningActivity.class, intent);
        } else {
            // For a start, via or destination pick, the event carries des_type so that the
            // receiver knows which slot to fill. Finishing returns to the previous screen.
            EventBus.getDefault().post(new AddressChoicedEvent(des_type, mAdapter.getItem(mAdapter.getSelectedIndex())));
            finish();
        }
    }

    /**
     * List taps and the end of the voice countdown both reach the commit path through the
     * adapter's selected index.
     */
    private void OnItemClick(int position) {
        mAdapter.setSelectedIndex(position);
        OnItemClick();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (getIntent().getStringExtra("des_name") != null) {
            et_des.setText(getIntent().getStringExtra("des_name"));
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Keyword search. Blank input only clears the results. Otherwise the raw keyword, not trimmed,
     * is recorded at the front of history, and a keyword already present keeps its place. The
     * search then covers the user's city: 9 results a page for direct navigation, 20 for a pick.
     */
    private void doPoiSearch(String keyWords) {
        if (TextUtils.isEmpty(keyWords.trim())) {
            if (mAdapter != null) {
                mAdapter.setList(null);
            }
        } else {
            List<String> search_his = (ArrayList) FileUtil.readFile(mContext, "search_his");
            if (search_his != null && search_his.size() > 0) {
                boolean has = false;
                for (String tip : search_his) {
                    if (tip.equals(keyWords)) {
                        has = true;
                    }
                }
                if (!has) {
                    // History holds at most 10 entries. At that size the oldest entry is dropped
                    // before the new keyword is inserted, so the length does not grow.
                    if (search_his.size() >= 10) {
                        search_his.remove(search_his.size() - 1);
                        search_his.add(0, keyWords);
                        FileUtil.saveFile(mContext, "search_his", search_his);
                    } else {
                        search_his.add(0, keyWords);
                        FileUtil.saveFile(mContext, "search_his", search_his);
                    }
                }
            } else {
                List<String> newSearchHis = new ArrayList<>();
                newSearchHis.add(0, keyWords);
                FileUtil.saveFile(mContext, "search_his", newSearchHis);
            }
            data_loading_view.showDataLoading();
            // An empty category string searches by keyword alone. The city code comes from the
            // application's last stored location.
            PoiSearch.Query query = new PoiSearch.Query(keyWords, "", DYApplication.getDYApplication().getAMapLocation().getCityCode());
            if (des_type == -1) {
                query.setPageSize(9);
            } else {
                query.setPageSize(20);
            }
            // Page 0 is requested once; no later code asks for more pages.
            query.setPageNum(0);

            PoiSearch poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();
        }
    }

    /**
     * Category search near the user using the given POI's typeDes. A keyword is sent only when the
     * box text is "公厕"; otherwise the category alone drives the search.
     */
    private void doPoiSearch(PoiItem poiItem) {
        if (TextUtils.isEmpty(poiItem.getTitle().trim())) {
            if (mAdapter != null) {
                mAdapter.setList(null);
            }
        } else {
            data_loading_view.showDataLoading();
            PoiSearch.Query query;
            if (et_des.getText().toString().equals("公厕")) {
                query = new PoiSearch.Query("公厕", poiItem.getTypeDes(), DYApplication.getDYApplication().getAMapLocation().getCityCode());
            } else {
                query = new PoiSearch.Query("", poiItem.getTypeDes(), DYApplication.getDYApplication().getAMapLocation().getCityCode());
            }
            if (des_type == -1) {
                query.setPageSize(9);
            } else {
                query.setPageSize(20);
            }
            query.setPageNum(0);

            PoiSearch poiSearch = new PoiSearch(this, query);
            // Search radius depends on the category: 10000 m for "加油站", 5000 m for "美食", 2000 m
            // for anything else. All are centred on the stored location, and the last argument
            // asks for results sorted by distance.
            if (poiItem.getTypeDes().equals("加油站")) {
                poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(DYApplication.getDYApplication().getAMapLocation().getLatitude(),
                        DYApplication.getDYApplication().getAMapLocation().getLongitude()), 10000, true));
            } else if (poiItem.getTypeDes().equals("美食")) {
                poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(DYApplication.getDYApplication().getAMapLocation().getLatitude(),
                        DYApplication.getDYApplication().getAMapLocation().getLongitude()), 5000, true));
            } else {
                poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(DYApplication.getDYApplication().getAMapLocation().getLatitude(),
                        DYApplication.getDYApplication().getAMapLocation().getLongitude()), 2000, true));
            }

            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();
        }
    }

    @Override
    public void OnClick_my(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;

            case R.id.ib_zoom_in:
                aMap.moveCamera(CameraUpdateFactory.zoomIn());
                break;

            case R.id.ib_zoom_out:
                aMap.moveCamera(CameraUpdateFactory.zoomOut());
                break;

            case R.id.ib_location:
                // The location button centres on the first result when results exist, otherwise on
                // the user's stored location, at zoomLevel in both cases.
                if (mAdapter.getList() != null && mAdapter.getList().size() > 0) {
                    PoiItem poiItem = mAdapter.getList().get(0);
                    LatLng latLng = new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                } else {
                    LatLng latLng = new LatLng(DYApplication.getDYApplication().getAMapLocation().getLatitude(),
                            DYApplication.getDYApplication().getAMapLocation().getLongitude());
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                }
                break;

            case R.id.ll_go:
            case R.id.tv_map_sure:
                // Confirms the map-selected currentPoiItem the same way the list path confirms a
                // row, but without recording it in "recently_poi".
                if (des_type == -1) {
                    List<CustomPoiItem> poiItems = new ArrayList<>();
                    poiItems.add(null);
                    poiItems.add(null);
                    poiItems.add(new CustomPoiItem(currentPoiItem.getPoiId(), currentPoiItem.getLatLonPoint().getLatitude(),
                            currentPoiItem.getLatLonPoint().getLongitude(), currentPoiItem.getTitle(), currentPoiItem.getSnippet()));
                    saveRoute(poiItems);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("des_poi", currentPoiItem);
                    intent.putExtras(bundle);
                    ActSkip.goWithNoFlag((Activity) mContext, RoutePlaningActivity.class, intent);
                } else {
                    EventBus.getDefault().post(new AddressChoicedEvent(des_type, currentPoiItem));
                    finish();
                }
                break;
        }
    }

    /**
     * Adds a route at the front of "navi_route" unless an equal one is stored. Slots are compared
     * one by one: both null, or both present with equal non-null titles. A route is equal only if
     * all three slots match. Example: saving [null, null, "Airport"] when that exact route is
     * stored writes nothing. Both lists need at least three entries.
     */
    private void saveRoute(List<CustomPoiItem> poiItems) {
        List<CustomNaviRoute> customNaviRoutes = (ArrayList) FileUtil.readFile(mContext, "navi_route");
        if (customNaviRoutes != null) {
            boolean has = false;
            for (CustomNaviRoute poi : customNaviRoutes) {
                boolean startSame = false;
                boolean viaSame = false;
                boolean endSame = false;
                // A stored route whose POI list is null never matches any slot, so it never blocks
                // the save.
                if (poiItems.get(0) == null && poi.getPoiItems() != null && poi.getPoiItems().get(0) == null) {
                    startSame = true;
                }
                if (poiItems.get(1) == null && poi.getPoiItems() != null && poi.getPoiItems().get(1) == null) {
                    viaSame = true;
                }
                if (poiItems.get(2) == null && poi.getPoiItems() != null && poi.getPoiItems().get(2) == null) {
                    endSame = true;
                }
                if (poiItems.get(0) != null && poi.getPoiItems() != null && poi.getPoiItems().get(0) != null && poiItems.get(0).getTitle() != null &&
                        poi.getPoiItems().get(0).getTitle() != null && poiItems.get(0).getTitle().equals(poi.getPoiItems().get(0).getTitle())) {
                    startSame = true;
                }
                if (poiItems.get(1) != null && poi.getPoiItems() != null && poi.getPoiItems().get(1) != null && poiItems.get(1).getTitle() != null &&
                        poi.getPoiItems().get(1).getTitle() != null && poiItems.get(1).getTitle().equals(poi.getPoiItems().get(1).getTitle())) {
                    viaSame = true;
                }
                if (poiItems.get(2) != null && poi.getPoiItems() != null && poi.getPoiItems().get(2) != null && poiItems.get(2).getTitle() != null &&
                        poi.getPoiItems().get(2).getTitle() != null && poiItems.get(2).getTitle().equals(poi.getPoiItems().get(2).getTitle())) {
                    endSame = true;
                }
                if (startSame && viaSame && endSame) {
                    has = true;
                } else {
                    has = false;
                }
                // Stops at the first fully matching route, so has is true after the loop only when
                // some stored route equals the new one.
                if (has) {
                    break;
                }
            }
            if (!has) {
                CustomNaviRoute customNaviRoute = new CustomNaviRoute();
                customNaviRoute.setPoiItems(poiItems);
                customNaviRoutes.add(0, customNaviRoute);
                FileUtil.saveFile(mContext, "navi_route", customNaviRoutes);
            }
        } else {
            List<CustomNaviRoute> newCustomNaviRoutes = new ArrayList<>();
            CustomNaviRoute customNaviRoute = new CustomNaviRoute();
            customNaviRoute.setPoiItems(poiItems);
            newCustomNaviRoutes.add(0, customNaviRoute);
            FileUtil.saveFile(mContext, "navi_route", newCustomNaviRoutes);
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // rCode 0 means success. The result list replaces the tips, and the same POIs become map
        // markers in list order.
        if (rCode == 0) {
            LoggerUtil.d("bnf", "onPoiSearched:" + poiResult.getPois().size());
            final List<PoiItem> poiItems = poiResult.getPois();
            listView_tips.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mListView.setLayoutAnimation(getListAnim());
            mAdapter.setList(poiItems);
            drawMarkers(poiItems);
            data_loading_view.showDataLoadSuccess();

            // Voice follow-up runs only for voice launches while the activity is in the
            // foreground. The 500 ms delay is followed by a second foreground check, because the
            // user may leave in between.
            if (isFromYuyin && getFLAG_FORGROUND()) {
                LoggerUtil.d("zeng", "isFromYuyin:" + isFromYuyin);
                if (poiItems.size() > 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getFLAG_FORGROUND()) {
                                // When speech ends, the listener removes itself and starts
                                // recognition only if the activity is still in front, so a later
                                // TTS call elsewhere does not restart listening here.
                                TtsManager.getInstance(mContext).setTtsSpeakerListener(new TtsManager.TtsSpeakerListener() {
                                    @Override
                                    public void onSpeakStart() {

                                    }

                                    @Override
                                    public void onSpeakEnd() {
                                        LoggerUtil.d("zeng", "DesSearchActivity onSpeakEnd");
                                        TtsManager.getInstance(mContext).setTtsSpeakerListener(null);
                                        if (getFLAG_FORGROUND()) {//代表在前台
                                            getYuYinDialog().starRecongnize();
                                        }
                                    }
                                });
                                getYuYinDialog().showSimple(false);
                                getYuYinDialog().setResultHandler(new YuYinDialog.OnResultHandler() {
                                    @Override
                                    public void onResult(String result) {
                                        // Picks the title most similar to the spoken text among
                                        // titles scoring above 0.1 or containing, or contained in,
                                        // the text. The comparison is strict, so a similarity of 0
                                        // never replaces the default. Example: scores 0.05, 0.3
                                        // and 0.2 choose index 1; with no candidate above 0, index
                                        // 0 is used.
                                        int index = 0;
                                        double maxSimilar = 0;
                                        for (int k = 0; k < poiItems.size(); k++) {
                                            double similarity = StringUtil.SimilarDegree(poiItems.get(k).getTitle(), result);
                                            LoggerUtil.d("bnf", poiItems.get(k).getTitle() + "和" + result + " 相似度:" + similarity);
                                            if (similarity > 0.1 || poiItems.get(k).getTitle().contains(result) || result.contains(poiItems.get(k).getTitle())) {
                                                if (similarity > maxSimilar) {
                                                    index = k;
                                                    maxSimilar = similarity;
                                                }
                                            }
                                        }
                                        LoggerUtil.d("bnf", "选择第" + index + "条");
                                        // Starts the blinking countdown on the chosen row; the
                                        // choice is committed when the countdown ends.
                                        ItemChoiced(index);
                                    }
                                });
                                // Reads out how many results were found. Recognition starts from
                                // onSpeakEnd above once this speech finishes.
                                TtsManager.getInstance(mContext).speak("共找到" + poiItems.size() + "个结果，请选择");
                            }
                        }
                    }, 500);
                } else {
                    TtsManager.getInstance(mContext).speak("没有找到相关内容");
                }
            }
        } else {
            // Any non-zero rCode shows a timeout toast, keeps the current results and returns to
            // the result list.
            showToast("网络超时");
            listView_tips.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            data_loading_view.showDataLoadSuccess();
        }
    }

    /**
     * Handles only the first fix: it removes itself, recentres the camera and adds the location
     * marker. The position is read from the application's stored AMapLocation, not from the
     * callback argument.
     */
    LocateUtil.LocationListener locationListener = new LocateUtil.LocationListener() {
        @Override
        public void onLocated(AMapLocation aMapLocation) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    LocateUtil.getInstance(mContext).removeLocationListener(locationListener);
                    LatLng latLng = new LatLng(DYApplication.getDYApplication().getAMapLocation().getLatitude(),
                            DYApplication.getDYApplication().getAMapLocation().getLongitude());
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                    addLocationMarkers();
                }
            });
        }

        @Override
        public void onLocateFailed(String errorInfo) {

        }
    };

    /**
     * The location marker carries no object, so the marker click handler ignores taps on it.
     */
    public void addLocationMarkers() {
        LatLng locationLatLng = new LatLng(DYApplication.getDYApplication().getAMapLocation().getLatitude(),
                DYApplication.getDYApplication().getAMapLocation().getLongitude());
        Marker location = aMap.addMarker(new MarkerOptions().position(locationLatLng).
                icon(BitmapDescriptorFactory.fromResource(R.drawable.nav_map_icon_location)).
                draggable(false)
        );
        location.showInfoWindow();
    }

    /**
     * aMap.clear() removes every overlay, including the location marker, which is therefore
     * redrawn first. The camera centres on the first result, and each result marker stores its
     * PoiItem for the click handler.
     */
    public void drawMarkers(List<PoiItem> poiItems) {
        aMap.clear();
        addLocationMarkers();
        if (poiItems.size() > 0) {
            PoiItem poiItem = poiItems.get(0);
            LatLng latLng = new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());
            aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        }
        markers.clear();
        for (PoiItem _poiItem : poiItems) {
            LatLng _latLng = new LatLng(_poiItem.getLatLonPoint().getLatitude(), _poiItem.getLatLonPoint().getLongitude());
            Marker marker = aMap.addMarker(new MarkerOptions().position(_latLng).
                    icon(BitmapDescriptorFactory.fromResource(R.drawable.nav_map_icon_poi)).
                    draggable(false)
            );
            marker.setObject(_poiItem);
            marker.showInfoWindow();
            markers.add(marker);
        }
    }

    /**
     * Marker for a tapped point. It has no object and is not added to markers, so tapping it does
     * not select anything.
     */
    public void drawMarkers(LatLng latlng) {
        aMap.clear();
        addLocationMarkers();
        Marker marker = aMap.addMarker(new MarkerOptions().position(latlng).
                icon(BitmapDescriptorFactory.fromResource(R.drawable.nav_map_icon_poi)).
                draggable(false)
        );
        marker.showInfoWindow();
    }

    @Override
    protected boolean needBluetoothService() {
        return true;
    }

    /**
     * A failed reverse geocode leaves the panel unchanged. Otherwise the POIs near the tap replace
     * poiItems, and the one nearest to currentLatLng in kilometres becomes currentPoiItem.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        if (rCode != 0) {
            return;
        }
        LoggerUtil.i("zeng", "地址：" + regeocodeResult.getRegeocodeAddress().getFormatAddress());
        if (regeocodeResult.getRegeocodeAddress().getPois().size() > 0) {
            LoggerUtil.i("zeng", "poi：" + regeocodeResult.getRegeocodeAddress().getPois().get(0).getTitle() + ":" +
                    regeocodeResult.getRegeocodeAddress().getPois().get(0).getSnippet());
        }
        poiItems.clear();
        poiItems.addAll(regeocodeResult.getRegeocodeAddress().getPois());
        rl_des.setVisibility(View.VISIBLE);
        float distance = 0;
        for (int j = 0; j < poiItems.size(); j++) {
            LatLng endLatlng = new LatLng(poiItems.get(j).getLatLonPoint().getLatitude(), poiItems.get(j).getLatLonPoint().getLongitude());
            // A distance of 0 means no candidate yet, so the first POI seeds the minimum. For
            // example, distances of 0.05, 0.012 and 0.03 km end on the second POI.
            if (distance == 0) {
                distance = AMapUtils.calculateLineDistance(currentLatLng, endLatlng) / 1000;
                currentPoiItem = poiItems.get(j);
            }
            if (AMapUtils.calculateLineDistance(currentLatLng, endLatlng) / 1000 < distance) {
                distance = AMapUtils.calculateLineDistance(currentLatLng, endLatlng) / 1000;
                currentPoiItem = poiItems.get(j);
            }
        }
        // A nearest POI within 20 m is used as is, for example 0.015 km × 1000 = 15 m. Anything
        // farther, or no POI at all, is replaced by a point at the tapped spot, titled from the
        // formatted address and described with district plus street and number.
        if (poiItems.size() > 0 && distance * 1000 <= 20) {
            setInfo();
        } else {//如果步行超过了20米 则需要设置为当前地址的title
            // The title is the part of the formatted address after the first "街道", or the whole
            // address when it has none.
            String[] addressParts = regeocodeResult.getRegeocodeAddress().getFormatAddress().split("街道");
            // The substitute point uses id "0" and sits exactly on the tapped coordinates, so the
            // distance in setInfo is the distance to the tap.
            currentPoiItem = new PoiItem("0", new LatLonPoint(currentLatLng.latitude, currentLatLng.longitude),
                    addressParts.length > 1 ? addressParts[1] : addressParts[0],
                    regeocodeResult.getRegeocodeAddress().getDistrict() +
                            (regeocodeResult.getRegeocodeAddress().getStreetNumber().getStreet() + regeocodeResult.getRegeocodeAddress().getStreetNumber().getNumber()));
            setInfo();
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
    }

    /**
     * Fills the info panel from currentPoiItem. The distance runs from the stored user location to
     * currentLatLng in metres divided by 1000, so 1234 m becomes 1.234 before two-decimal
     * formatting and "km". The confirm label follows des_type, and other values keep the previous
     * label.
     */
    private void setInfo() {
        rl_des.setVisibility(View.VISIBLE);
        tv_poi.setText(currentPoiItem.getTitle());
        tv_address.setText(currentPoiItem.getSnippet());
        LatLng latLng = new LatLng(DYApplication.getDYApplication().getAMapLocation().getLatitude(),
                DYApplication.getDYApplication().getAMapLocation().getLongitude());
        tv_distance.setText(StringUtil.toRetainTwoDecimal(AMapUtils.calculateLineDistance(latLng, currentLatLng) / 1000) + "km");
        switch (des_type) {
            case -1:
                tv_map_sure.setText("出发");
                break;

            case 0:
                tv_map_sure.setText("设为起点");
                break;

            case 1:
                tv_map_sure.setText("设为途经点");
                break;

            case 2:
                tv_map_sure.setText("设为目的地");
                break;
        }
    }

    /**
     * Blinks the voice-chosen row during the countdown. On finish it commits that row through
     * OnItemClick, unless the activity is already finishing.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (!isFinishing()) {
                OnItemClick();
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {
            LoggerUtil.d("bnf", "selectedItem:" + mAdapter.getSelectedIndex());
            try {
                // Alternates on the parity of elapsed quarter-seconds: 1500 ms left gives 6 and
                // highlights the row, 1750 ms gives 7 and restores it. setSelection scrolls the
                // row into view before its view is looked up by a tag equal to the index.
                if (millisUntilFinished / TIME_INTERVAL % 2 == 0) {
                    LoggerUtil.d("bnf", "ChildCount:" + mListView.getChildCount());
                    mListView.setSelection(mAdapter.getSelectedIndex());
                    View _view = mListView.findViewWithTag(mAdapter.getSelectedIndex());
                    if (_view != null) {
                        _view.setSelected(true);
                        _view.setBackgroundResource(R.drawable.public_list_select);
                    }
                } else {
                    LoggerUtil.d("bnf", "ChildCount:" + mListView.getChildCount());
                    mListView.setSelection(mAdapter.getSelectedIndex());
                    View _view = mListView.findViewWithTag(mAdapter.getSelectedIndex());
                    if (_view != null) {
                        _view.setSelected(false);
                        _view.setBackgroundResource(R.drawable.public_list_nor);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void ItemChoiced(int position) {
        mAdapter.setSelectedIndex(position);
        TimeCount timeCount = new TimeCount(TIME_TOTAL, TIME_INTERVAL);
        timeCount.start();
    }

    private ViewPager mPager;
    /**
     * Builds fragments for the invisible pager: position 0 and any unexpected position give the
     * list fragment, and position 1 gives the map fragment.
     */
    private FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(
            getSupportFragmentManager()) {

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new SearchDesListFragment();
                    break;

                case 1:
                    fragment = new MapFragment();
                    break;

                default:
                    fragment = new SearchDesListFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    };
}
