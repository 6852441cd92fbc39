/*
 * Serializable copy of an opensdk Album that keeps only the id, title, intro, announcer nickname,
 * two cover URLs and track count. setupSerizAlbum copies an Album into it and setupAlbum builds a
 * new Album back from it, so an album can pass through Serializable channels. Any Album field not
 * listed here is lost in the round trip.
 */
package com.ralvero.carbracket.media.model;

import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;

import java.io.Serializable;

public class SerizAlbum implements Serializable {

    public long id;

    public String title;

    public String intro;

    public SerizAnnouncer serizAnnouncer;

    public String coverUrlMiddle;

    public String coverUrlSmall;

    public long includeTrackCount;//专辑包含的声音数目

    /**
     * The album must have an announcer, because its nickname is read directly; a new
     * SerizAnnouncer is made rather than keeping the SDK object.
     */
    public static SerizAlbum setupSerizAlbum(Album album){
        SerizAlbum serizAlbum = new SerizAlbum();
        serizAlbum.id = album.getId();
        serizAlbum.title = album.getAlbumTitle();
        serizAlbum.intro = album.getAlbumIntro();
        SerizAnnouncer announcer = new SerizAnnouncer();
        announcer.nickname = album.getAnnouncer().getNickname();
        serizAlbum.serizAnnouncer = announcer;
        serizAlbum.coverUrlMiddle = album.getCoverUrlMiddle();
        serizAlbum.coverUrlSmall = album.getCoverUrlSmall();
        serizAlbum.includeTrackCount = album.getIncludeTrackCount();
        return serizAlbum;
    }

    /**
     * serizAnnouncer must be non-null, as setupSerizAlbum always leaves it; a SerizAlbum built by
     * hand without it makes this throw.
     */
    public static Album setupAlbum(SerizAlbum serizAlbum){
        Album album = new Album();
        album.setId(serizAlbum.id);
        album.setAlbumTitle(serizAlbum.title);
        album.setAlbumIntro(serizAlbum.intro);
        Announcer announcer = new Announcer();
        announcer.setNickname(serizAlbum.serizAnnouncer.nickname);
        album.setAnnouncer(announcer);
        album.setCoverUrlSmall(serizAlbum.coverUrlSmall);
        album.setCoverUrlMiddle(serizAlbum.coverUrlMiddle);
        album.setIncludeTrackCount(serizAlbum.includeTrackCount);
        return album;
    }
}
