/*
 * Pages through the tracks of one album and gathers every loaded page into a single TrackList.
 * Listeners hear when a load begins, when it ends and when it fails. mPageId always holds the next
 * page to request and moves forward only when a non-empty page arrives. The request is built by
 * the helper in ascending order.
 */
package com.ralvero.carbracket.media.xmly;

import com.ralvero.carbracket.media.iface.ITrackLoaderListener;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XMLYTrackRetriver {

    private long albumId;

    /**
     * Holds the first page's TrackList object; the tracks of later pages are appended into its
     * track list.
     */
    private TrackList mTrackList = null;
    private boolean mLoading = false;
    private int mPageId = 1;

    List<ITrackLoaderListener> listeners = new ArrayList<>();

    public XMLYTrackRetriver(long albumId) {
        this.albumId = albumId;
    }

    public long getTotalCount(){
        return mTrackList == null ? 0 : mTrackList.getTotalCount();
    }

    /**
     * 是否可以加载更多
     */
    public boolean canLoadMore(){
        // True before any page is loaded. mPageId already points at the next page, so with 3 total
        // pages loading stops once mPageId passes 3.
        return mTrackList == null || mPageId <= mTrackList.getTotalPage();
    }

    /**
     * A late listener catches up at once: it gets the tracks loaded so far (an empty list before
     * the first page), the next page id and whether a load is in flight.
     */
    public void addListener(ITrackLoaderListener listener){
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            listener.onListenerAdded(mTrackList == null ? new ArrayList<Track>() : mTrackList.getTracks(),mPageId,mLoading);
        }
    }

    public void removeListener(ITrackLoaderListener listener){
        listeners.remove(listener);
    }

    /**
     * 加载Track
     * 并封装相应的状态
     */
    public void loadTracks(){

        //当前在加载中或者无更多，都忽略无效请求
        if (mLoading || !canLoadMore()){

            return;
        }

        //设置当前的状态为加载中
        mLoading = true;

        // Each listener is told the page number about to be requested.
        for (ITrackLoaderListener listener : listeners){
            listener.beginLoad(mPageId);
        }

        IDataCallBack<TrackList> iDataCallBack = new IDataCallBack<TrackList>() {

            @Override
            public void onSuccess(TrackList trackList) {

                //有返回数据时，页码后移并追加到已加载列表
                if (trackList != null && trackList.getTracks() != null && trackList.getTracks().size() != 0) {

                    // After page 1 arrives mPageId becomes 2, so endLoad receives the next page
                    // number, not the one just loaded.
                    mPageId++;

                    // The first non-empty page becomes the list itself, so getTotalCount and
                    // getTotalPage come from that first response.
                    if (mTrackList == null){
                        mTrackList = trackList;
                    }else {
                        mTrackList.getTracks().addAll(trackList.getTracks());
                    }
                }

                // Cleared before listeners are told, so a listener can call loadTracks from
                // endLoad and start the next page.
                mLoading = false;

                // Loops over a copy, so listeners may remove themselves inside endLoad. They
                // receive only the newly fetched tracks, and an empty list when the response is
                // null. An empty page leaves mPageId where it was, so the next call asks for the
                // same page again.
                for (ITrackLoaderListener listener : new ArrayList<>(listeners)){
                    listener.endLoad(mPageId,trackList == null ? new ArrayList<Track>() : trackList.getTracks());
                }
            }

            @Override
            public void onError(int code, String message) {
                //加载失败，重置加载状态
                mLoading = false;

                // mPageId is unchanged, so a retry requests the same page.
                for (ITrackLoaderListener listener : listeners){
                    listener.errorLoad(mPageId,code,message);
                }
            }
        };

        //调用xmly接口，加载专辑内的声音
        Map<String, String> map = XMLYRetrieveModelHelper.getInstance().getTracksRequestMap(albumId, false, mPageId);
        // Always asks for ascending order, starting from the page mPageId points at.
        CommonRequest.getTracks(map, iDataCallBack);
    }
}
