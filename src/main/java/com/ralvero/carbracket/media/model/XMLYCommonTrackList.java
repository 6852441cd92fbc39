/*
 * Wraps an opensdk CommonTrackList as an IPlayList; it only stores and returns the list, which is
 * null until setPlayList is called.
 */
package com.ralvero.carbracket.media.model;

import com.ralvero.carbracket.media.iface.IPlayList;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;

public class XMLYCommonTrackList implements IPlayList<CommonTrackList> {
    CommonTrackList commonTrackList;

    @Override
    public CommonTrackList getPlaylist() {
        return commonTrackList;
    }

    @Override
    public void setPlayList(CommonTrackList commonTrackList) {
        this.commonTrackList = commonTrackList;
    }
}
