// Stand-in for the audio platform's announcer search page: the announcers found.
package com.ximalaya.ting.android.opensdk.model.announcer;

import com.ximalaya.ting.android.opensdk.model.album.Announcer;

import java.util.List;

public class AnnouncerList {
    private final List<Announcer> announcers;

    public AnnouncerList(List<Announcer> announcers) {
        this.announcers = announcers;
    }
}
