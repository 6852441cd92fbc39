/*
 * Runs a destination search screen on the AMap services API. Each edit of the input field asks for
 * input tips in the current city and shows them in a tip list. Pressing the IME search key or the
 * search button, or tapping a tip, starts a keyword POI search, saves the keyword in the
 * "search_his" history, and shows up to nine results. An extra in the launch intent can start a
 * search right away: a name gives a keyword search and a nearby POI gives a category search; with
 * neither, the saved history is listed. Choosing a result, by tap or by voice, moves it to the
 * front of "recently_poi", posts DesListChangeEvent and opens RoutePlaningActivity. Whenever the
 * code sets the field text itself, textWatcher is detached first so that no tips request fires.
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
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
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
import com.ralvero.carbracket.navi.fragment.SearchDesListFragment;
import com.ralvero.carbracket.navi.model.CustomPoiItem;
import com.ralvero.carbracket.overall.BannerManager;
import com.ralvero.carbracket.util.ActSkip;
import com.ralvero.carbracket.util.FileUtil;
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
 * 目的地搜索
 */
public class DesSearchActivity extends BaseActivity implements
        PoiSearch.OnPoiSearchListener {

    /**
     * TimeCount uses these two values: a 2000 ms countdown with 250 ms ticks gives about eight
     * ticks, and each tick toggles the chosen row's highlight before navigation starts.
     */
    private static final int TIME_TOTAL = 2000;
    private static final int TIME_INTERVAL = 250;
    private ListView mListView;
    private TranslucentDataLoadingView data_loading_view;
    private ViewPager mPager;
    private EditText et_des;// 目的地输入框
    private Button tv_searce;// 目的地搜索按钮
    private Button btn_search_clear;//清空按钮
    private NaviSearchDesListAdapter mAdapter;// 搜索结果列表适配器
    private ListView listView_tips;//搜索提示框
    private SearchTipsListAdapter mTipsAdapter;//搜索提示框Adapter
    /**
     * Read from the "from_yuyin" extra, and updated again by onNewIntent. onPoiSearched speaks the
     * results and starts voice selection only while this is true.
     */
    private boolean isFromYuyin;
    /**
     * Footer of the tip list that wipes the saved history. It is shown only while the list holds
     * history entries, and is hidden again whenever live tips replace them.
     */
    LinearLayout clear_footer;//清空footer

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_des_search);
        LoggerUtil.d("zeng", getLocalClassName()+":onCreate");
        isFromYuyin = getIntent().getBooleanExtra("from_yuyin", false);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mFragmentPagerAdapter);
        // The pager stays invisible. Its adapter only ever supplies one SearchDesListFragment.
        mPager.setVisibility(View.INVISIBLE);
        et_des = (EditText) findViewById(R.id.et_des);
        et_des.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field makes it focusable and removes the banner. doPoiSearch(String)
                // shows the banner again for every non-blank search.
                et_des.setFocusable(true);
                et_des.setFocusableInTouchMode(true);
                et_des.requestFocus();
                BannerManager.getInstance().removeBanner();
            }
        });
        tv_searce = (Button) findViewById(R.id.tv_search);
        btn_search_clear = (Button) findViewById(R.id.btn_search_clear);
        mListView = (ListView) findViewById(R.id.listView_search);
        listView_tips = (ListView) findViewById(R.id.listView_tips);
        XListEmptyView xListEmptyView = (XListEmptyView) findViewById(R.id.xlist_empty_view_search);
        xListEmptyView.setEmptyInfo(R.drawable.default_nav);
        mListView.setEmptyView(xListEmptyView);

        data_loading_view = (TranslucentDataLoadingView) findViewById(R.id.data_loading_view_search);

        mAdapter = new NaviSearchDesListAdapter(mContext);
        mTipsAdapter = new SearchTipsListAdapter(mContext);
        // The footer is inflated with no parent, so it only gets its layout once listView_tips
        // adopts it as a footer.
        clear_footer = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.clear_footer,null);
        listView_tips.addFooterView(clear_footer);
        clear_footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing saves an empty list instead of deleting the file. A later read then
                // returns an empty list, which the size checks treat the same as no history.
                FileUtil.saveFile(mContext,"search_his",new ArrayList<String>());
                mTipsAdapter.setList(null);
                clear_footer.setVisibility(View.GONE);
                listView_tips.setVisibility(View.GONE);
            }
        });
        clear_footer.setVisibility(View.GONE);
        listView_tips.setAdapter(mTipsAdapter);
        listView_tips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_des.getWindowToken(), 0);
                listView_tips.setVisibility(View.GONE);
                // Detaching the watcher while the tip text is written stops a fresh tips request.
                // That request's reply would otherwise hide the result list that the following
                // search fills.
                et_des.removeTextChangedListener(textWatcher);
                et_des.setText(mTipsAdapter.getItem(position));
                et_des.addTextChangedListener(textWatcher);
                doPoiSearch(et_des.getText().toString());
            }
        });
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                //查找保存
                DesSearchActivity.this.OnItemClick(position);
            }
        });
        // Puts the loading view into its loaded state so that the screen starts idle. Each search
        // sets it back to loading.
        data_loading_view.showDataLoadSuccess();

        et_des.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action is consumed. Returning false for any other action leaves
                // the default editor behaviour in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    if (getCurrentFocus().getWindowToken() != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    doPoiSearch(et_des.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });

        tv_searce.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_des.getWindowToken(), 0);
                doPoiSearch(et_des.getText().toString());
            }
        });

        btn_search_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text goes through textWatcher. That starts a tips request for the
                // empty string and hides the clear button in afterTextChanged.
                et_des.setText("");
                mAdapter.setList(null);
            }
        });
        et_des.addTextChangedListener(textWatcher);
        // The launch extras are checked in a fixed order: "des_name" wins over "nearby_poi", and
        // history is shown only when neither is present.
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
        }else {
            // The cast holds because every save of "search_his" in this class writes an ArrayList
            // of strings.
            List<String> search_his = (ArrayList<String>) FileUtil.readFile(mContext, "search_his");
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

    }

    /**
     * Acts on the adapter's selected index, not on a parameter, so that index must be set first,
     * either by OnItemClick(int) or by ItemChoiced. A POI whose id is already saved is not moved
     * or re-saved and no event is posted, but navigation still happens. New POIs go to index 0,
     * and this code puts no cap on the list.
     */
    private void OnItemClick() {
        List<CustomPoiItem> recently_pois = (ArrayList<CustomPoiItem>) FileUtil.readFile(mContext,
        "recently_poi");
        if (recently_pois!=null) {
            boolean has = false;
            for(CustomPoiItem poi:recently_pois){
                if (poi.getId().equals(mAdapter.getItem(mAdapter.getSelectedIndex()).getPoiId())){
                    has = true;
                }
            }
            if (!has) {
                PoiItem poiItem = mAdapter.getItem(mAdapter.getSelectedIndex());
                // A CustomPoiItem is built from the PoiItem's id, latitude, longitude, title and
                // snippet. Latitude and longitude are copied out of getLatLonPoint.
                CustomPoiItem customPoiItem = new CustomPoiItem(poiItem.getPoiId(),poiItem.getLatLonPoint().getLatitude(),poiItem.getLatLonPoint().getLongitude(),poiItem.getTitle(),poiItem.getSnippet());
                customPoiItem.setSnippet(poiItem.getSnippet());
                recently_pois.add(0,customPoiItem);
                FileUtil.saveFile(mContext,"recently_poi",recently_pois);
                EventBus.getDefault().post(new DesListChangeEvent());
            }
        }else{
            List<CustomPoiItem> newRecentlyPois = new ArrayList<>();
            PoiItem poiItem = mAdapter.getItem(mAdapter.getSelectedIndex());
            CustomPoiItem customPoiItem = new CustomPoiItem(poiItem.getPoiId(),poiItem.getLatLonPoint().getLatitude(),poiItem.getLatLonPoint().getLongitude(),poiItem.getTitle(),poiItem.getSnippet());
            customPoiItem.setSnippet(poiItem.getSnippet());
            newRecentlyPois.add(0,customPoiItem);
            FileUtil.saveFile(mContext,"recently_poi",newRecentlyPois);
            EventBus.getDefault().post(new DesListChangeEvent());
        }
        // The route screen receives the adapter's own PoiItem under "des_poi", not the
        // CustomPoiItem that was saved.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("des_poi", mAdapter.getItem(mAdapter.getSelectedIndex()));
        intent.putExtras(bundle);
        ActSkip.goWithNoFlag((Activity) mContext,RoutePlaningActivity.class, intent);
    }
    private void OnItemClick(int position){
        mAdapter.setSelectedIndex(position);
        OnItemClick();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Only the "des_name" extra is handled here. The watcher stays attached while the text is
        // set, so the new name triggers a tips request rather than a POI search. isFromYuyin is
        // refreshed only on this path.
        if (getIntent().getStringExtra("des_name") != null) {
            isFromYuyin = getIntent().getBooleanExtra("from_yuyin", false);
            et_des.setText(getIntent().getStringExtra("des_name"));
        }

    }

    @Override
    public void onBackPressed() {
        // Finishes directly, without going through the superclass's back handling.
        finish();
    }

    @Override
    protected boolean needBluetoothService() {
        return true;
    }

    /**
     * Every position gets a new SearchDesListFragment, and the count is fixed at one page.
     */
    private FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(
            getSupportFragmentManager()) {

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new SearchDesListFragment();
                    break;

                default:
                    fragment = new SearchDesListFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {

            return 1;
        }

    };

    /**
     * A keyword that is blank after trimming clears the results and does nothing else: no history
     * entry and no request. Otherwise the untrimmed keyword goes into history if no entry matches
     * it exactly. An existing entry is not moved to the front.
     */
    private void doPoiSearch(String keyWords) {
        if (TextUtils.isEmpty(keyWords.trim())) {
            if (mAdapter != null) {
                mAdapter.setList(null);
            }
        } else {
            BannerManager.getInstance().showBanner();
            List<String> search_his = (ArrayList<String>) FileUtil.readFile(mContext,
                    "search_his");
            if (search_his != null && search_his.size() > 0) {
                boolean has = false;
                for(String tip:search_his){
                    if (tip.equals(keyWords)){
                        has = true;
                    }
                }
                if (!has) {
                    // History is capped at 10 entries; once full, the oldest entry is dropped
                    // before the newest keyword is inserted, so the list never grows past 10.
                    if (search_his.size() >= 10) {
                        search_his.remove(search_his.size() - 1);
                        search_his.add(0,keyWords);
                        FileUtil.saveFile(mContext, "search_his", search_his);
                    } else {
                        search_his.add(0,keyWords);
                        FileUtil.saveFile(mContext, "search_his", search_his);
                    }
                }
            }else{
                List<String> newSearchHis = new ArrayList<>();
                newSearchHis.add(0,keyWords);
                FileUtil.saveFile(mContext,"search_his",newSearchHis);
            }
            // Searches the keyword with an empty type in the city code of the application's last
            // location, asking for page 0 of size 9. The results arrive asynchronously in
            // onPoiSearched.
            data_loading_view.showDataLoading();
            PoiSearch.Query query = new PoiSearch.Query(keyWords, "", DYApplication.getDYApplication()
                    .getAMapLocation().getCityCode());
            query.setPageSize(9);
            query.setPageNum(0);
            PoiSearch poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();
        }
    }
    /**
     * Searches near the user by the given POI's type description. The keyword is empty unless the
     * field text is exactly "公厕", in which case that text is also the keyword. This path writes no
     * history and does not show the banner.
     */
    private void doPoiSearch(PoiItem poiItem) {
        if (TextUtils.isEmpty(poiItem.getTitle().trim())) {
            if (mAdapter != null) {
                mAdapter.setList(null);
            }
        } else {
            PoiSearch.Query query;
            data_loading_view.showDataLoading();
            if (et_des.getText().toString().equals("公厕")){
                query = new PoiSearch.Query("公厕",poiItem.getTypeDes(), DYApplication.getDYApplication()
                        .getAMapLocation().getCityCode());
            }else{
                query = new PoiSearch.Query("",poiItem.getTypeDes(), DYApplication.getDYApplication()
                        .getAMapLocation().getCityCode());
            }
            query.setPageSize(9);
            query.setPageNum(0);
            PoiSearch poiSearch = new PoiSearch(this, query);
            // The radius around the application's last location depends on the type description:
            // 10000 m for "加油站", 5000 m for "美食", and 2000 m for any other type.
            if (poiItem.getTypeDes().equals("加油站"))
                poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(DYApplication.getDYApplication().getAMapLocation().getLatitude(),
                        DYApplication.getDYApplication().getAMapLocation().getLongitude()),10000,true));
            else if (poiItem.getTypeDes().equals("美食")){
                poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(DYApplication.getDYApplication().getAMapLocation().getLatitude(),
                        DYApplication.getDYApplication().getAMapLocation().getLongitude()),5000,true));
            }
            else{
                poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(DYApplication.getDYApplication().getAMapLocation().getLatitude(),
                        DYApplication.getDYApplication().getAMapLocation().getLongitude()),2000,true));
            }
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();
        }
    }

    @Override
    public void OnClick_my(View v) {
        // Only the tv_back view is handled, and it goes through onBackPressed, which finishes the
        // activity.
        switch (v.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int errorCode) {

        // Only error code 0 counts as success. Any other code shows a toast and switches back to
        // the result list, which still holds the previous items.
        if (errorCode == 0) {
            LoggerUtil.d("bnf", "onPoiSearched:" + poiResult.getPois().size());
            final List<PoiItem> poiItems = poiResult.getPois();
            listView_tips.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mListView.setLayoutAnimation(getListAnim());
            mAdapter.setList(poiItems);
            data_loading_view.showDataLoadSuccess();
            // The voice flow needs both the voice flag and the activity in the foreground. A
            // search with no results only speaks a notice and starts no recognition.
            if (isFromYuyin && getFLAG_FORGROUND()) {
                LoggerUtil.d("zeng", "isFromYuyin:" + isFromYuyin);
                if (poiItems.size() > 0) {
                    // After a 500 ms delay the foreground check runs again, so leaving the screen
                    // in that window cancels the prompt.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getFLAG_FORGROUND()) {
                                // The speaker listener is set before speak is called, so the end
                                // of the prompt starts recognition. The listener clears itself so
                                // that later speech does not start recognition again.
                                TtsManager.getInstance(mContext).setTtsSpeakerListener(new TtsManager.TtsSpeakerListener() {
                                    @Override
                                    public void onSpeakStart() {
                                    }

                                    @Override
                                    public void onSpeakEnd() {
                                        LoggerUtil.d("zeng", "DesSearchActivity onSpeakEnd");
                                        TtsManager.getInstance(mContext).setTtsSpeakerListener(null);
                                        if (getFLAG_FORGROUND()) {
                                            getYuYinDialog().starRecongnize();
                                        }
                                    }
                                });
                                getYuYinDialog().showSimple(false);
                                getYuYinDialog().setResultHandler(new YuYinDialog.OnResultHandler() {
                                    @Override
                                    public void onResult(String result) {
                                        // An item counts as a candidate if its similarity is above
                                        // 0.1 or one string contains the other. Among candidates,
                                        // the strictly highest similarity wins, and ties keep the
                                        // earlier item. For example, similarities of 0.05, 0.4 and
                                        // 0.4 pick index 1. If no candidate beats 0, the index
                                        // stays at 0 and the first result is chosen.
                                        int index = 0;
                                        double maxSimilar = 0;
                                        for (int k = 0; k < poiItems.size(); k++) {
                                            double similarity = StringUtil
                                                    .SimilarDegree(
                                                            poiItems.get(k).getTitle(),
                                                            result);
                                            LoggerUtil.d("bnf", poiItems.get(k).getTitle()
                                                    + "和" + result + " 相似度:" + similarity);
                                            if (similarity > 0.1
                                                    || poiItems.get(k).getTitle().contains(result)
                                                    || result.contains(poiItems.get(k).getTitle()))
                                                if (similarity > maxSimilar) {
                                                    maxSimilar = similarity;
                                                    index = k;
                                                }
                                        }
                                        LoggerUtil.d("bnf", "选择第" + index + "条");
                                        ItemChoiced(index);
                                    }
                                });
                                TtsManager.getInstance(mContext).speak("共找到" + poiItems.size() + "个结果，请选择");
                            }
                        }
                    }, 500);
                } else {
                    TtsManager.getInstance(mContext).speak("没有找到相关内容");
                }
            }
        } else {
            showToast("网络超时");
            listView_tips.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            data_loading_view.showDataLoadSuccess();
        }
    }

    @Override
    protected void ItemChoiced(int position) {
        mAdapter.setSelectedIndex(position);
        TimeCount timeCount = new TimeCount(TIME_TOTAL, TIME_INTERVAL);
        timeCount.start();

    }

    /**
     * Countdown that blinks the selected row on each tick and opens the route for that row when it
     * ends.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Navigation is deferred until the blink ends. Each ItemChoiced call starts its own
            // timer, so repeated calls open the route more than once. Nothing runs once the
            // screen is finishing.
            if (!isFinishing()) {
                DesSearchActivity.this.OnItemClick();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {

            LoggerUtil.d("bnf", "selectedItem:" + mAdapter.getSelectedIndex());

            try {
                // The parity of the remaining quarter-seconds picks the state. With 2000 ms left,
                // 8 is even and the row is highlighted; with 1750 ms left, 7 is odd and the row
                // goes back to normal.
                if ((millisUntilFinished / TIME_INTERVAL) % 2 == 0) {
                    LoggerUtil.d("bnf", "ChildCount:" + mListView.getChildCount());
                    // setSelection scrolls the row into view first. findViewWithTag then finds a
                    // row only if its tag equals the boxed index, and gives null otherwise.
                    mListView.setSelection(mAdapter.getSelectedIndex());
                    View itemView = mListView.findViewWithTag(mAdapter.getSelectedIndex());
                    if (itemView != null) {
                        itemView.setSelected(true);
                        itemView.setBackgroundResource(R.drawable.public_list_select);
                    }
                } else {
                    LoggerUtil.d("bnf", "ChildCount:" + mListView.getChildCount());
                    mListView.setSelection(mAdapter.getSelectedIndex());
                    View itemView = mListView.findViewWithTag(mAdapter.getSelectedIndex());
                    if (itemView != null) {
                        itemView.setSelected(false);
                        itemView.setBackgroundResource(R.drawable.public_list_nor);
                    }
                }
            } catch (Exception e) {
            }

        }

    }

    /**
     * Each text change sends a new Inputtips request with the trimmed text in the current city. A
     * successful reply replaces the tip list with the tip names, marks them as non-history and
     * hides the clear-history footer.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            LoggerUtil.d("zeng", "onTextChanged:" + s.toString().trim());
            final String newText = s.toString().trim();
            Inputtips inputTips = new Inputtips(DesSearchActivity.this,
                    new Inputtips.InputtipsListener() {
                        @Override
                        public void onGetInputtips(List<Tip> tipList, int rCode) {
                            LoggerUtil.d("zeng", "onGetInputtips");
                            if (rCode == 0) {// 正确返回
                                mListView.setVisibility(View.GONE);
                                listView_tips.setVisibility(View.VISIBLE);
                                clear_footer.setVisibility(View.GONE);
                                listView_tips.setLayoutAnimation(getListAnim());
                                List<String> tips = new ArrayList<String>();
                                for (int i = 0; i < tipList.size(); i++) {
                                    tips.add(tipList.get(i).getName());
                                }
                                mTipsAdapter.setIsHis(false);
                                mTipsAdapter.setList(tips);
                                data_loading_view.showDataLoadSuccess();
                            }}});
            try {
                inputTips.requestInputtips(
                        newText,
                        DYApplication.getDYApplication().getAMapLocation().getCityCode());
            } catch (AMapException e) {
                // When the request cannot be sent, the tip list is hidden and the result list is
                // shown again.
                listView_tips.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The check uses the untrimmed text, so whitespace alone still shows the clear button.
            if (TextUtils.isEmpty(et_des.getText().toString())){
                btn_search_clear.setVisibility(View.INVISIBLE);
            }else{
                btn_search_clear.setVisibility(View.VISIBLE);
            }
        }
    };

}
