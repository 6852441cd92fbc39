/*
 * Adapts XmPlayerManager to the app's ICBMediaPlayer interface as a lazily created singleton.
 * init(context) must run before any player method, since it sets up the request client and the
 * player manager and copies the loop and random flags from ConfigManager. Playback status comes
 * back through the IXmPlayerStatusListener callbacks, which check the player's real state before
 * reporting start, pause or stop to MediaService. playList loads a track list, can save it with
 * MediaSaveHelper, and then applies the play mode. An EventBus subscription updates the current
 * list's tracks with local file paths when a download finishes.
 */
package com.ralvero.carbracket.media.service;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralvero.carbracket.event.MediaControlEvent;
import com.ralvero.carbracket.media.download.XMLYDownloadEvent;
import com.ralvero.carbracket.media.download.XMLYFileUtils;
import com.ralvero.carbracket.media.iface.ICBMediaPlayer;
import com.ralvero.carbracket.media.iface.IPlayList;
import com.ralvero.carbracket.media.model.Media;
import com.ralvero.carbracket.media.model.XMLYTrack;
import com.ralvero.carbracket.media.util.MediaSaveHelper;
import com.ralvero.carbracket.overall.ConfigManager;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import de.greenrobot.event.EventBus;

import java.util.List;

public class XMLYPlayerService implements ICBMediaPlayer, IXmPlayerStatusListener {
    private String TAG = getClass().getSimpleName();
    /**
     * Key passed to CommonRequest.init in init.
     */
    private static final String APPSECRET = "YOUR_APP_SECRET";
    boolean isRandom;
    boolean isLoop;
    /**
     * True from construction and after a stop callback that finds the player not playing; cleared
     * by a start callback that finds it playing.
     */
    boolean stopped = true;
    private CommonRequest mXimalaya;
    private XmPlayerManager mPlayerManager;
    private static XMLYPlayerService instance = null;
    /**
     * Registers with EventBus in the constructor, so download events reach onEventMainThread as
     * soon as getInstance first runs.
     */
    private XMLYPlayerService() {
        EventBus.getDefault().register(this);
    }

    public void init(Context context) {
        mXimalaya = CommonRequest.getInstanse();
        mXimalaya.init(context, APPSECRET);
        mXimalaya.setDefaultPagesize(20);

        mPlayerManager = XmPlayerManager.getInstance(context);
        mPlayerManager.init();
        mPlayerManager.addPlayerStatusListener(this);

        isLoop = ConfigManager.getInstance().isMusicLoopEnable();
        isRandom = ConfigManager.getInstance().isMusicRandomEnable();
    }


    public static synchronized XMLYPlayerService getInstance() {
        if (instance == null) {
            instance = new XMLYPlayerService();
        }
        return instance;
    }

    /**
     * After any download finishes, each track in the loaded list whose download status is set gets
     * its downloaded file path, so playback can use the local copy.
     */
    public void onEventMainThread(XMLYDownloadEvent event) {
        if (event.action == XMLYDownloadEvent.Action.FINISH) {
            CommonTrackList commonTrackList = mPlayerManager.getCommonTrackList();
            if (commonTrackList != null) {
                for (Track t : commonTrackList.getTracks()) {
                    if (XMLYFileUtils.getInstance().getDownloadStatus(t)) {
                        t.setDownloadedSaveFilePath(XMLYFileUtils.getInstance().getDownloadedPath(t));
                    }
                }
            }
        }
    }

    @Override
    public int getCurrentPosition() {
        return mPlayerManager.getPlayCurrPositon();
    }

    @Override
    public int getDuration() {
        return mPlayerManager.getDuration();
    }

    @Override
    public void seekTo(int msec) {
        mPlayerManager.seekTo(msec);
    }

    @Override
    public boolean isPlaying() {
        return mPlayerManager.isPlaying();
    }

    /**
     * Stopped from a stop until the next start; paused means only "not playing".
     */
    @Override
    public boolean isStopped() {
        return stopped;
    }

    @Override
    public boolean isPause() {
        // Also true when the player is stopped or nothing has been loaded, because only isPlaying
        // is checked.
        return !mPlayerManager.isPlaying();
    }

    @Override
    public Media getCurrentMedia() {
        // Wraps the current sound in a new XMLYTrack on each call; any playable that is not a
        // Track gives null.
        PlayableModel playableModel = mPlayerManager.getCurrSound();
        if (playableModel instanceof Track) {
            XMLYTrack xmlyTrack = new XMLYTrack();
            xmlyTrack.setTrack((Track) playableModel);
            return xmlyTrack;
        }
        return null;
    }

    @Override
    public Bitmap getCurrentCoverBitmap() {
        return null;
    }

    @Override
    public String getCurrentCoverUrl() {
        return getCurrentMedia() != null ? getCurrentMedia().getCoverUrl() : null;
    }

    @Override
    public void play() {
        mPlayerManager.play();
    }

    @Override
    public void play(Media media) {

    }

