/*
 * Plays songs from the MusicManager list through a MediaPlayer subclass and runs as a bound,
 * sticky Android service. Every playback path picks a URI with getNext, getPre, getRandomNext,
 * getExactlySong or getCurrent, and all but getCurrent also move position and currentSong; prepare
 * then resets the player and loads that URI asynchronously. The prepared listener starts playback,
 * and the completion listener picks the following song by the loop and random flags. The inner
 * player reports start, pause and stop to MediaService and saves the current song on each start.
 * onCreate must run first, because until then the player is null and the control methods do
 * nothing or return defaults.
 */
package com.ralvero.carbracket.media.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.ralvero.carbracket.event.MediaControlEvent;
import com.ralvero.carbracket.media.iface.ICBMediaPlayer;
import com.ralvero.carbracket.media.iface.IPlayList;
import com.ralvero.carbracket.media.local.MusicManager;
import com.ralvero.carbracket.media.model.Media;
import com.ralvero.carbracket.media.model.Song;
import com.ralvero.carbracket.media.util.MediaSaveHelper;
import com.ralvero.carbracket.overall.ConfigManager;
import com.ralvero.carbracket.util.LoggerUtil;

import java.util.List;
import java.util.Random;

public class MusicService extends Service implements ICBMediaPlayer {
    private String TAG = getClass().getSimpleName();
    /**
     * Null until onCreate calls initMediaPlayer, so each public control checks it before use.
     */
    private LocaleMediaPlayer mediaPlayer;
    private boolean isRandom;
    private boolean isLoop;
    /**
     * Index of currentSong in MusicManager's list, used as the base when stepping with getNext and
     * getPre.
     */
    private int position;
    private Song currentSong;

    public boolean isRandom() {
        return isRandom;
    }

    public void setIsRandom(boolean isRandom) {
        this.isRandom = isRandom;
    }

    public boolean isLoop() {
        return isLoop;
    }

    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    /**
     * Adds an isStopped flag to the stock player, so that play() knows whether a prepare is needed
     * and time reads can return 0 instead of querying an unprepared player.
     */
    class LocaleMediaPlayer extends MediaPlayer {
        boolean isStopped = true;

        @Override
        public void start() throws IllegalStateException {
            super.start();
            int extra = 0;
            //extra is 1 only for the first start after a stop or reset.
            if (isStopped) {
                isStopped = false;
                extra = 1;
            }
            // Saves the player type and currentSong through MediaSaveHelper on each start,
            // including a resume after pause, before MediaService is notified.
            MediaSaveHelper.getInstance().saveMediaType(getMediaPlayerType());
            MediaSaveHelper.getInstance().saveMedia(currentSong);
            MediaControlEvent mediaControlEvent = new MediaControlEvent();
            mediaControlEvent.action = MediaControlEvent.COMMANDTYPE.PLAYER_START;
            mediaControlEvent.extra = extra;
            MediaService.getInstance().onPlayerStatusChange(MusicService.this, mediaControlEvent);
        }

        //Whether the player has been stopped or reset since its last start.
        public boolean isStopped() {
            return isStopped;
        }

        @Override
        public void pause() throws IllegalStateException {
            super.pause();
            MediaControlEvent mediaControlEvent = new MediaControlEvent();
            mediaControlEvent.action = MediaControlEvent.COMMANDTYPE.PLAYER_PAUSE;
            MediaService.getInstance().onPlayerStatusChange(MusicService.this, mediaControlEvent);
        }

        @Override
        public int getDuration() {
            // In the Idle or Stopped state a MediaPlayer has no valid duration, so 0 is returned
            // while isStopped is set.
            return !isStopped ? super.getDuration() : 0;
        }

        @Override
        public int getCurrentPosition() {
            return !isStopped ? super.getCurrentPosition() : 0;
        }

        /**
         * A stopped MediaPlayer cannot start again until it is prepared, so this path calls
         * prepareAsync and lets the prepared listener call start; otherwise it resumes directly.
         */
        public void play() throws IllegalStateException {
            if (isStopped) {
                prepareAsync();
            } else {
                start();
            }
        }

        @Override
        public void stop() throws IllegalStateException {
            super.stop();
            isStopped = true;
            MediaControlEvent mediaControlEvent = new MediaControlEvent();
            mediaControlEvent.action = MediaControlEvent.COMMANDTYPE.PLAYER_STOP;
            MediaService.getInstance().onPlayerStatusChange(MusicService.this, mediaControlEvent);
        }

