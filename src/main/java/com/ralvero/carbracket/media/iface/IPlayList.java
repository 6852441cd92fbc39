/*
 * Generic holder for a playlist of type T, set and read back.
 */
package com.ralvero.carbracket.media.iface;

/**
 * 播放列表统一接口
 */

public interface IPlayList<T> {

    public void setPlayList(T t);

    public T getPlaylist();
}
