// Stand-in for the audio platform's album track page: the tracks (setTracks keeps its own copy of the list), the page count and the album's track count.
package com.ximalaya.ting.android.opensdk.model.track;

import java.util.ArrayList;
import java.util.List;

public class TrackList extends CommonTrackList {
    private int totalPage;
    private int totalCount;

    public TrackList() {
    }

    public TrackList(List<Track> tracks, int totalPage, int totalCount) {
        super(tracks);
        this.totalPage = totalPage;
        this.totalCount = totalCount;
    }

    public void setTracks(List<Track> tracks) {
        this.tracks = new ArrayList<Track>(tracks);
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
