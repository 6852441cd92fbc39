/*
 * Declares the common contract a media player offers: starting a single Media or an entry of an
 * IPlayList, play, pause and stop with state checks, volume and play-mode changes, cover art,
 * duration, position and seeking, and stepping to the next or previous entry.
 */
package com.ralvero.carbracket.media.iface;

import android.graphics.Bitmap;

import com.ralvero.carbracket.event.MediaControlEvent;
import com.ralvero.carbracket.media.model.Media;

/**
 * 播放器统一接口
 */

public interface ICBMediaPlayer {

    public void setMediaPlayerVolume(float left, float right);

    /**
     * The play mode arrives as a MediaControlEvent command type, the same enum used for control
     * commands.
     */
    public void onPlayerModeChange(MediaControlEvent.COMMANDTYPE playMode);

    public void play(Media media);

    public void playList(IPlayList iPlayList, int position);

    /**
     * Overload of playList that also takes needSave; the two-argument form leaves that choice to
     * the implementation.
     */
    public void playList(IPlayList iPlayList, int position, boolean needSave);

    public void play();

    public void pause();

    public void stop();

    public boolean isPause();

    public boolean isPlaying();

    public boolean isStopped();

    public Media getCurrentMedia();

    public String getMediaPlayerType();

    public String getCurrentCoverUrl();

    public Bitmap getCurrentCoverBitmap();

    public int getDuration();

    public int getCurrentPosition();

    public void seekTo(int msec);

    public int getPlayListSize();

    public void playNext();

    public void playPre();
}
