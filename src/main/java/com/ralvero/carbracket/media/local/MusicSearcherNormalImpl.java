/*
 * Walks external storage, when present, and then the system root directory on one background
 * thread, collecting paths that end in an ext entry. It then reports songs built by
 * MediaUtil.createSongList from the manager's current list and those paths; begin and end both
 * fire on that thread.
 */
package com.ralvero.carbracket.media.local;

import android.os.Environment;

import com.ralvero.carbracket.media.util.MediaUtil;
import com.ralvero.carbracket.util.ComUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地音频获取方法1,递归获取
 */

public class MusicSearcherNormalImpl extends MusicSearcherAbs {

    /**
     * Depth-first; directories that cannot be listed are skipped, and matching is on the
     * lower-cased path, one entry per file.
     */
    private void search(File file, List<String> list, String[] ext) {
        if (file != null) {
            if (file.isDirectory()) {
                File[] listFile = file.listFiles();
                if (listFile != null) {
                    for (int i = 0; i < listFile.length; i++) {
                        search(listFile[i], list, ext);
                    }
                }
            } else {
                String filename = file.getAbsolutePath();
                for (String extension : ext) {
                    if (filename.toLowerCase().endsWith(extension)) {
                        list.add(filename);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void scanMusic() {
        new Thread() {
            @Override
            public void run() {
                if (searchMusicInc != null) {
                    searchMusicInc.begin();
                }
                List<String> tempFiles = new ArrayList<String>();

                // External paths, when searched, come before those under the root directory.
                if (ComUtil.isHaveExternalStorage()) {
                    search(Environment.getExternalStorageDirectory(), tempFiles, ext);
                }
                search(Environment.getRootDirectory(), tempFiles, ext);

                if (searchMusicInc != null) {
                    searchMusicInc.end(MediaUtil.createSongList(MusicManager.getInstance().getMusicFiles(), tempFiles));
                }
            }
        }.start();
    }
}
