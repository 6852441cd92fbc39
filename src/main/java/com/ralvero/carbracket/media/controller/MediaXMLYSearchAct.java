/*
 * Searches albums by keyword through XMLYRetrieveModelHelper and pages the results into a list,
 * showing hot search words as the list's empty view until results arrive. Typing a keyword and
 * pressing search or tapping a hot word both call loadSearchAlbum, and scrolling near the end asks
 * for the next page with the same keyword. mKeyword, mPageId, mLoading and mSearchAlbumList are
 * shared by the request callbacks, the scroll listener and the adapter, and a new keyword resets
 * them all. Going to the player screen or going back launches another screen through ActGo, which
 * also finishes this one.
 */
package com.ralvero.carbracket.media.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseActivity;
import com.ralvero.carbracket.event.MediaControlEvent;
import com.ralvero.carbracket.media.util.ConfigMedia;
import com.ralvero.carbracket.media.util.MediaPlayerIconHelper;
import com.ralvero.carbracket.media.util.SkewDrawableHelper;
import com.ralvero.carbracket.media.view.AdjustGroup;
import com.ralvero.carbracket.media.xmly.XMLYRetrieveModelHelper;
import com.ralvero.carbracket.overall.CBImageLoader;
import com.ralvero.carbracket.util.ActSkip;
import com.ralvero.carbracket.util.ComUtil;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ralvero.carbracket.widget.DataLoadingView;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.announcer.AnnouncerList;
import com.ximalaya.ting.android.opensdk.model.word.HotWord;
import com.ximalaya.ting.android.opensdk.model.word.HotWordList;

import java.util.List;
import java.util.Map;

public class MediaXMLYSearchAct extends BaseActivity {
    Button tv_back;
    AdjustGroup ag_history;
    ListView listView;
    View footer;
    ProgressBar footer_progress;
    TextView footer_tv;
    SearchAlbumAdapter searchAlbumAdapter;
    DataLoadingView data_loading_view;
    ImageButton iv_right, iv_del;
    EditText tv_search;

    /**
     * The keyword that the current results and page counter belong to; callbacks compare against
     * it to drop stale replies.
     */
    private String mKeyword;
    /**
     * Passed with every search request along with the keyword and page.
     */
    private long mCategoryId;

