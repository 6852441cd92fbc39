/*
 * Builds the song list from the MediaStore audio tables on a new thread, reading the external
 * volume first and the internal one after, between the callback's begin and end. Each row becomes
 * a Song unless it lasts under a minute or its path lies under the XMLYFileUtils media path.
 */
package com.ralvero.carbracket.media.local;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.media.download.XMLYFileUtils;
import com.ralvero.carbracket.media.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取本地音乐方法2,使用cursor实现类
 */

public class MusicSearcherCursorImpl extends MusicSearcherAbs {
    private static final String[] MIME_TYPES = {"audio/mpeg", "audio/x-ms-wma"};

    @Override
    public void scanMusic() {
        // Each call starts its own thread, so the content queries never run on the caller's
        // thread.
        new Thread() {
            @Override
            public void run() {
                if (searchMusicInc != null) {
                    searchMusicInc.begin();
                }
                List<Song> songs = getSongs(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                songs.addAll(getSongs(MediaStore.Audio.Media.INTERNAL_CONTENT_URI));
                if (searchMusicInc != null) {
                    searchMusicInc.end(songs);
                }
            }
        }.start();
    }

    private List<Song> getSongs(Uri uri) {
        Cursor cursor = DYApplication.getDYApplication().getContentResolver()
                .query(uri, null, null, null, "title_key");
        List<Song> songs = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                String fileUri = cursor.getString(
                        cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                /**
                 * 过滤掉小于1min的以及喜马拉雅下载目录中的音频文件
                 */
                if (duration < 1 * 60 * 1000 || fileUri
                        .startsWith(XMLYFileUtils.getInstance().getMediaPath())) {
                    continue;
                }
                Song song = new Song();
                song.setDuration(duration);
                song.setFileURI(fileUri);
                song.setMime_type(cursor
                        .getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE)));
                song.setTitle(
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                song.setAlbum(
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                song.setAlbumId(
                        cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                song.setFileName(
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                song.setSinger(
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                songs.add(song);
            } while (cursor.moveToNext());
        }
        // query may return null, leaving an empty list; otherwise the cursor is closed after the
        // last row.
        if (cursor != null) {
            cursor.close();
        }
        return songs;
    }
}
