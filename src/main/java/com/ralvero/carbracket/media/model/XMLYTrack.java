/*
 * Adapts an opensdk Track to Media by reading each property straight from the wrapped track: the
 * track title serves as both file name and title, announcer nickname as singer, album title as
 * album, saved file path as file URI, middle cover URL as cover and data id as UUID. Properties
 * with no Track counterpart return null or 0. setTrack must be called first, because every getter
 * that reads the track dereferences it.
 */
package com.ralvero.carbracket.media.model;

import android.graphics.Bitmap;

import com.ximalaya.ting.android.opensdk.model.track.Track;

public class XMLYTrack implements Media {
    Track track;

    public Track getTrack() {
        return track;
    }

    public void setTrack(Track track) {
        this.track = track;
    }

    @Override
    public String getFileName() {
        return track.getTrackTitle();
    }

    @Override
    public void setFileName(String fileName) {

    }

    @Override
    public String getTitle() {
        return track.getTrackTitle();
    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public int getDuration() {
        return track.getDuration();
    }

    @Override
    public void setDuration(int duration) {

    }

    /**
     * Requires the track to have an announcer; a Track rebuilt by SerizTrack.setupTrack always has
     * one.
     */
    @Override
    public String getSinger() {
        return track.getAnnouncer().getNickname();
    }

    @Override
    public void setSinger(String singer) {

    }

    @Override
    public String getAlbum() {
        return track.getAlbum().getAlbumTitle();

    }

    @Override
    public void setAlbum(String album) {

    }

    @Override
    public String getYear() {
        return null;
    }

    @Override
    public void setYear(String year) {

    }

    @Override
    public String getType() {
        return null;
    }

    @Override
    public void setType(String type) {

    }

    @Override
    public String getSize() {
        return null;
    }

    @Override
    public void setSize(String size) {

    }

    /**
     * Gives a local path only if one was set on the track, as SerizTrack.setupTrack does for
     * downloaded tracks.
     */
    @Override
    public String getFileURI() {
        return track.getDownloadedSaveFilePath();
    }

    @Override
    public int getAlbumId() {
        return 0;
    }

    @Override
    public void setAlbumId(int albumid) {

    }

    @Override
    public void setFileURI(String fileURI) {

    }

    @Override
    public String getMime_type() {
        return null;
    }

    @Override
    public void setMime_type(String mime_type) {

    }

    @Override
    public Bitmap getCoverBitmap() {
        return null;
    }

    @Override
    public String getCoverUrl() {
        return track.getCoverUrlMiddle();
    }

    /**
     * Turns the numeric data id into text, for example 4567 into "4567", so two wrappers of the
     * same track give equal UUIDs.
     */
    @Override
    public String getUUID() {
        return "" + track.getDataId();
    }
}