    /**
     * 存储查询的专辑结构数据
     */
    private SearchAlbumList mSearchAlbumList = null;
    /**
     * 是否正在加载数据
     */
    private boolean mLoading = false;
    /**
     * 查询的页码
     */
    private int mPageId = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_search_list);

        tv_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions may deliver a null KeyEvent, hence the null check; returning true
                // consumes the action either way.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    hideKeyboard();

                    String keyword = tv_search.getText().toString();
                    if (TextUtils.isEmpty(keyword)) {
                        showToast("请输入搜索内容");
                    } else {
                        loadSearchAlbum(keyword);
                    }
                    return true;
                }
                return false;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checked only when scrolling settles. With 20 rows, endIndex is 15, so the next
                // page loads once the last visible position passes 15.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int count = view.getCount();
                    int endIndex;
                    if (count - 5 > 0) {
                        endIndex = count - 5;
                    } else {
                        endIndex = count - 1;
                    }
                    if (view.getLastVisiblePosition() > endIndex) {
                        // A null result means no page has arrived yet, so loading is allowed;
                        // otherwise it stops once mPageId passes the server's total page count.
                        if (mSearchAlbumList == null || mPageId <= mSearchAlbumList.getTotalPage()) {
                            loadSearchAlbum(mKeyword);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position is used directly as the album index, as this list adds no header rows.
                Album album = mSearchAlbumList.getAlbums().get(position);
                Intent intent = new Intent();
                intent.putExtra("xmlysearch", true);
                ConfigMedia.setupBundleWithAlbum(intent, album);
                ActSkip.go(MediaXMLYSearchAct.this, MediaXMLYTrackAct.class, intent);
            }
        });

        footer = LayoutInflater.from(this).inflate(R.layout.media_list_add_more_footer, null);
        footer_progress = (ProgressBar) footer.findViewById(R.id.progress_bar);
        footer_tv = (TextView) footer.findViewById(R.id.tv_title);

        searchAlbumAdapter = new SearchAlbumAdapter();
        // The hot words stay visible while the adapter count is 0, which is whenever
        // mSearchAlbumList is null.
        listView.setEmptyView(ag_history);
        listView.setLayoutAnimation(getListAnim());
        listView.setAdapter(searchAlbumAdapter);
        showSearchHistory();
    }

    /**
     * A new keyword clears the old results and restarts at page 1; the same keyword continues at
     * mPageId. mLoading blocks a second request for the page in flight. For example, page 1 of a
     * keyword succeeds and mPageId becomes 2, so the next scroll requests page 2.
     */
    public void loadSearchAlbum(final String keyword) {
        if (!keyword.equals(mKeyword)) {
            // Keeps the search box in step when the search came from a tapped hot word.
            tv_search.setText(keyword);
            // Cleared so that a request still pending for the old keyword cannot block the new
            // search.
            mLoading = false;
            mPageId = 1;
            mKeyword = keyword;
            mSearchAlbumList = null;
            searchAlbumAdapter.notifyDataSetChanged();
        }

        if (mLoading) {
            return;
        }
        mLoading = true;

        // Only the first page covers the screen with the loading view; later pages load behind the
        // existing rows.
        if (mPageId == 1) {
            data_loading_view.showDataLoading();
        }

        IDataCallBack<SearchAlbumList> iDataCallBack = new IDataCallBack<SearchAlbumList>() {
            @Override
            public void onSuccess(SearchAlbumList albumList) {
                // Responses for an older keyword are discarded by comparing with mKeyword, since the user
                // may have searched again before this reply arrived; they leave the loading view and
                // flag to the newer request. An empty page leaves mPageId unchanged.
                if (!keyword.equals(mKeyword)) {
                    return;
                }
                if (albumList != null && albumList.getAlbums() != null
                        && albumList.getAlbums().size() != 0) {
                    mPageId++;
                    // The first page becomes mSearchAlbumList itself, and later pages append to
                    // its album list, so getTotalPage comes from the first reply.
                    if (mSearchAlbumList == null) {
                        mSearchAlbumList = albumList;
                    } else {
                        mSearchAlbumList.getAlbums().addAll(albumList.getAlbums());
                    }
                    searchAlbumAdapter.notifyDataSetChanged();
                }
                data_loading_view.showDataLoadSuccess();
                mLoading = false;
            }

            @Override
            public void onError(int errorCode, String message) {
                if (!keyword.equals(mKeyword)) {
                    return;
                }
                // A failure on the first page shows the error in place of the list; later pages
                // only toast, keeping rows already loaded.
                if (mPageId == 1) {
                    data_loading_view.showDataLoadFailed(message);
                } else {
                    showToast(message);
                }
                mLoading = false;
            }
        };
        // mKeyword equals keyword here, because a differing keyword was copied into it above.
        Map<String, String> map = XMLYRetrieveModelHelper.getInstance().getSearchAlbumsRequestMap(mCategoryId, mKeyword, mPageId);
        XMLYRetrieveModelHelper.getInstance().getSearchAlbums(map, iDataCallBack);
    }

    public void searchAnnouncer() {
        IDataCallBack<AnnouncerList> iDataCallBack = new IDataCallBack<AnnouncerList>() {
            @Override
            public void onSuccess(AnnouncerList announcerList) {
                LoggerUtil.w("", "");
            }

            @Override
            public void onError(int code, String message) {
                LoggerUtil.w("", "");
            }
        };
        Map<String, String> map = XMLYRetrieveModelHelper.getInstance().getAnnouncerRequestMap("郭德纲", 1);
        CommonRequest.getAnnouncerList(map, iDataCallBack);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resyncs the player icon with the playback state on every resume.
        MediaPlayerIconHelper.getInstance().setupImageDrawable(iv_right);
    }

    /**
     * 接收播放状态
     */
    public void onEventMainThread(MediaControlEvent event) {
        // Only start, stop and pause change the icon; other playback commands are ignored.
        if (event.action == MediaControlEvent.COMMANDTYPE.PLAYER_START ||
                event.action == MediaControlEvent.COMMANDTYPE.PLAYER_STOP ||
                event.action == MediaControlEvent.COMMANDTYPE.PLAYER_PAUSE) {
            MediaPlayerIconHelper.getInstance().setupImageDrawable(iv_right);
        }
    }

    @Override
    public void OnClick_my(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.iv_right:
                // ActGo is overridden below, so opening the player also closes this screen.
                ActGo(this, MediaPlayerMainAct.class, null);
                break;
            case R.id.iv_del:
                clearEdit();
                break;
        }
    }

    static class Holder {
        TextView tvName, tvSp, tvPlay, tvCount;
        ImageView iv_skew_cover;

        public void setup(Album album) {
            tvName.setText(album.getAlbumTitle());
            tvSp.setText(album.getAlbumIntro());
            // The raw play count is formatted by the helper before display.
            tvPlay.setText(XMLYRetrieveModelHelper.getInstance().getFormatPlayCount(album.getPlayCount()));
            tvCount.setText(album.getIncludeTrackCount() + "集");
        }
    }

    class SearchAlbumAdapter extends BaseAdapter {
        SkewDrawableHelper skewCoverHelper = new SkewDrawableHelper();
        int skewWidth = (int) DYApplication.getDYApplication().getResources().getDimension(R.dimen.media_list_item_skew_drawable_width);
        int skewHeight = (int) DYApplication.getDYApplication().getResources().getDimension(R.dimen.common_phone_item_height);
        CBImageLoader.CBLoadingListener loadingListener = new CBImageLoader.CBLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                skewCoverHelper.setupSkewDrawable((ImageView) view, loadedImage, skewWidth, skewHeight);
            }
        };

        @Override
        public int getCount() {
            // Returns 0 while no page has arrived, which lets the empty view show the hot words.
            return mSearchAlbumList != null ? mSearchAlbumList.getAlbums().size() : 0;
        }

        @Override
        public Album getItem(int position) {
            return mSearchAlbumList.getAlbums().get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_media_album_list, null);
                holder = new Holder();
                ComUtil.initViews(convertView, holder, null);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            Album album = getItem(position);
            holder.setup(album);
            CBImageLoader.getInstance().loadImage(album.getCoverUrlMiddle(), holder.iv_skew_cover, null, loadingListener);
            return convertView;
        }
    }

    /**
     * 展示热门搜索词
     */
    private void showSearchHistory() {
        // Tapping a hot word searches with that word's text, exactly as if it were typed.
        View.OnClickListener onSearchTextClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = ((TextView) v).getText().toString();
                loadSearchAlbum(keyword);
            }
        };
        IDataCallBack<HotWordList> iDataCallBack = new IDataCallBack<HotWordList>() {
            @Override
            public void onSuccess(HotWordList hotWordList) {
                List<HotWord> list = hotWordList.getHotWordList();
                // Each hot word becomes a white 24sp TextView appended to ag_history; this runs
                // from onCreate only, so the words are added once.
                for (HotWord hotWord : list) {
                    TextView textView = new TextView(DYApplication.getDYApplication());
                    textView.setBackgroundResource(0);
                    textView.setText(hotWord.getSearchword());
                    textView.setTextColor(Color.WHITE);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    textView.setOnClickListener(onSearchTextClickListener);
                    ag_history.addView(textView);
                }
                // The loading view is also shared with searches, so this success state can be
                // replaced by a later search.
                data_loading_view.showDataLoadSuccess();
            }

            @Override
            public void onError(int code, String message) {
                data_loading_view.showDataLoadFailed(message);
            }
        };
        data_loading_view.showDataLoading();
        XMLYRetrieveModelHelper.getInstance().getHotWordList(20, iDataCallBack);
    }

    /**
     * Every navigation through ActGo from this screen finishes it, so it never stays on the back
     * stack behind the target.
     */
    @Override
    protected void ActGo(Activity from, Class to, Intent intent) {
        super.ActGo(from, to, intent);
        finish();
    }

    /**
     * Hides the keyboard before searching so the results are not covered.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tv_search.getWindowToken(), 0);
    }

    private void clearEdit() {
        tv_search.setText("");
        // mKeyword is cleared so that searching the same keyword again counts as a new search and
        // restarts from page 1.
        mKeyword = null;
        // Dropping the results makes the adapter empty, so the hot words show again.
        mSearchAlbumList = null;
        searchAlbumAdapter.notifyDataSetChanged();
        data_loading_view.showDataLoadSuccess();
    }

    /**
     * Opens the list pager with list_page set to 1; since ActGo finishes this activity, going back
     * leaves the search screen.
     */
    @Override
    public void onBackFinished() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("list_page", 1);
        ActGo(MediaXMLYSearchAct.this, MediaListPagerAct.class, intent);
    }
}