        @Override
        public void reset() throws IllegalStateException {
            // Unlike stop, a reset sends no event to MediaService; it only marks the player as
            // needing a new prepare.
            super.reset();
            isStopped = true;
        }
    }

    private void initMediaPlayer() {
        isLoop = ConfigManager.getInstance().isMusicLoopEnable();
        isRandom = ConfigManager.getInstance().isMusicRandomEnable();
        mediaPlayer = new LocaleMediaPlayer();
        // Each finished asynchronous prepare starts playback at once and then seeks to the
        // beginning.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                mediaPlayer.seekTo(0);
            }
        });
        // When a track ends, playback moves on through nextWithLoopRule, so the queue keeps going
        // without outside calls.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                nextWithLoopRule();
            }
        });
        // Resetting drops the player to Idle and sets isStopped. Returning true marks the error as
        // handled, so MediaPlayer does not also call the completion listener.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                mediaPlayer.reset();
                return true;
            }
        });
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }


    /**
     * Exceptions such as IllegalStateException from stopping an idle player are logged and not
     * passed to the caller.
     */
    @Override
    public void stop() {
        if (mediaPlayer != null) {
            try{
                mediaPlayer.stop();
            }catch (Exception ex){
                LoggerUtil.ex(ex);
            }
        }
    }

    /**
     * Frees the native player; onDestroy calls it after stop.
     */
    public void release() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            }catch (Exception ex){
                LoggerUtil.ex(ex);
            }
        }
    }

    @Override
    public void seekTo(int msec) {
        if (mediaPlayer != null){
            try{
                mediaPlayer.seekTo(msec);
            }catch (Exception ex){
                LoggerUtil.ex(ex);
            }
        }
    }

    @Override
    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            try{
                mediaPlayer.pause();
            }catch (Exception ex){
                LoggerUtil.ex(ex);
            }
        }
    }

    @Override
    public String getMediaPlayerType() {
        return "local_player_type";
    }

    /**
     * The three modes exclude one another, and any other command type leaves both flags unchanged.
     */
    @Override
    public void onPlayerModeChange(MediaControlEvent.COMMANDTYPE commandtype) {
        switch (commandtype) {
            case LOOP:
                setIsLoop(true);
                setIsRandom(false);
                break;
            case RANDOM:
                setIsRandom(true);
                setIsLoop(false);
                break;
            case ORDER:
                setIsLoop(false);
                setIsRandom(false);
                break;
        }
    }

    @Override
    public void playList(IPlayList playList, int pos) {

    }

    @Override
    public void playList(IPlayList playList, int pos, boolean needSave) {

    }

    @Override
    public int getPlayListSize() {
        return MusicManager.getInstance().getMusicFiles().size();
    }

    @Override
    public void play() {
        play(null);
    }

    /**
     * Media of any other type is ignored, while null falls through to play(Song) as a resume
     * request.
     */
    @Override
    public void play(Media media) {
        if (media == null || media instanceof Song) {
            play((Song) media);
        }
    }

    /**
     * A given song is looked up and played. With no song, it starts the next track if none has
     * been chosen, prepares the current one again after a stop, or otherwise resumes.
     */
    public void play(Song song) {
        if (song != null) {
            exact(song);
        } else if (mediaPlayer != null) {
            if (currentSong == null) {
                playNext();
            } else if (mediaPlayer.isStopped()) {
                // A reset (after an error) drops the data source, so the song is prepared again.
                prepare(getCurrent());
            } else {
                try{
                    mediaPlayer.play();
                }catch (Exception ex){
                    LoggerUtil.ex(ex);
                }
            }
        }
    }

    @Override
    public boolean isPause() {
        // Paused means the player exists, is not playing, and has not been stopped or reset since
        // its last start.
        return mediaPlayer != null && !mediaPlayer.isPlaying() && !mediaPlayer.isStopped();
    }

    @Override
    public Media getCurrentMedia() {
        return getCurrentSong();
    }

    @Override
    public Bitmap getCurrentCoverBitmap() {
        return getCurrentSong() != null ? getCurrentSong().getCoverBitmap() : null;
    }

    @Override
    public String getCurrentCoverUrl() {
        return null;
    }

    @Override
    public boolean isStopped() {
        return mediaPlayer != null ? mediaPlayer.isStopped() : true;
    }

    /**
     * Loop is checked before random here, while playNext checks random first. If the config
     * enables both flags, a finished track repeats, but playNext picks a random one.
     */
    public void nextWithLoopRule() {
        if (!isLoop) {
            if (isRandom) {
                prepare(getRandomNext());
            } else {
                prepare(getNext());
            }
        } else {
            prepare(getCurrent());
        }
    }

    public void exact(Song song) {
        prepare(getExactlySong(song));
    }

    @Override
    public void playNext() {
        if (isRandom) {
            prepare(getRandomNext());
        } else if (isLoop) {
            // In loop mode the current song is prepared again; with no current song the URI is
            // null and prepare does nothing.
            prepare(currentSong != null ? currentSong.getFileURI() : null);
        } else {
            prepare(getNext());
        }
    }

    @Override
    public void playPre() {
        if (isRandom) {
            prepare(getRandomNext());
        } else if (isLoop) {
            prepare(currentSong != null ? currentSong.getFileURI() : null);
        } else {
            prepare(getPre());
        }
    }

    /**
     * A null URI or missing player is skipped. reset comes first because setDataSource is only
     * valid in the Idle state, and the volume goes back to full on each new track.
     */
    public void prepare(String uri) {
        if (uri != null && mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                mediaPlayer.setVolume(1.0f, 1.0f);
                mediaPlayer.setDataSource(uri);
                mediaPlayer.prepareAsync();
            } catch (Exception ex) {
                LoggerUtil.ex(ex);
            }
        }
    }

    public String getNext() {
        List<Song> songs = MusicManager.getInstance().getMusicFiles();
        String uri = null;
        if (songs.size() > 0) {
            // Steps forward and wraps to the start: with 3 songs and position 2, ++position gives
            // 3, which is past index 2, so position becomes 0.
            position = ++position > songs.size() - 1 ? 0 : position;
            currentSong = songs.get(position);
            uri = currentSong.getFileURI();
        }
        return uri;
    }

    public String getPre() {
        List<Song> songs = MusicManager.getInstance().getMusicFiles();
        String uri = null;
        if (songs.size() > 0) {
            // Steps back and wraps to the end: with 3 songs and position 0, --position gives -1,
            // so position becomes 2.
            position = --position < 0 ? songs.size() - 1 : position;
            currentSong = songs.get(position);
            uri = currentSong.getFileURI();
        }
        return uri;
    }

    public String getCurrent() {
        return currentSong != null ? currentSong.getFileURI() : null;
    }

    public Song getCurrentSong() {
        return currentSong;
    }


    public String getRandomNext() {
        List<Song> songs = MusicManager.getInstance().getMusicFiles();
        String uri = null;
        if (songs.size() > 0) {
            // Draws a uniform index over the whole list, so the same song can come up again.
            position = new Random().nextInt(songs.size());
            currentSong = songs.get(position);
            uri = currentSong.getFileURI();
        }
        return uri;
    }

    /**
     * Finds the first song whose singer and title contain the query's non-null fields as
     * substrings, then sets position and currentSong to it. For example, singer "Ann" with a null
     * title matches the first candidate whose singer contains "Ann". If both query fields are
     * null, nothing matches and null is returned.
     */
    public String getExactlySong(Song song) {
        List<Song> songs = MusicManager.getInstance().getMusicFiles();
        if (songs.size() > 0) {
            for (int i = 0; i < songs.size(); i++) {
                Song candidate = songs.get(i);
                boolean matchSinger = song.getSinger() == null ? false : candidate.getSinger().contains(song.getSinger());
                boolean matchTitle = song.getTitle() == null ? false : candidate.getTitle().contains(song.getTitle());
                boolean isFind = false;
                if (song.getSinger() != null && matchSinger && song.getTitle() == null) {
                    isFind = true;
                }
                if (song.getTitle() != null && matchTitle && song.getSinger() == null) {
                    isFind = true;
                }
                if (song.getTitle() != null && song.getSinger() != null && matchTitle && matchSinger) {
                    isFind = true;
                }

                if (isFind) {
                    position = i;
                    currentSong = candidate;
                    return currentSong.getFileURI();
                }

            }
        }
        return null;
    }


    /**
     * The player is created before this service registers with MediaService and before
     * MusicManager scans for music.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initMediaPlayer();
        MediaService.getInstance().regisMediaPlayerService(this);
        MusicManager.getInstance().scanMusic();
    }

    @Override
    public void setMediaPlayerVolume(float leftVolume, float rightVolume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    private final IBinder mBinder = new LocalBinder();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed after being
        // started.
        return MusicService.START_STICKY;
    }

    /**
     * Unregisters from MediaService first, then stops and releases the player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MediaService.getInstance().unregisMediaPlayerService(this);
        stop();
        release();
    }

    /**
     * Lets components in the same process that bind to this service get the MusicService instance
     * and call it directly.
     */
    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }
}
