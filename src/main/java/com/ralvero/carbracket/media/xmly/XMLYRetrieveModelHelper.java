/*
 * Fronts the Ximalaya open SDK's CommonRequest calls through one shared instance. Category and
 * hot-word lists are fetched once and kept in fields. Callers who arrive while such a fetch is
 * running are queued, and all of them are answered when it ends. Album, search and announcer
 * lookups go straight to the SDK, and small builders make their parameter maps. Track paging for
 * each album is handed to an XMLYTrackRetriver that is created on first use and looked up by album
 * id.
 */
package com.ralvero.carbracket.media.xmly;

import android.text.TextUtils;

import com.ralvero.carbracket.media.iface.ITrackLoaderListener;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.model.word.HotWordList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XMLYRetrieveModelHelper {
    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only
     * instance.
     */
    private static XMLYRetrieveModelHelper ourInstance = new XMLYRetrieveModelHelper();

    private XMLYRetrieveModelHelper() {

    }

    public static XMLYRetrieveModelHelper getInstance() {
        return ourInstance;
    }

    /**
     * Filled by the first successful request, and nothing in this class clears them, so every
     * later call is answered from memory.
     */
    CategoryList mCategoryList;
    HotWordList mHotWordList;

    boolean mLoadingCategory;
    boolean mLoadingHotWordList;

    /**
     * Callers waiting on the request in flight; a null callback can be queued but is skipped when
     * the queue is notified.
     */
    List<IDataCallBack> mCategoryCallbacks = new ArrayList<>();
    List<IDataCallBack> mHotWordListCallbacks = new ArrayList<>();

    /**
     * A cache hit answers at once; otherwise the caller is queued, and only the caller that finds
     * no request running starts one.
     */
    public void getCategories(final IDataCallBack<CategoryList> iDataCallBack){
        if (mCategoryList != null){
            if (iDataCallBack != null){
                iDataCallBack.onSuccess(mCategoryList);
            }
            return;
        }
        // The same callback instance is queued once, so it hears the result once even if it asks
        // twice during one load.
        if (!mCategoryCallbacks.contains(iDataCallBack)) {
            mCategoryCallbacks.add(iDataCallBack);
        }

        if (mLoadingCategory){
            return;
        }

        mLoadingCategory = true;

        //加载分类
        Map<String, String> map = new HashMap<String, String>();
        CommonRequest.getCategories(map, new IDataCallBack<CategoryList>() {
            @Override
            public void onSuccess(CategoryList categoryList) {
                //设置
                mCategoryList = categoryList;

                Category category = new Category();
                category.setCategoryName("热门");
                // Inserts a "热门" entry, with only its name set, at the front. mCategoryList and
                // categoryList are the same object, so both the queued callbacks and later cache
                // hits see it. It is added only once, because later calls are served from the
                // cache.
                mCategoryList.getCategories().add(0,category);

                for (IDataCallBack callBack : mCategoryCallbacks){
                    if (callBack != null) {
                        callBack.onSuccess(categoryList);
                    }
                }
                mCategoryCallbacks.clear();

                mLoadingCategory = false;
            }

            @Override
            public void onError(int code, String message) {
                //通知原来的
                for (IDataCallBack callBack : mCategoryCallbacks){
                    if (callBack != null) {
                        callBack.onError(code, message);
                    }
                }
                // Nothing is cached on failure, so with the flag reset the next call starts a
                // fresh request.
                mCategoryCallbacks.clear();

                mLoadingCategory = false;
            }
        });
    }

    /**
     * The top value only reaches the request that fills the cache; later calls get the cached list
     * whatever top they pass.
     */
    public void getHotWordList(int top, final IDataCallBack<HotWordList> iDataCallBack) {
        if (mHotWordList != null) {
            if (iDataCallBack != null) {
                iDataCallBack.onSuccess(mHotWordList);
            }
            return;
        }

        if (!mHotWordListCallbacks.contains(iDataCallBack)) {
            mHotWordListCallbacks.add(iDataCallBack);
        }

        if (mLoadingHotWordList) {
            return;
        }

        mLoadingHotWordList = true;

        Map<String, String> map = new HashMap<String, String>();
        // For example, top 10 is sent as "10".
        map.put("top", "" + top);

        CommonRequest.getHotWords(map, new IDataCallBack<HotWordList>() {

            @Override
            public void onSuccess(HotWordList data) {

                mHotWordList = data;

                for (IDataCallBack callBack : mHotWordListCallbacks) {
                    if (callBack != null) {
                        callBack.onSuccess(data);
                    }
                }
                mHotWordListCallbacks.clear();
                mLoadingHotWordList = false;
            }

            @Override
            public void onError(int code, String message) {
                for (IDataCallBack callBack : mHotWordListCallbacks) {
                    if (callBack != null) {
                        callBack.onError(code, message);
                    }
                }
                mHotWordListCallbacks.clear();
                mLoadingHotWordList = false;
            }
        });
    }

    /**
     * Passes straight through with no caching or queuing, so each call makes its own request.
     */
    public void getAlbums(Map<String, String> specificParams, IDataCallBack<AlbumList> callback){
        CommonRequest.getAlbums(specificParams,callback);
    }

    public void getSearchAlbums(Map<String, String> specificParams, IDataCallBack<SearchAlbumList> callback){
        CommonRequest.getSearchedAlbums(specificParams,callback);
    }

    /**
     * For example, (3, "", 2) gives {category_id=3, page=2}, and (3, "rock", 2) also adds
     * tag_name=rock.
     */
    public Map<String, String> getAlbumsRequestMap(long category_id, String tag_name, int page_id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("category_id", "" + category_id);
        // 当前分类下的标签名称
        if (!TextUtils.isEmpty(tag_name)) {
            // Only reached for a non-null, non-empty tag, so an empty tag drops the key rather
            // than sending a blank value.
            params.put("tag_name", tag_name);
        }
        params.put("page", "" + page_id);// 第几页
        return params;
    }

    public Map<String, String> getSearchAlbumsRequestMap(long category_id, String tag_name, int page_id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("category_id", "" + category_id);
        // Here tag_name becomes the search text, and it is put even when null or empty.
        params.put("q", tag_name);//搜索关键词
        params.put("page", "" + page_id);// 第几页
        return params;
    }

    public Map<String, String> getAlbumsByAnnouncerRequestMap(int aid, String tag_name, int page_id){
        Map<String, String> params = new HashMap<String, String>();
        params.put("aid", "" + aid);
        params.put("page", "" + page_id);// 第几页
        return params;
    }

    public Map<String, String> getAnnouncerRequestMap(String q, int page_id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("q", q);
        // Fixed values sent with every announcer search.
        params.put("vcategory_id", "0");
        params.put("calc_dimension", "3");
        params.put("page", "" + page_id);// 第几页
        return params;
    }

    //专辑ID对应的track列表加载器
    Map<Long,XMLYTrackRetriver> trackListMap = new HashMap<>();

    /**
     * The first listener for an album creates its retriever and starts page 1. Later listeners
     * just join, and they get a snapshot of what has loaded so far through onListenerAdded.
     */
    public void addTrackListener(long albumId, ITrackLoaderListener listener){

        XMLYTrackRetriver xmlyTrackRetriver = trackListMap.get(albumId);
        boolean needLoad = false;
        if (xmlyTrackRetriver == null){
            xmlyTrackRetriver = new XMLYTrackRetriver(albumId);
            needLoad = true;
            trackListMap.put(albumId, xmlyTrackRetriver);
        }
        // Added before loadTracks, so this listener also gets beginLoad for the first page.
        xmlyTrackRetriver.addListener(listener);
        if (needLoad){
            xmlyTrackRetriver.loadTracks();
        }
    }

    /**
     * Asks for the next page only when an album already has a retriever from addTrackListener. The
     * retriever itself ignores the call while a load runs or when no pages remain.
     */
    public void loadTrack(long albumId){
        XMLYTrackRetriver xmlyTrackRetriver = trackListMap.get(albumId);
        if (xmlyTrackRetriver != null){
            xmlyTrackRetriver.loadTracks();
        }
    }

    public boolean canLoadMore(long albumId) {
        XMLYTrackRetriver xmlyTrackRetriver = trackListMap.get(albumId);
        if (xmlyTrackRetriver != null){
            return xmlyTrackRetriver.canLoadMore();
        }
        // An album with no retriever reports no more pages, so callers must register a listener
        // before paging.
        return false;
    }

    public long getTotalTrackCount(long albumId) {
        XMLYTrackRetriver xmlyTrackRetriver = trackListMap.get(albumId);
        if (xmlyTrackRetriver != null){
            return xmlyTrackRetriver.getTotalCount();
        }
        return 0;
    }



    public void removeTrackListener(long albumId,ITrackLoaderListener listener){
        XMLYTrackRetriver xmlyTrackRetriver = trackListMap.get(albumId);
        // The retriever stays in the map with its loaded pages, so a listener added again later
        // gets those tracks without a new request.
        if (xmlyTrackRetriver != null && listener != null){
            xmlyTrackRetriver.removeListener(listener);
        }
    }

    public Map<String, String> getTracksRequestMap(long album_id, boolean isDesc,
                                                   int page_id) {
        Map<String, String> params = new HashMap<String, String>();
        // For example, album 42, ascending, page 1 gives {album_id=42, sort=asc, page=1}.
        params.put("album_id", "" + album_id);// 专辑ID
        // 正序/反序
        params.put("sort", isDesc ? "desc" : "asc");
        params.put("page", "" + page_id);// 第几页
        return params;
    }

    public String getFormatPlayCount(long playCount) {
        String playCountStr = null;

        // Integer division drops the remainder: 123456 gives "12万", 5600 gives "5千" and 999 gives
        // "999". Negative counts fail both > 0 tests and print as they are.
        long wan =  playCount / 10000;
        if (wan > 0) {
            playCountStr = wan + "万";
        } else {
            long qian = playCount / 1000;
            if (qian > 0) {
                playCountStr = qian + "千";
            } else {
                playCountStr = playCount + "";
            }
        }
        return playCountStr;
    }

}
