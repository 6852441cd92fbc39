/*
 * Single process-wide front for several ICBMediaPlayer back ends: players register, one is chosen
 * as current by type, and each playback call is forwarded to it, with neutral defaults when none
 * is chosen. It subscribes to EventBus MediaControlEvents and turns them into calls on the current
 * player, and reposts status events from that player onto the bus. For players other than
 * "xmly_player_type" it requests audio focus on start and abandons it on stop, then handles focus
 * changes by pausing, stopping, ducking or resuming. isUserStopOrPause records a user pause or
 * stop so automatic START and RESUME events do not restart playback.
 */
package com.ralvero.carbracket.media.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.text.TextUtils;

import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.event.MediaControlEvent;
import com.ralvero.carbracket.media.iface.ICBMediaPlayer;
import com.ralvero.carbracket.media.iface.IPlayList;
import com.ralvero.carbracket.media.model.Media;
import com.ralvero.carbracket.util.LoggerUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/*
 * play music
 */

public class MediaService implements ICBMediaPlayer, AudioManager.OnAudioFocusChangeListener {
    private final static String TAG = MediaService.class.getSimpleName();
    /**
     * Current back end, null until changeMediaPlayer finds a registered player of the requested
     * type.
     */
    private ICBMediaPlayer icbMediaPlayer;
    /**
     * Kept free of duplicates; when two players share a type, changeMediaPlayer picks the one
     * registered first.
     */
    private List<ICBMediaPlayer> icbMediaPlayers = new ArrayList<ICBMediaPlayer>();
    private static MediaService instance = null;
    /**
     * Set by a user pause or stop; while true, automatic START and RESUME events are ignored. Any
     * play, next or previous clears it.
     */
    boolean isUserStopOrPause = false;

    /**
     * Registering makes onEvent receive every MediaControlEvent posted to the default bus for the
     * life of the instance.
     */
    private MediaService() {
        //register the EventBus
        EventBus.getDefault().register(this);
    }

    /**
     * Synchronized so concurrent first calls create one instance and one bus registration.
     */
    public static synchronized MediaService getInstance() {
        if (instance == null) {
            instance = new MediaService();
        }
        return instance;
    }

    public void regisMediaPlayerService(ICBMediaPlayer icbMediaPlayer) {
        if (!icbMediaPlayers.contains(icbMediaPlayer)) {
            icbMediaPlayers.add(icbMediaPlayer);
        }
    }

    /**
     * The current player is not cleared here, so a removed player can remain current.
     */
    public void unregisMediaPlayerService(ICBMediaPlayer icbMediaPlayer) {
        icbMediaPlayers.remove(icbMediaPlayer);
    }

    public ICBMediaPlayer getCurrMediaPlayer() {
        return icbMediaPlayer;
    }

    /**
     * Does nothing for an empty type or the type already current. Otherwise the old player is
     * stopped first; if no registered player matches, that stopped player stays current.
     */
    public void changeMediaPlayer(String type) {
        if (TextUtils.isEmpty(type) || type.equals(this.getMediaPlayerType()))
            return;
        stop();

        for (ICBMediaPlayer player : icbMediaPlayers) {
            if (type.equals(player.getMediaPlayerType())) {
                this.icbMediaPlayer = player;
                break;
            }
        }
    }

    @Override
    public int getCurrentPosition() {
        return null == this.icbMediaPlayer ? 0 : this.icbMediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        //duration may be zero, then there is a divide by zero exception, or return NaN(Not a number)
        return null == this.icbMediaPlayer ? 1 : this.icbMediaPlayer.getDuration();
    }

    @Override
    public void seekTo(int msec) {
        if (null != this.icbMediaPlayer) {
            this.icbMediaPlayer.seekTo(msec);
        }
    }

    @Override
    public boolean isPlaying() {
        return null == this.icbMediaPlayer ? false : this.icbMediaPlayer.isPlaying();
    }

    @Override
    public boolean isStopped() {
        return null == this.icbMediaPlayer ? true : this.icbMediaPlayer.isStopped();
    }

    @Override
    public boolean isPause() {
        return null == this.icbMediaPlayer ? false : this.icbMediaPlayer.isPause();
    }

    @Override
    public Media getCurrentMedia() {
        return null == this.icbMediaPlayer ? null : icbMediaPlayer.getCurrentMedia();
    }

    @Override
    public Bitmap getCurrentCoverBitmap() {
        return null == this.icbMediaPlayer ? null : icbMediaPlayer.getCurrentCoverBitmap();
    }

    @Override
    public String getCurrentCoverUrl() {
        return null == this.icbMediaPlayer ? null : icbMediaPlayer.getCurrentCoverUrl();
    }

    @Override
    public void play() {
        if (null != this.icbMediaPlayer) {
            isUserStopOrPause = false;
            this.icbMediaPlayer.play();
        }
    }

    @Override
    public void play(Media song) {
        if (null != this.icbMediaPlayer) {
            isUserStopOrPause = false;
            this.icbMediaPlayer.play(song);
        }
    }

    @Override
    public void playPre() {
        if (null != this.icbMediaPlayer) {
            isUserStopOrPause = false;
            this.icbMediaPlayer.playPre();
        }
    }

    @Override
    public void playNext() {
        if (null != this.icbMediaPlayer) {
            isUserStopOrPause = false;
            this.icbMediaPlayer.playNext();
        }
    }

    @Override
    public void pause() {
        if (null != this.icbMediaPlayer) {
            this.icbMediaPlayer.pause();
        }
    }

    /**
     * Marks the pause as the user's, so automatic START or RESUME events are ignored until the
     * user plays again.
     */
    public void pauseByUser() {
        isUserStopOrPause = true;
        pause();
    }