    @Override
    public void playPre() {
        mPlayerManager.playPre();
    }

    @Override
    public void playNext() {
        mPlayerManager.playNext();
    }

    @Override
    public void pause() {
        mPlayerManager.pause();
    }

    @Override
    public void stop() {
        mPlayerManager.stop();
    }

    @Override
    public void setMediaPlayerVolume(float leftVolume, float rightVolume) {

    }

    @Override
    public String getMediaPlayerType() {
        return "xmly_player_type";
    }

    /**
     * Turns the two flags into one command, with random taking priority: when both are true,
     * RANDOM is applied and onPlayerModeChange then clears isLoop.
     */
    private void setPlayMode() {
        MediaControlEvent.COMMANDTYPE commandtype = MediaControlEvent.COMMANDTYPE.ORDER;
        if (isLoop || isRandom) {
            if (isRandom) {
                commandtype = MediaControlEvent.COMMANDTYPE.RANDOM;
            } else {
                commandtype = MediaControlEvent.COMMANDTYPE.LOOP;
            }
        }
        onPlayerModeChange(commandtype);
    }

    @Override
    public void onPlayerModeChange(MediaControlEvent.COMMANDTYPE commandtype) {
        switch (commandtype) {
            case LOOP:
                isLoop = true;
                isRandom = false;
                mPlayerManager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP);
                break;
            case RANDOM:
                isLoop = false;
                isRandom = true;
                mPlayerManager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_RANDOM);
                break;
            case ORDER:
                isLoop = false;
                isRandom = false;
                // ORDER maps to list loop, so ordered playback wraps from the last track to the
                // first.
                mPlayerManager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP);
                break;
        }
    }

    @Override
    public void playList(IPlayList playList, int pos) {
        playList(playList, pos, true);
    }

    /**
     * Plays a CommonTrackList, or a non-empty List whose first element is a Track; any other
     * content starts nothing but is still saved when needSave is true, and the mode is still
     * applied.
     */
    @Override
    public void playList(IPlayList playList, int pos, boolean needSave) {
        if (playList.getPlaylist() instanceof CommonTrackList) {
            mPlayerManager.playList((CommonTrackList) playList.getPlaylist(), pos);
        } else if (playList.getPlaylist() instanceof List) {
            if (((List) playList.getPlaylist()).size() > 0) {
                Object object = ((List) playList.getPlaylist()).get(0);
                if (object instanceof Track) {
                    mPlayerManager.playList((List<Track>) playList.getPlaylist(), pos);
                }
            }
        }
        if (needSave) {
            MediaSaveHelper.getInstance().saveMediaType(getMediaPlayerType());
            MediaSaveHelper.getInstance().saveTrackList(playList);
        }
        setPlayMode();
    }

    @Override
    public int getPlayListSize() {
        return mPlayerManager.getPlayListSize();
    }

    @Override
    public void onPlayStart() {
        LoggerUtil.w(TAG, "PLAYER_START");
        // The callback is reported only if the player is really playing, and only then is the
        // stopped flag cleared.
        if (isPlaying()) {
            stopped = false;
            MediaControlEvent mediaControlEvent = new MediaControlEvent();
            mediaControlEvent.action = MediaControlEvent.COMMANDTYPE.PLAYER_START;
            MediaService.getInstance().onPlayerStatusChange(this, mediaControlEvent);
        }
    }

    @Override
    public void onPlayPause() {
        LoggerUtil.w(TAG, "PLAYER_PAUSE");
        if (isPause()) {
            MediaControlEvent mediaControlEvent = new MediaControlEvent();
            mediaControlEvent.action = MediaControlEvent.COMMANDTYPE.PLAYER_PAUSE;
            MediaService.getInstance().onPlayerStatusChange(this, mediaControlEvent);
        }
    }

    @Override
    public void onPlayStop() {
        LoggerUtil.w(TAG, "PLAYER_STOP");
        // A stop callback counts only when the player is no longer playing at that moment.
        stopped = !isPlaying();
        if (isStopped()) {
            MediaControlEvent mediaControlEvent = new MediaControlEvent();
            mediaControlEvent.action = MediaControlEvent.COMMANDTYPE.PLAYER_STOP;
            MediaService.getInstance().onPlayerStatusChange(this, mediaControlEvent);
        }
    }

    @Override
    public void onSoundPlayComplete() {

    }

    @Override
    public void onSoundPrepared() {

    }

    @Override
    public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
        // Saves the new list index on each track change, which pairs with the list saved in
        // playList.
        MediaSaveHelper.getInstance().saveTrackPos(mPlayerManager.getCurrentIndex());
    }

    @Override
    public void onBufferingStart() {

    }

    @Override
    public void onBufferingStop() {

    }

    @Override
    public void onBufferProgress(int percent) {

    }

    @Override
    public void onPlayProgress(int currPos, int duration) {

    }

    @Override
    public boolean onError(XmPlayerException e) {
        // Returning false leaves the error to the player manager's default handling.
        return false;
    }
}
