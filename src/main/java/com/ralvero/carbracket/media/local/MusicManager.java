/*
 * Lazily created singleton that keeps the songs found by a scanner and answers lookups over them.
 * The constructor gives the default cursor-based searcher the .mp3 extension list and a callback.
 * That callback's begin sets the loading flag and sends SCAN_BEGIN; its end swaps in a copy of the
 * results, clears the flag and sends SCAN_FINISH.
 */
package com.ralvero.carbracket.media.local;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.event.MediaControlEvent;
import com.ralvero.carbracket.media.model.Song;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 获取本地音频文件管理类
 */

public class MusicManager {

    private static MusicManager musicManager = null;

    private MusicManager() {
        // Instance fields are initialised before this body runs, although they are written below
        // it.
        musicSearcher.ext = ext;
        musicSearcher.setSearchMusicInc(searchMusicInc);
    }

    public static synchronized MusicManager getInstance() {
        if (null == musicManager) {
            musicManager = new MusicManager();
        }
        return musicManager;
    }

    // 音乐文件符合的扩展名
    private static final String[] ext = {".mp3"};

    public boolean isLoading() {
        return isLoading.get();
    }

    public List<Song> getMusicFiles() {
        return musicFiles;
    }

    /**
     * Each known singer is followed by a newline, once per song, so duplicates repeat; entries
     * marked <unknown> are skipped.
     */
    public String getAllSingers() {
        String singers = "";
        List<Song> songs = getMusicFiles();
        for (Song song : songs) {
            if (!song.getSinger().equals("<unknown>")) {
                singers += song.getSinger() + "\n";
            }
        }
        return singers;
    }

    /**
     * The loop never stops early, so the last song in list order whose singer contains name wins;
     * null when none matches, and an empty name matches every song.
     */
    public Song getSingerByName(String name) {
        List<Song> songs = getMusicFiles();
        Song found = null;
        for (Song song : songs) {
            if (song.getSinger().contains(name)) {
                found = song;
            }
        }
        return found;
    }

    /**
     * Same scan over titles: the last containing match wins, null if none.
     */
    public Song getSongByName(String name) {
        List<Song> songs = getMusicFiles();
        Song found = null;
        for (Song song : songs) {
            if (song.getTitle().contains(name)) {
                found = song;
            }
        }
        return found;
    }

    public String getAllSongNames() {
        String names = "";
        List<Song> songs = getMusicFiles();
        for (Song song : songs) {
            names += song.getTitle() + "\n";
        }
        return names;
    }

    /**
     * Skipped while the flag is set; begin sets it from the searcher's own thread.
     */
    public void scanMusic() {
        if (!isLoading.get()) {
            musicSearcher.scanMusic();
        }
    }


    /**
     * Runs the given searcher with the same extensions and callback whatever the loading flag
     * says; the default searcher stays in place.
     */
    public void forceScan(MusicSearcherAbs searcher) {
        searcher.ext = ext;
        searcher.setSearchMusicInc(searchMusicInc);
        searcher.scanMusic();
    }

    /**
     * Asks the system media scanner to rescan the external storage root and the system root, with
     * no mime types given, and scans the music list only after both paths have reported.
     */
    public void forceScan() {
        final String exPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        final String inPath = Environment.getRootDirectory().getAbsolutePath();
        MediaScannerConnection.scanFile(DYApplication.getDYApplication(), new String[]{exPath, inPath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    boolean isExScanned = false;
                    boolean isInScanned = false;

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        if (Environment.getRootDirectory().getAbsolutePath().equals(path)) {
                            isInScanned = true;
                        }
                        if (Environment.getExternalStorageDirectory().getAbsolutePath().equals(path)) {
                            isExScanned = true;
                        }
                        // Each callback marks its own path, so the scan runs after the later of
                        // the two reports; if one never reports, no scan follows.
                        if (isExScanned && isInScanned) {
                            scanMusic();
                        }
                    }
                });
    }

    private MusicSearcherAbs musicSearcher = new MusicSearcherCursorImpl();

    private MusicSearcherAbs.SearchMusicInc searchMusicInc = new MusicSearcherAbs.SearchMusicInc() {

        @Override
        public void begin() {
            isLoading.set(true);
            MediaControlEvent.sendCommand(MediaControlEvent.COMMANDTYPE.SCAN_BEGIN);
        }

        @Override
        public void end(List<Song> tempFiles) {
            // Called on the scanner thread; a new list takes the old one's place, so a caller that
            // is going through the old list finishes it unchanged.
            musicFiles = new ArrayList<>(tempFiles);
            // The flag is cleared after the volatile list is replaced, so a caller that sees
            // isLoading false also sees the new list.
            isLoading.set(false);
            MediaControlEvent.sendCommand(MediaControlEvent.COMMANDTYPE.SCAN_FINISH);
        }
    };

    private AtomicBoolean isLoading = new AtomicBoolean(false);

    // 音乐文件列表
    private volatile List<Song> musicFiles = new ArrayList<>();
}
