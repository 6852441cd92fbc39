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
     * 当分页加载数据时调用
     * @param tracks
     * @param position
     * @param stop
     */
    public void addListener(List<Track> tracks, int position, boolean stop);

    /**
     * 数据加载失败
     * @param pageNum
     * @param code
     * @param message
     */
    public void errorLoad(int pageNum, int code, String message);

    /**
     * 所有数据加载完成
     * @param pagNum
     * @param tracks
     */
    public void endLoad(int pagNum, List<Track> tracks);
}
