/*
 * Finds a place and saves it to a file chosen by the often_poi_type extra. Each text change asks
 * the AMap Inputtips service for suggestions in the current city and shows them in listView_tips.
 * Picking a suggestion, pressing the IME search action or tapping tv_search runs a POI search,
 * whose results replace the tips in listView_search. Tapping a result converts the PoiItem to a
 * CustomPoiItem and writes it to the matching file. It then posts DesListChangeEvent so the
 * often-places screen reloads, and finishes. Only one of the two lists is visible at a time: a
 * success from either service switches to its own list.
 */
package com.ralvero.carbracket.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseActivity;
import com.ralvero.carbracket.navi.adapter.NaviSearchDesListAdapter;
import com.ralvero.carbracket.navi.adapter.SearchTipsListAdapter;
import com.ralvero.carbracket.navi.event.DesListChangeEvent;
import com.ralvero.carbracket.navi.model.CustomPoiItem;
import com.ralvero.carbracket.util.FileUtil;
import com.ralvero.carbracket.util.LoggerUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a place by keyword search with input tips and saves it: often_poi_type 1 as home, 2 as
 * office (titled 家/公司, the place's name as address), otherwise appended to the often places.
 */
public class SettingNaviDesAddActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {

    TextView tv_back;
    TextView tv_title;
    EditText et_des;
    Button tv_search;
    ListView listView_tips;
    ListView listView_search;

    private SearchTipsListAdapter mTipsAdapter;
    private NaviSearchDesListAdapter mAdapter;
    /**
     * 1 means home and 2 means office. Any other value, including the default 0 when the extra is
     * missing, adds an often place.
     */
    private int type;

    /**
     * Fires a new Inputtips request on every text change, including deletions.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Inputtips inputTips = new Inputtips(mContext, new Inputtips.InputtipsListener() {
                @Override
                public void onGetInputtips(List<Tip> list, int rCode) {
                    // Only rCode 0 updates the list; any other code leaves both lists as they are.
                    if (rCode == 0) {
                        List<String> tips = new ArrayList<>();
                        for (Tip tip : list) {
                            tips.add(tip.getName());
                        }
                        mTipsAdapter.setIsHis(false);
                        mTipsAdapter.setList(tips);
                        // Shows tips and hides results, so a tips response that arrives late can
                        // cover search results already shown.
                        listView_search.setVisibility(View.GONE);
                        listView_tips.setVisibility(View.VISIBLE);
                    }
                }
            });
            try {
                // The query is trimmed and limited to the city code of the application's last
                // known location.
                inputTips.requestInputtips(s.toString().trim(), DYApplication.getDYApplication().getAMapLocation().getCityCode());
            } catch (AMapException e) {
                LoggerUtil.ex(e);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_navi_des_add);
        type = getIntent().getIntExtra("often_poi_type", 0);
        tv_title.setText(type == 1 ? "设置家的地址" : type == 2 ? "设置公司的地址" : "添加常用地点");

        mTipsAdapter = new SearchTipsListAdapter(mContext);
        listView_tips.setAdapter(mTipsAdapter);
        listView_tips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The watcher is removed around setText so the picked tip does not start another
                // tips request, which could hide the results of the search below.
                et_des.removeTextChangedListener(textWatcher);
                et_des.setText(mTipsAdapter.getItem(position));
                et_des.addTextChangedListener(textWatcher);
                doPoiSearch(et_des.getText().toString());
            }
        });
        mAdapter = new NaviSearchDesListAdapter(mContext);
        listView_search.setAdapter(mAdapter);
        listView_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                save(mAdapter.getItem(position));
            }
        });
        et_des.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search action; other actions fall through to the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doPoiSearch(et_des.getText().toString());
                    return true;
                }
                return false;
            }
        });
        et_des.addTextChangedListener(textWatcher);
    }

    /**
     * Hides the keyboard, then runs the search asynchronously. A blank or whitespace-only keyword
     * clears the results and searches nothing. Results come back to onPoiSearched on this
     * activity.
     */
    private void doPoiSearch(String keyWords) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_des.getWindowToken(), 0);
        if (TextUtils.isEmpty(keyWords.trim())) {
            mAdapter.setList(null);
            return;
        }
        // The empty second argument is the POI type, so any type matches. The search is limited to
        // the same city code as the tips.
        PoiSearch.Query query = new PoiSearch.Query(keyWords, "", DYApplication.getDYApplication().getAMapLocation().getCityCode());
        query.setPageSize(20);
        // Asks for the first page, page 0, with at most 20 results.
        query.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // On success the results list is shown even when it is empty, and the toast below tells
        // the user. Any other rCode shows the 网络超时 toast and keeps the lists as they were.
        if (rCode == 0) {
            listView_tips.setVisibility(View.GONE);
            listView_search.setVisibility(View.VISIBLE);
            mAdapter.setList(poiResult.getPois());
            if (poiResult.getPois().size() == 0) {
                showToast("没有找到相关内容");
            }
        } else {
            showToast("网络超时");
        }
    }

    /**
     * The snippet is also stored with setSnippet, so home and office keep the place's real address
     * even though their address field holds the place name.
     */
    private void save(PoiItem poiItem) {
        String title = poiItem.getTitle();
        String address = poiItem.getSnippet();
        if (type == 1 || type == 2) {
            address = title;
            title = type == 1 ? "家" : "公司";
        }
        CustomPoiItem customPoiItem = new CustomPoiItem(poiItem.getPoiId(), poiItem.getLatLonPoint().getLatitude(),
                poiItem.getLatLonPoint().getLongitude(), title, address);
        customPoiItem.setSnippet(poiItem.getSnippet());
        // Status 1 marks a place that has been set. SettingNaviOftenDes uses 0 for home and office
        // placeholders.
        customPoiItem.setStatus(1);
        // The type is saved with the item, so the list screen can tell home and office rows from
        // often places.
        customPoiItem.setType(type);
        switch (type) {
            case 1:
                // Home and office are single objects in their own files, and each save replaces
                // the previous one.
                FileUtil.saveFile(mContext, "often_poi_home", customPoiItem);
                break;
            case 2:
                FileUtil.saveFile(mContext, "often_poi_office", customPoiItem);
                break;
            default:
                // Reads the whole often-places list, appends to it and writes it back. A missing
                // file starts an empty list. Nothing checks for duplicates, so picking the same
                // place twice stores it twice.
                List<CustomPoiItem> often_pois = (ArrayList) FileUtil.readFile(mContext, "often_poi");
                if (often_pois == null) {
                    often_pois = new ArrayList<>();
                }
                often_pois.add(customPoiItem);
                FileUtil.saveFile(mContext, "often_poi", often_pois);
                break;
        }
        // Posted before finish, so the list screen can reload while this screen closes.
        EventBus.getDefault().post(new DesListChangeEvent());
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void OnClick_my(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.tv_search:
                // Same search as the IME search action.
                doPoiSearch(et_des.getText().toString());
                break;
        }
    }
}
