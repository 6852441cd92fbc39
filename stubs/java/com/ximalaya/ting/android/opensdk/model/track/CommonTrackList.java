// Stand-in for the audio platform's track list that the player takes: a list of tracks.
package com.ximalaya.ting.android.opensdk.model.track;

import java.util.ArrayList;
import java.util.List;

public class CommonTrackList {
    protected List<Track> tracks = new ArrayList<Track>();

    public CommonTrackList() {
    }

    public CommonTrackList(List<Track> tracks) {
        this.tracks = tracks;
    }

    public List<Track> getTracks() {
        return tracks;
    }
}
