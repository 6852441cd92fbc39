/*
 * Base for music scanners: subclasses implement scanMusic, may read ext for file extensions, and
 * report through searchMusicInc, whose begin and end bracket a scan.
 */
package com.ralvero.carbracket.media.local;

import com.ralvero.carbracket.media.model.Song;

import java.util.List;

/**
 * 音乐扫描抽象父类
 */

public abstract class MusicSearcherAbs {

    protected String[] ext;

    protected SearchMusicInc searchMusicInc;

    public void setSearchMusicInc(SearchMusicInc searchMusicInc) {
        this.searchMusicInc = searchMusicInc;
    }

    public abstract void scanMusic();

    public interface SearchMusicInc {

        public void begin();

        public void end(List<Song> tempFiles);
    }
}