    @Override
    public void stop() {
        if (null != this.icbMediaPlayer) {
            this.icbMediaPlayer.stop();
        }
    }

    @Override
    public void setMediaPlayerVolume(float left, float right) {
        if (null != this.icbMediaPlayer) {
            this.icbMediaPlayer.setMediaPlayerVolume(left, right);
        }
    }

    /**
     * Like pauseByUser but stops; a stopped player also ignores RESUME whatever the flag says.
     */
    public void stopByUser() {
        isUserStopOrPause = true;
        stop();
    }

    @Override
    public String getMediaPlayerType() {
        return null == this.icbMediaPlayer ? "" : this.icbMediaPlayer.getMediaPlayerType();
    }

    /**
     * Status from any player other than the current one is dropped, so a player switched away from
     * goes quiet. Because this instance is itself subscribed, the reposted event also reaches
     * onEvent, whose switch has no case for PLAYER_START or PLAYER_STOP.
     */
    public void onPlayerStatusChange(ICBMediaPlayer icbMediaPlayer, MediaControlEvent event) {
        if (this.icbMediaPlayer == icbMediaPlayer) {
            // the xmly player manages audio focus itself
            if (!"xmly_player_type".equals(icbMediaPlayer.getMediaPlayerType())) {
                switch (event.action) {
                    case PLAYER_START:
                        // Request audio focus
                        AudioManager am = (AudioManager) DYApplication.getDYApplication().getSystemService(Context.AUDIO_SERVICE);
                        // Passing this as listener routes later focus losses and gains to
                        // onAudioFocusChange.
                        am.requestAudioFocus(this,
                                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                        break;
                    case PLAYER_STOP:
                        AudioManager audioManager = (AudioManager) DYApplication.getDYApplication().getSystemService(Context.AUDIO_SERVICE);
                        audioManager.abandonAudioFocus(this);
                        break;
                }
            }
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Goes to every registered player, not just the current one, so each already has the mode when
     * switched to.
     */
    @Override
    public void onPlayerModeChange(MediaControlEvent.COMMANDTYPE commandtype) {
        for (ICBMediaPlayer player : icbMediaPlayers) {
            player.onPlayerModeChange(commandtype);
        }
    }

    @Override
    public void playList(IPlayList playList, int pos) {
        if (null != this.icbMediaPlayer) {
            this.icbMediaPlayer.playList(playList, pos);
        }
    }

    @Override
    public void playList(IPlayList playList, int pos, boolean needSave) {
        if (null != this.icbMediaPlayer) {
            this.icbMediaPlayer.playList(playList, pos, needSave);
        }
    }

    @Override
    public int getPlayListSize() {
        return null == this.icbMediaPlayer ? 0 : this.icbMediaPlayer.getPlayListSize();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Pause and stop are sent as bus commands, so they go through onEvent like any other
        // command.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            LoggerUtil.w(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
            // Pause playback
            MediaControlEvent.sendCommand(MediaControlEvent.COMMANDTYPE.PAUSE);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            LoggerUtil.w(TAG, "AUDIOFOCUS_LOSS");
            // Stop playback
            MediaControlEvent.sendCommand(MediaControlEvent.COMMANDTYPE.STOP);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            LoggerUtil.w(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
            // Lower the volume
            setMediaPlayerVolume(0.05f, 0.05f);
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            LoggerUtil.w(TAG, "AUDIOFOCUS_GAIN");
            // Resume playback or Raise it back to normal
            setMediaPlayerVolume(1f, 1f);
            // Only a paused player is resumed, so regaining focus never starts a stopped or idle
            // one.
            if (this.isPause()) {
                MediaControlEvent.sendCommand(MediaControlEvent.COMMANDTYPE.RESUME);
            }
        }
    }

    /**
     * An event carrying a song first switches to "local_player_type", stopping any other back end
     * before the action runs.
     */
    public void onEvent(MediaControlEvent mediaControlEvent) {
        if (null != mediaControlEvent.song) {
            changeMediaPlayer("local_player_type");
        }
        if (null != this.icbMediaPlayer) {
            boolean isUser = mediaControlEvent.isUserBehavior;
            switch (mediaControlEvent.action) {
                case START:
                    // An automatic START plays only if the user has not paused or stopped; play
                    // clears the flag on either path.
                    if (isUser) {
                        isUserStopOrPause = false;
                        this.play(mediaControlEvent.song);
                    } else {
                        if (!isUserStopOrPause) {
                            play(mediaControlEvent.song);
                        }
                    }
                    break;
                case RESUME:
                    if (isUser) {
                        isUserStopOrPause = false;
                        // RESUME does nothing on a stopped player.
                        if (!this.isStopped()) {
                            this.play();
                        }
                    } else {
                        if (!isUserStopOrPause && !this.isStopped()) {
                            play();
                        }
                    }
                    break;
                // Previous and next ignore the user flag; both clear it through playPre and
                // playNext.
                case PREVIEW:
                    playPre();
                    break;
                case NEXT:
                    playNext();
                    break;
                case PAUSE:
                    if (isUser) {
                        isUserStopOrPause = true;
                    }
                    // The user flag is set even when nothing is playing, which still blocks later
                    // automatic resumes.
                    if (this.isPlaying()) {
                        this.pause();
                    }
                    break;
                case STOP:
                    if (isUser) {
                        isUserStopOrPause = true;
                    }
                    this.stop();
                    break;
            }
        }
    }

    /**
     * Releases audio focus held for this listener; the bus registration and the singleton remain.
     */
    public void onDestroy() {
        AudioManager audioManager = (AudioManager) DYApplication.getDYApplication().getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(this);
    }
}
