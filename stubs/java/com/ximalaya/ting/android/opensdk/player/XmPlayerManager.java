// Stand-in for the audio platform's player: plays a track list with android.media.MediaPlayer (the downloaded file when set, else the play URL), in the set play mode, and reports to its status listeners on the main thread.
package com.ximalaya.ting.android.opensdk.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * One shared instance, made on the first getInstance call with the context unused, plays one track
 * at a time, and init does nothing. playIndex releases the old MediaPlayer, reports the switch,
 * then prepares a new one asynchronously from the downloaded file, else the 64 URL, else the 32
 * URL, starting it when prepared unless pause came first; completion moves on through step(1).
 * step keeps the index in single loop, picks any index in random, and otherwise wraps, so index 0
 * going back in a list of 3 gives 2. Each report walks a copy of the listener list.
 */
public class XmPlayerManager {
    private static XmPlayerManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<IXmPlayerStatusListener> listeners = new ArrayList<IXmPlayerStatusListener>();
    private final Random random = new Random();
    private CommonTrackList trackList;
    private int index;
    private XmPlayListControl.PlayMode playMode = XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP;
    private MediaPlayer player;
    private boolean prepared;
    private boolean startWhenPrepared;

    private interface Report {
        void to(IXmPlayerStatusListener listener);
    }

    public static synchronized XmPlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new XmPlayerManager();
        }
        return instance;
    }

    public void init() {
    }

    public void addPlayerStatusListener(IXmPlayerStatusListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void playList(CommonTrackList list, int startIndex) {
        trackList = list;
        playIndex(startIndex);
    }

    /** Loads the list at the given track without starting it; play() starts it. */
    public void playList(List<Track> list, int startIndex) {
        PlayableModel last = getCurrSound();
        stop();
        trackList = new CommonTrackList(list);
        index = startIndex;
        switched(last);
    }

    public CommonTrackList getCommonTrackList() {
        return trackList;
    }

    public PlayableModel getCurrSound() {
        return index >= 0 && index < getPlayListSize() ? trackList.getTracks().get(index) : null;
    }

    public int getCurrentIndex() {
        return index;
    }

    public int getPlayListSize() {
        return trackList == null ? 0 : trackList.getTracks().size();
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public int getPlayCurrPositon() {
        return prepared ? Math.min(player.getCurrentPosition(), player.getDuration()) : 0;
    }

    public void seekTo(int ms) {
        if (prepared) {
            player.seekTo(ms);
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void play() {
        if (prepared) {
            if (!player.isPlaying()) {
                player.start();
                report(l -> l.onPlayStart());
            }
        } else if (player != null) {
            startWhenPrepared = true;
        } else if (getCurrSound() != null) {
            playIndex(index);
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            report(l -> l.onPlayPause());
        } else if (player != null && !prepared) {
            startWhenPrepared = false;
            report(l -> l.onPlayPause());
        }
    }

    public void stop() {
        if (player != null) {
            release();
            report(l -> l.onPlayStop());
        }
    }

    public void playNext() {
        if (getPlayListSize() > 0) {
            playIndex(step(1));
        }
    }

    public void playPre() {
        if (getPlayListSize() > 0) {
            playIndex(step(-1));
        }
    }

    public void setPlayMode(XmPlayListControl.PlayMode mode) {
        playMode = mode;
    }

    private int step(int direction) {
        int size = getPlayListSize();
        switch (playMode) {
            case PLAY_MODEL_SINGLE_LOOP:
                return index;
            case PLAY_MODEL_RANDOM:
                return random.nextInt(size);
            default:
                return ((index + direction) % size + size) % size;
        }
    }

    private void playIndex(int newIndex) {
        PlayableModel last = getCurrSound();
        release();
        index = newIndex;
        switched(last);
        final Track track = (Track) getCurrSound();
        if (track == null) {
            return;
        }
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        startWhenPrepared = true;
        mp.setOnPreparedListener(p -> {
            prepared = true;
            report(l -> l.onBufferingStop());
            report(l -> l.onSoundPrepared());
            if (startWhenPrepared) {
                p.start();
                report(l -> l.onPlayStart());
            }
        });
        mp.setOnBufferingUpdateListener((p, percent) -> report(l -> l.onBufferProgress(percent)));
        mp.setOnCompletionListener(p -> {
            report(l -> l.onSoundPlayComplete());
            playIndex(step(1));
        });
        mp.setOnErrorListener((p, what, extra) -> {
            failed(new XmPlayerException("播放出错 " + what + "/" + extra + ": " + track.getTrackTitle()));
            return true;
        });
        String source = track.getDownloadedSaveFilePath() != null ? track.getDownloadedSaveFilePath()
                : track.getPlayUrl64() != null ? track.getPlayUrl64() : track.getPlayUrl32();
        try {
            mp.setDataSource(source);
            mp.prepareAsync();
            report(l -> l.onBufferingStart());
        } catch (Exception e) {
            failed(new XmPlayerException("无法播放 " + source + ": " + e));
        }
    }

    private void switched(final PlayableModel last) {
        final PlayableModel current = getCurrSound();
        report(l -> l.onSoundSwitch(last, current));
    }

    private void failed(final XmPlayerException e) {
        release();
        report(l -> l.onError(e));
        report(l -> l.onPlayStop());
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
            prepared = false;
        }
    }

    private void report(final Report report) {
        handler.post(() -> {
            for (IXmPlayerStatusListener listener : new ArrayList<IXmPlayerStatusListener>(listeners)) {
                report.to(listener);
            }
        });
    }
}
