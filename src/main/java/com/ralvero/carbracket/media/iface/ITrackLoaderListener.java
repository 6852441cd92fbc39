package com.ralvero.carbracket.media.iface;

import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.List;

/**
 * 具体音频loader监听器
 */
public interface ITrackLoaderListener {

    /**
     * 加载开始,主要是执行第一次请求
     * @param pageNum
     */
    public void beginLoad(int pageNum);

    /**
     * 监听器加入时调用，给出已加载的声音、下一页页码和是否正在加载
     * @param tracks
     * @param pageNum
     * @param loading
     */
    public void onListenerAdded(List<Track> tracks, int pageNum, boolean loading);

    /**
     * 数据加载失败
     * @param pageNum
     * @param code
     * @param message
     */
    public void errorLoad(int pageNum, int code, String message);

    /**
     * 所有数据加载完成
     * @param pageNum
     * @param tracks
     */
    public void endLoad(int pageNum, List<Track> tracks);
}
