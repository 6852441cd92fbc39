/*
 * Describes a playable media item as one serializable set of metadata, location and cover
 * properties, so players and play lists can treat local files and online tracks alike.
 */
package com.ralvero.carbracket.media.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public interface Media extends Serializable {

    public String getFileName();

    public void setFileName(String fileName);

    public String getTitle();

    public void setTitle(String title);

    public int getDuration();

    public void setDuration(int duration);

    public String getSinger();

    public void setSinger(String singer);

    public String getAlbum();

    public void setAlbum(String album);

    public String getYear();

    public void setYear(String year);

    public String getType();

    public void setType(String type);

    public String getSize();

    public void setSize(String size);

    public String getFileURI();

    public String getUUID();

    public int getAlbumId();

    public void setAlbumId(int albumid);

    public void setFileURI(String fileURI);

    public String getMime_type();

    public void setMime_type(String mime_type);

    /**
     * A cover may come as a bitmap or as a URL; XMLYTrack, for one, returns null here and gives
     * only a URL.
     */
    public Bitmap getCoverBitmap();

    public String getCoverUrl();


}
