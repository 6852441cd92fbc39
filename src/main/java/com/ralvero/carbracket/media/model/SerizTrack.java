/*
 * Serializable snapshot of an opensdk Track, keeping album id and title, announcer nickname, cover
 * and play URLs, duration, play count and download details. setupSerizTrack flattens a Track into
 * it, and setupTrack rebuilds a Track from it. The saved file path is not stored; setupTrack
 * instead asks XMLYFileUtils whether the track is downloaded and, if so, restores the path. The
 * nested album and announcer are fresh copies, so both must be non-null in each direction.
 */
package com.ralvero.carbracket.media.model;

import com.ralvero.carbracket.media.download.XMLYFileUtils;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.io.Serializable;

public class SerizTrack implements Serializable {

    /**
     * Only id and title are filled by setupSerizTrack; intro, covers and track count stay at their
     * defaults.
     */
    public SerizAlbum serizAlbum;

    public SerizAnnouncer serizAnnouncer;

    /** 类型*/
    public String kind;

    /** 声音播放的次数 */
    public int playCount;

    /** 声音文件下载地址 */
    public String downloadUrl;

    /**
     * Same id that XMLYTrack turns into its UUID string, so a track keeps its identity across a
     * round trip.
     */
    public long dataId;

    /** 声音封面图url */
    public String CoverUrlSmall;
    public String CoverUrlMiddle;

    /** 声音时长 */
    public int  duration;

    /** 超品电台流畅度播放地址 */
    public String playUrl32;

    /** 超品电台高品质播放地址 */
    public String playUrl64;

    /** 声音标题 */
    public String trackTitle;

    /** 下载声音的大小 */
    public long downloadSize;

    /** 声音的下载状态 */
    public int downloadStatus;

    /**
     * The track must have an album and an announcer, since both are dereferenced. kind is always
     * set to "track" rather than copied, so a rebuilt Track carries that kind whatever it had
     * before.
     */
    public static SerizTrack setupSerizTrack(Track track){
        SerizTrack serizTrack = new SerizTrack();
        SerizAlbum serizAlbum = new SerizAlbum();
        serizAlbum.id = track.getAlbum().getAlbumId();
        serizAlbum.title = track.getAlbum().getAlbumTitle();
        serizTrack.serizAlbum = serizAlbum;
        SerizAnnouncer announcer = new SerizAnnouncer();
        announcer.nickname = track.getAnnouncer().getNickname();
        serizTrack.serizAnnouncer = announcer;
        serizTrack.setKind("track");
        serizTrack.setPlayCount(track.getPlayCount());
        serizTrack.setDownloadUrl(track.getDownloadUrl());
        serizTrack.setDataId(track.getDataId());
        serizTrack.setCoverUrlSmall(track.getCoverUrlSmall());
        serizTrack.setCoverUrlMiddle(track.getCoverUrlMiddle());
        serizTrack.setDuration(track.getDuration());
        serizTrack.setPlayUrl32(track.getPlayUrl32());
        serizTrack.setPlayUrl64(track.getPlayUrl64());
        serizTrack.setTrackTitle(track.getTrackTitle());
        serizTrack.setDownloadSize(track.getDownloadSize());
        serizTrack.setDownloadStatus(track.getDownloadStatus());
        return serizTrack;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getDataId() {
        return dataId;
    }

    public void setDataId(long dataId) {
        this.dataId = dataId;
    }

    public String getCoverUrlSmall() {
        return CoverUrlSmall;
    }

    public void setCoverUrlSmall(String coverUrlSmall) {
        CoverUrlSmall = coverUrlSmall;
    }

    public String getCoverUrlMiddle() {
        return CoverUrlMiddle;
    }

    public void setCoverUrlMiddle(String coverUrlMiddle) {
        CoverUrlMiddle = coverUrlMiddle;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getPlayUrl32() {
        return playUrl32;
    }

    public void setPlayUrl32(String playUrl32) {
        this.playUrl32 = playUrl32;
    }

    public String getPlayUrl64() {
        return playUrl64;
    }

    public void setPlayUrl64(String playUrl64) {
        this.playUrl64 = playUrl64;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public void setTrackTitle(String trackTitle) {
        this.trackTitle = trackTitle;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    /**
     * serizAlbum and serizAnnouncer must be non-null, as setupSerizTrack always leaves them. The
     * album becomes a SubordinatedAlbum, the type a Track holds, with only id and title set.
     */
    public static Track setupTrack(SerizTrack serizTrack){
        Track track = new Track();
        SubordinatedAlbum album = new SubordinatedAlbum();
        album.setAlbumId(serizTrack.serizAlbum.id);
        album.setAlbumTitle(serizTrack.serizAlbum.title);
        track.setAlbum(album);
        Announcer announcer = new Announcer();
        announcer.setNickname(serizTrack.serizAnnouncer.nickname);
        track.setAnnouncer(announcer);
        track.setKind(serizTrack.getKind());
        track.setPlayCount(serizTrack.getPlayCount());
        track.setDownloadUrl(serizTrack.getDownloadUrl());
        track.setDataId(serizTrack.getDataId());
        track.setCoverUrlSmall(serizTrack.getCoverUrlSmall());
        track.setCoverUrlMiddle(serizTrack.getCoverUrlMiddle());
        track.setDuration(serizTrack.getDuration());
        track.setPlayUrl32(serizTrack.getPlayUrl32());
        track.setPlayUrl64(serizTrack.getPlayUrl64());
        track.setTrackTitle(serizTrack.getTrackTitle());
        track.setDownloadSize(serizTrack.getDownloadSize());
        track.setDownloadStatus(serizTrack.getDownloadStatus());
        // The download path is not part of the snapshot, so it is looked up again: only when
        // XMLYFileUtils reports the track downloaded is the path it returns set on the track.
        if(XMLYFileUtils.getInstance().getDownloadStatus(track))
            track.setDownloadedSaveFilePath(XMLYFileUtils.getInstance().getDownloadedPath(track));
        return track;
    }
}
