/*
 * Holds one local audio file's metadata in plain fields filled through setters. getUUID returns
 * fileURI, so two songs with the same path count as the same media. The cover is never stored on
 * the object. getCoverBitmap builds it through MediaUtil, trying the file first and then the album
 * id.
 */
package com.ralvero.carbracket.media.model;

import android.graphics.Bitmap;

import com.ralvero.carbracket.media.util.MediaUtil;

/**
 * A local audio file found by the scan; its file path is its identity.
 */
public class Song implements Media {
    private String fileName;
    private String title;
    private int duration;
    private String singer;
    private String album;
    private String year;
    private String type;
    private String size;
    /**
     * The audio file's path. getUUID returns it as the id, and getCoverBitmap reads the embedded
     * cover from it.
     */
    private String fileURI;
    /**
     * The media store album id, used only as the fallback source of album art in getCoverBitmap.
     */
    private int albumId;
    private String mime_type;

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * In milliseconds.
     */
    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public String getSinger() {
        return singer;
    }

    @Override
    public void setSinger(String singer) {
        this.singer = singer;
    }

    @Override
    public String getAlbum() {
        return album;
    }

    @Override
    public void setAlbum(String album) {
        this.album = album;
    }

    @Override
    public String getYear() {
        return year;
    }

    @Override
    public void setYear(String year) {
        this.year = year;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getSize() {
        return size;
    }

    @Override
    public void setSize(String size) {
        this.size = size;
    }

    @Override
    public String getFileURI() {
        return fileURI;
    }

    @Override
    public void setFileURI(String fileURI) {
        this.fileURI = fileURI;
    }

    /**
     * Returns the path rather than a separate id, so calling setFileURI also changes the song's
     * identity.
     */
    @Override
    public String getUUID() {
        return fileURI;
    }

    @Override
    public int getAlbumId() {
        return albumId;
    }

    @Override
    public void setAlbumId(int albumid) {
        this.albumId = albumid;
    }

    @Override
    public String getMime_type() {
        return mime_type;
    }

    @Override
    public void setMime_type(String mime_type) {
        this.mime_type = mime_type;
    }

    /**
     * Decoded on each call: the picture embedded in the file, else the media store's album art,
     * else null.
     */
    @Override
    public Bitmap getCoverBitmap() {
        // Tries the picture embedded in the file at fileURI first; the album art is consulted only
        // when this returns null.
        Bitmap bitmap = MediaUtil.createCover(fileURI);
        if (bitmap == null) {
            bitmap = MediaUtil.createAlbumArtByUri(albumId);
        }
        return bitmap;
    }

    @Override
    public String getCoverUrl() {
        return null;
    }
}
