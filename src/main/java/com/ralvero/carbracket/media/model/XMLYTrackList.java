/*
 * IPlayList holder for a plain list of opensdk Tracks; the reference is stored as given, so later
 * changes to that list show through getPlaylist.
 */
package com.ralvero.carbracket.media.model;

import com.ralvero.carbracket.media.iface.IPlayList;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.List;

public class XMLYTrackList implements IPlayList<List<Track>> {

    List<Track> trackList;

    @Override
    public List<Track> getPlaylist() {
        return trackList;
    }

    @Override
    public void setPlayList(List<Track> trackList) {
        this.trackList = trackList;
    }

}
