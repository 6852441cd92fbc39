// Stand-in for the audio platform's album page of a category: the page's albums, the page count and the category asked for.
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

public class AlbumList {
    private final List<Album> albums;
    private final int totalPage;
    private final long categoryId;

    public AlbumList(List<Album> albums, int totalPage, long categoryId) {
        this.albums = albums;
        this.totalPage = totalPage;
        this.categoryId = categoryId;
    }

    public List<Album> getAlbums() {
        return albums;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public long getCategoryId() {
        return categoryId;
    }
}
