/*
 * Drives the full-screen music player, playing both local songs and streamed "xmly" tracks through
 * the shared MediaService singleton. On create or on a new intent, handleMediaIntent picks the
 * player type and then starts the requested song, resumes the current one, restores the last saved
 * session, or sends the user to the media list. Player events, broadcasts of media volume changes,
 * the Bluetooth controller, D-pad keys and screen gestures all lead to the same few helpers: play,
 * updatePlayer, setupCoverInfo, and the volume widget and dialog. Delayed runnables posted through
 * sendDelayAction refresh the play icon, the elapsed time text and the hiding of the controls. The
 * tap-hint count is kept in the tag of tv_tap rather than in a field.
 */
package com.ralvero.carbracket.media.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseActivity;
import com.ralvero.carbracket.bluetooth.BluetoothService;
import com.ralvero.carbracket.event.BluetoothControlEvent;
import com.ralvero.carbracket.event.MediaControlEvent;
import com.ralvero.carbracket.media.download.XMLYDownloadManager;
import com.ralvero.carbracket.media.iface.ICircleSeekTouch;
import com.ralvero.carbracket.media.iface.IPlayList;
import com.ralvero.carbracket.media.model.Media;
import com.ralvero.carbracket.media.service.MediaService;
import com.ralvero.carbracket.media.util.ConfigMedia;
import com.ralvero.carbracket.media.util.MediaSaveHelper;
import com.ralvero.carbracket.media.util.MediaUtil;
import com.ralvero.carbracket.media.view.MusicCoverView;
import com.ralvero.carbracket.media.view.VolumeWidget;
import com.ralvero.carbracket.overall.CBImageLoader;
import com.ralvero.carbracket.overall.ConfigManager;
import com.ralvero.carbracket.setting.IVolumeChange;
import com.ralvero.carbracket.setting.SettingVolumeDialog;
import com.ralvero.carbracket.util.DensityUtil;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.math.BigDecimal;

/**
 * Only the controller's OnClick_my handles clicks on btn_pre and btn_next; taps on the other
 * controls are found by hit-testing in onSingleTapUp.
 */
public class MediaPlayerMainAct extends BaseActivity {
    MusicCoverView musicCoverView;
    TextView tv_name;
    TextView tv_singer;
    TextView tv_ablum;
    TextView tv_tap;
    TextView tv_back;
    TextView tv_seek_time;
    ImageView iv_cover;
    ImageView btn_pre;
    ImageView btn_play;
    ImageView btn_next;
    ImageView iv_louder;
    ImageButton iv_order;
    ImageButton iv_list;
    VolumeWidget flVolume;
    int vSeekBarPadding;
    SettingVolumeDialog settingVolumeDialog;
    MyVolumeReceiver mVolumeReceiver;
    View emptyLayout, playLayout;
    View header;

    /**
     * Built lazily by updatePlayer and reused, so removeDelayAction can cancel a pending icon
     * refresh before a new one is posted.
     */
    private Runnable updatePlayerRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XMLYDownloadManager.getInstance();
        setContentView(R.layout.activity_music_main);
        // The detector gets every touch through dispatchTouchEvent, so swipes and taps work even
        // over child views.
        gestureDetector = new GestureDetector(DYApplication.getDYApplication(), onGestureListener);

        vSeekBarPadding = DensityUtil.dip2px(this, 55);
        // The volume receiver is registered before the views are set up, and unregis in onDestroy
        // must be its only counterpart.
        regis();
        setupViews();
        handleMediaIntent();

        // False means no auto-hide is scheduled, so the controls stay visible after launch.
        showViews(false);
    }

    private void handleMediaIntent() {
        Intent intent = getIntent();
        // Read before changeMediaPlayer runs; it decides between starting playback (no current
        // media) and resuming what the service already holds.
        boolean isFirst = MediaService.getInstance().getCurrentMedia() == null;

        // A "song" extra always selects the local player; otherwise the "cbMediaPlayerType" extra
        // is passed on as given, even when it is absent.
        Media media = (Media) intent.getSerializableExtra("song");

        String playerType = intent.getStringExtra("cbMediaPlayerType");

        if (media != null) {
            //播放本地歌曲
            MediaService.getInstance().changeMediaPlayer("local_player_type");
        } else {
            MediaService.getInstance().changeMediaPlayer(playerType);
        }

        if (isFirst) {
            //第一次进来
            if (media != null) {
                //播放本地歌曲
                play(media, true);
            } else {
                // With nothing playing and no song passed in, the last saved session is restored
                // according to the saved player type.
                String type = MediaSaveHelper.getInstance().getMediaType();
                if ("local_player_type".equals(type)) {
                    //最后一次播放的是本地
                    Media saveMedia = MediaSaveHelper.getInstance().getSavedMedia();
                    MediaService.getInstance().changeMediaPlayer("local_player_type");
                    play(saveMedia, false);
                } else if ("xmly_player_type".equals(type)) {
                    //最后一次播放的是WEB
                    IPlayList iPlayList = MediaSaveHelper.getInstance().getSavedTrackList();
                    int pos = MediaSaveHelper.getInstance().getTrackPos();
                    MediaService.getInstance().changeMediaPlayer("xmly_player_type");
                    // The saved web track list is restored at its saved position; unlike the local
                    // branch, this does not go through play(), so the play icon is not set here.
                    MediaService.getInstance().playList(iPlayList, pos, false);

                    boolean isLocal = MediaSaveHelper.getInstance().getTrackLocal();
                    Album album = MediaSaveHelper.getInstance().getSavedAlbum();

                    if (album != null) {
                        Album downloadedAlbum = XMLYDownloadManager.getInstance().getAlbumByID(album.getId());
                        // The saved "local" flag is cleared when the album is no longer downloaded
                        // or has no tracks, so btn_golist later opens the track list in online
                        // mode.
                        if (isLocal && (downloadedAlbum == null || downloadedAlbum.getIncludeTrackCount() == 0)) {
                            MediaSaveHelper.getInstance().saveTrackLocal(false);
                        }
                    }


                    checkExistMusic();
                } else {
                    // With no saved session of either kind, the screen closes and the media list
                    // opens instead.
                    ActGo(this, MediaListPagerAct.class, null);
                    finish();
                }
            }
        } else {
            // A song was already loaded, so landPage=true makes play() resume it instead of
            // toggling pause.
            play(null, true);
        }
    }

    /**
     * Handler for player events: start refreshes the cover and starts the time ticker, while stop
     * resets the cover rotation and pause only freezes it.
     */
    public void onEventMainThread(MediaControlEvent event) {
        if (event.action == MediaControlEvent.COMMANDTYPE.PLAYER_START) {
            setupCoverInfo();
            // Passing false schedules a refresh that reads the actual service state 100 ms later
            // rather than guessing the icon.
            updatePlayer(false, -1);
            beginAutoUpdateTime();
        } else if (event.action == MediaControlEvent.COMMANDTYPE.PLAYER_STOP) {
            stopRotate(true);
            updatePlayer(false, -1);
            stopAutoUpdateTime();
        } else if (event.action == MediaControlEvent.COMMANDTYPE.PLAYER_PAUSE) {
            stopRotate(false);
            updatePlayer(false, -1);
            stopAutoUpdateTime();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleMediaIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rotation is re-read from settings on every resume, so a change made on another screen
        // applies here.
        musicCoverView.setEnableRotate(ConfigManager.getInstance().isMusicRotateEnable());
        setupCoverInfo();
        showPlayMode();
        beginAutoUpdateTime();
    }

    /**
     * Reposts itself every 1000 ms only while the web player is playing; once either check fails
     * it is not posted again and the ticker stops until beginAutoUpdateTime runs.
     */
    Runnable autoUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            if ("xmly_player_type".equals(MediaService.getInstance().getMediaPlayerType())
                    && MediaService.getInstance().isPlaying()) {
                updateTime();
                sendDelayAction(this, 1000);
            }
        }
    };

    /**
     * Position and duration come in milliseconds and are divided down to whole seconds; for
     * example 65000 ms gives 65 s before formatting.
     */
    private void updateTime() {
        //Duration
        String lastTime = MediaUtil.getFormatDuration(MediaService.getInstance().getCurrentPosition() / 1000);
        String duration = MediaUtil.getFormatDuration(MediaService.getInstance().getDuration() / 1000);

        // Uses the album label as a time readout, so for web tracks it overwrites what
        // setupSongInfo put there.
        tv_ablum.setText(lastTime + " | " + duration);
    }

    public void beginAutoUpdateTime() {
        // A delay of 0 runs the first tick right away; later ticks come from the runnable posting
        // itself again.
        sendDelayAction(autoUpdateRunnable, 0);
    }

    public void stopAutoUpdateTime() {
        removeDelayAction(autoUpdateRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopRotate(false);
        // Stopping the ticker here avoids UI updates while the screen is not in front; onResume
        // starts it again.
        stopAutoUpdateTime();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    Rect vSeekbarRect = new Rect();
    private void setupViews() {
        tv_back.setText("");
        musicCoverView.setCircleSeekBarTouchListener(new ICircleSeekTouch() {
            @Override
            public void onTouch(int seekToX, int seekToY, float percentage, boolean isDragUp) {
                // Places the time bubble 20 dp left of and 60 dp above the touch point on the
                // circular seek bar.
                tv_seek_time.setTranslationX(seekToX - DensityUtil.dip2px(DYApplication.getDYApplication(), 20));
                tv_seek_time.setTranslationY(seekToY - DensityUtil.dip2px(DYApplication.getDYApplication(), 60));
                // The bubble shows while dragging and hides once the finger is lifted.
                tv_seek_time.setVisibility(isDragUp ? View.INVISIBLE : View.VISIBLE);
                // Converts the seek fraction into seconds; for example a 200000 ms track at
                // percentage 0.25 gives 200000*0.25/1000 = 50 s.
                tv_seek_time.setText(MediaUtil.getFormatDuration((int) (MediaService.getInstance().getDuration() * percentage / 1000)));
            }
        });
        flVolume.setVolumeChange(new IVolumeChange() {
            @Override
            public void change(float volume) {
                // Both the live change and the final value are applied, so the volume follows the
                // drag instead of waiting for release.
                MediaUtil.volumeSet(DYApplication.getDYApplication(), volume, false);
            }

            @Override
            public void onFinished(float volume) {
                MediaUtil.volumeSet(DYApplication.getDYApplication(), volume, false);
            }
        });
        // Starts the widget at the current system volume; later outside changes reach it through
        // MyVolumeReceiver.
        flVolume.setInitVolume(MediaUtil.volumeGet(DYApplication.getDYApplication()));

        header.setBackgroundColor(Color.TRANSPARENT);

        iv_cover.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
    }

    /**
     * Makes the header and side controls visible; with needHide true they fade out again after
     * 2500 ms unless this is called again first.
     */
    private void showViews(boolean needHide) {
        if (hideRun == null) {
            hideRun = new Runnable() {
                @Override
                public void run() {
                    hideViews(false);
                }
            };
        }
        // Cancels an earlier pending hide so only the newest call's timer is in effect.
        removeDelayAction(hideRun);

        Animation header_anim = header.getAnimation();
        if (header_anim != null) {
            // Stops a fade-out that may still be running on the header before the views are shown
            // again.
            header_anim.cancel();
        }

        header.setVisibility(View.VISIBLE);
        iv_louder.setVisibility(View.VISIBLE);
        iv_order.setVisibility(View.VISIBLE);
        iv_list.setVisibility(View.VISIBLE);
        flVolume.setVisibility(View.VISIBLE);

        if (needHide) {
            sendDelayAction(hideRun, 2500);
        }
    }
    private Runnable hideRun;
    /**
     * With immediate true the views go invisible at once and any pending delayed hide is dropped;
     * otherwise a fade-out is played.
     */
    private void hideViews(boolean immediate) {
        if (immediate) {
            removeDelayAction(hideRun);

            header.setVisibility(View.INVISIBLE);
            iv_louder.setVisibility(View.INVISIBLE);
            iv_order.setVisibility(View.INVISIBLE);
            iv_list.setVisibility(View.INVISIBLE);
            flVolume.setVisibility(View.INVISIBLE);
        } else {
            // One fade-out animation instance is started on all five views, and its start callback
            // sets them all invisible in one place.
            Animation header_anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            header_anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    header.setVisibility(View.INVISIBLE);
                    iv_louder.setVisibility(View.INVISIBLE);
                    iv_order.setVisibility(View.INVISIBLE);
                    iv_list.setVisibility(View.INVISIBLE);
                    flVolume.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            header.startAnimation(header_anim);
            iv_louder.startAnimation(header_anim);
            iv_order.startAnimation(header_anim);
            iv_list.startAnimation(header_anim);
            flVolume.startAnimation(header_anim);
        }
    }

    private GestureDetector gestureDetector;
    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Either event can be null, so both are checked before the distances are computed.
            if (e1 != null && e2 != null) {
                float dx = e2.getX() - e1.getX();
                float dy = Math.abs(e2.getY() - e1.getY());
                // A swipe counts only if it moves more than 100 px horizontally, less than 100 px
                // vertically and faster than 800 px/s; right goes to the next track and left to
                // the previous.
                if (dx > 100 && dy < 100 && velocityX > 800.0f) {
                    btn_nextClick();
                } else if (dx < -100 && dy < 100 && velocityX < -800.0f) {
                    btn_preClick();
                }
            }
            // Returns false, so the fling is never reported as consumed.
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Raw coordinates are screen-based, matching the rectangles from getGlobalVisibleRect
            // below.
            int xPos = (int) e.getRawX();
            int yPos = (int) e.getRawY();

            // A tap on one of the controls is acted on here and reports false
            boolean result = false;

            // Controls are checked in a fixed order (mute, back, list, play mode, play), and only
            // the first one hit is acted on; tapRect is reused for each check.
            iv_louder.getGlobalVisibleRect(tapRect);
            if (tapRect.contains(xPos, yPos)) {
                // Tapping the speaker icon mutes by setting the volume to 0; the receiver then
                // switches the icon to muted.
                MediaUtil.volumeSetValue(DYApplication.getDYApplication(), 0);
                LoggerUtil.w("touch", "louder_true");
            } else {

                tv_back.getGlobalVisibleRect(tapRect);
                if (tapRect.contains(xPos, yPos)) {
                    onBackPressed();
                } else {

                    iv_list.getGlobalVisibleRect(tapRect);
                    if (tapRect.contains(xPos, yPos)) {
                        btn_golist();
                    } else {

                        iv_order.getGlobalVisibleRect(tapRect);
                        if (tapRect.contains(xPos, yPos)) {

                            changePlayMode();

                        } else {

                            btn_play.getGlobalVisibleRect(tapRect);
                            if (tapRect.contains(xPos, yPos)) {

                                // Toggles play and pause: with no song and landPage false, play()
                                // pauses if the player is playing and resumes otherwise.
                                play(null, false);
                            } else {
                                result = super.onSingleTapUp(e);
                            }
                        }
                    }
                }
            }
            return result;
        }
    };
    Rect tapRect = new Rect();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's result is ignored, so normal dispatch to child views still happens for
        // every event.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shows the volume dialog and moves the level one step up or down.
     */
    private void showVolumeDialog(boolean isVolumeUp) {
        if (settingVolumeDialog != null) {
            if (!settingVolumeDialog.isShowing()) {
                settingVolumeDialog.show();
            }
            float volume = MediaUtil.volumeGet(MediaPlayerMainAct.this);
            // Rounds to one decimal, half-even, from the float's exact binary value; for example
            // 0.46f becomes 0.5, while 0.45f is stored just below 0.45 and becomes 0.4.
            float rounded = new BigDecimal(volume).setScale(1, BigDecimal.ROUND_HALF_EVEN).floatValue();
            settingVolumeDialog.setLevel(rounded);
        } else {
            // A dialog created here is not given the current level first; only later calls sync it
            // before stepping.
            settingVolumeDialog = new SettingVolumeDialog(MediaPlayerMainAct.this, null, true);
            settingVolumeDialog.show();
        }

        if (isVolumeUp) {
            settingVolumeDialog.upVolume();
        } else {
            settingVolumeDialog.downVolume();
        }
    }

    private void regis() {
        mVolumeReceiver = new MyVolumeReceiver();
        IntentFilter filter = new IntentFilter();
        // 媒体音量改变才接收信息
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(mVolumeReceiver, filter);
    }

    private void unregis() {
        unregisterReceiver(mVolumeReceiver);
    }

    private void btn_golist() {
        Intent intent = new Intent();
        // Local playback opens the list pager on its first page (index 0); web playback opens the
        // track list for the saved album with its local flag.
        if ("local_player_type".equals(MediaService.getInstance().getMediaPlayerType())) {
            intent.putExtra("list_page", 0);
            ActGo(this, MediaListPagerAct.class, intent);
        } else {
            boolean isLocal = MediaSaveHelper.getInstance().getTrackLocal();
            Album album = MediaSaveHelper.getInstance().getSavedAlbum();
            ConfigMedia.setupBundleWithAlbum(intent, album);
            intent.putExtra("xmlylocal", isLocal);
            ActGo(this, MediaXMLYTrackAct.class, intent);
        }
    }

    @Override
    protected void ActGo(Activity act, Class cls, Intent intent) {
        super.ActGo(act, cls, intent);
    }

    /**
     * Keeps the volume widget and mute icon in step with volume changes made anywhere, including
     * hardware keys and this screen's own mute.
     */
    private class MyVolumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                float currentVolume = MediaUtil.volumeGet(DYApplication.getDYApplication());
                // Skipped while the user drags the widget, so a broadcast caused by that drag does
                // not move the slider under the finger.
                if (flVolume != null && !flVolume.getIsDragging()) {
                    float rounded = new BigDecimal(currentVolume).setScale(1, BigDecimal.ROUND_HALF_EVEN).floatValue();
                    flVolume.setVolume(rounded);
                }
                // Any volume below 0.001 counts as muted for the icon.
                iv_louder.setImageResource(currentVolume < 0.001F ? R.drawable.icon_music_mute: R.drawable.icon_music_loud);
            }
        }
    }

    @Override
    protected void onDestroy() {
        unregis();
        super.onDestroy();
    }

    /**
     * Controller OK button: pauses as a user action when playing and plays otherwise.
     */
    @Override
    public void onControllerOkClick() {
        if (MediaService.getInstance() != null) {
            if (MediaService.getInstance().isPlaying()) {
                MediaService.getInstance().pauseByUser();
            } else {
                MediaService.getInstance().play();
            }
        }
    }

    @Override
    public void onBluetoothEvent(BluetoothControlEvent event) {
        // The base class handles the event first; this screen then maps left presses (normal or
        // quick) to previous track and right presses to next.
        super.onBluetoothEvent(event);
        if (event.getBluetoothControlCommand() == BluetoothControlEvent.BluetoothControlCommand.NORMAL_LEFT
                || event.getBluetoothControlCommand() == BluetoothControlEvent.BluetoothControlCommand.QUICK_LEFT) {
            btn_preClick();
            // Each track change from the controller is counted; startTextBeat uses this count to
            // stop showing the tap hint.
            addTapCount();
        } else if (event.getBluetoothControlCommand() == BluetoothControlEvent.BluetoothControlCommand.NORMAL_RIGHT
                || event.getBluetoothControlCommand() == BluetoothControlEvent.BluetoothControlCommand.QUICK_RIGHT) {
            btn_nextClick();
            addTapCount();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only D-pad up and down are taken as volume keys here; every key is still passed to
        // super.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            //音量减小
            showVolumeDialog(false);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            //音量增大
            showVolumeDialog(true);
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * The count lives in tv_tag's tag as an Integer, with a missing tag counting as 0.
     */
    public void addTapCount() {
        if (tv_tap != null) {
            Integer count = (Integer) tv_tap.getTag();
            if (count == null) {
                count = 0;
            }
            count = count + 1;
            tv_tap.setTag(count);
        }
    }

    /**
     * Reads the same tag as addTapCount and returns 0 when tv_tap or its tag is null.
     */
    public int getTapCount() {
        int count = 0;
        if (tv_tap != null) {
            Integer tagged = (Integer) tv_tap.getTag();
            if (tagged == null) {
                tagged = 0;
            }
            count = tagged;
        }
        return count;
    }

    public void startTextBeat() {
        // The hint shows only while fewer than 2 controller track changes have been counted and
        // the controller device is connected.
        if (tv_tap != null && getTapCount() < 2
                && getBluetoothService().isDeviceConnected(BluetoothService.CarDevice.CONTROLLER)) {
            tv_tap.setVisibility(View.VISIBLE);
            Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The hint hides itself when its beat animation ends.
                    tv_tap.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };
            if (tv_tap.getAnimation() != null) {
                // A running beat is left alone; a new one starts only if none was set or the
                // previous one has ended.
                if (tv_tap.getAnimation().hasEnded()) {
                    Animation beat = AnimationUtils.loadAnimation(DYApplication.getDYApplication(), R.anim.text_beat);
                    beat.setAnimationListener(animationListener);

                    tv_tap.startAnimation(beat);
                }
            } else {
                Animation beat = AnimationUtils.loadAnimation(DYApplication.getDYApplication(), R.anim.text_beat);
                beat.setAnimationListener(animationListener);

                tv_tap.startAnimation(beat);
            }
        }
    }

    /**
     * Cancels the hint animation if one is set; it does not change visibility itself.
     */
    public void stopTextBeat() {
        if (tv_tap != null && tv_tap.getAnimation() != null) {
            tv_tap.getAnimation().cancel();
        }
    }

    private void btn_preClick() {
        MediaService.getInstance().playPre();
    }

    private void btn_nextClick() {
        MediaService.getInstance().playNext();
    }

    @Override
    public void OnClick_my(View v) {
        // Clicks on other views fall to the default branch and are ignored.
        if (MediaService.getInstance() != null) {
            switch (v.getId()) {
                case R.id.btn_pre:
                    btn_preClick();
                    break;

                case R.id.btn_next:
                    btn_nextClick();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Starts the given song, resumes (landPage true) or toggles play and pause, but only when the
     * playlist is not empty.
     */
    private void play(Media song, boolean landPage) {
        if (MediaService.getInstance() == null) {
            return;
        }

        if (checkExistMusic()) {
            if (song != null) {
                // The pause icon is set at once before playback starts so the button reacts
                // without waiting for a player event.
                updatePlayer(true, 0);
                MediaService.getInstance().play(song);
            } else if (landPage) {
                updatePlayer(true, 0);
                MediaService.getInstance().play();
            } else {
                if (MediaService.getInstance().isPlaying()) {
                    updatePlayer(true, 1);
                    MediaService.getInstance().pauseByUser();
                } else {
                    updatePlayer(true, 0);
                    MediaService.getInstance().play();
                }
            }
        }
    }

    /**
     * Returns true and shows the player layout when the playlist has tracks; otherwise shows the
     * empty layout and returns false.
     */
    public boolean checkExistMusic() {
        if (MediaService.getInstance().getPlayListSize() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            playLayout.setVisibility(View.INVISIBLE);
        } else {
            emptyLayout.setVisibility(View.INVISIBLE);
            playLayout.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * With isUpdateImd true the icon is set at once from pause (0 shows the pause icon for
     * playing, 1 the play icon, other values change nothing); with false it is derived from the
     * service's state.
     */
    public void updatePlayer(boolean isUpdateImd, int pause) {
        if (btn_play != null) {
            if (isUpdateImd) {
                if (pause == 0) {
                    btn_play.setImageResource(R.drawable.icon_music_pause);
                } else if (pause == 1) {
                    btn_play.setImageResource(R.drawable.icon_music_play);
                }
            } else {
                if (MediaService.getInstance() != null) {
                    if (updatePlayerRunnable == null) {
                        updatePlayerRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // Stopped or paused shows the play icon; any other state shows
                                // pause.
                                if (MediaService.getInstance().isStopped() || MediaService.getInstance().isPause()) {
                                    btn_play.setImageResource(R.drawable.icon_music_play);
                                } else {
                                    btn_play.setImageResource(R.drawable.icon_music_pause);
                                }
                            }
                        };
                    }
                    // Drops a refresh that has not run yet, so a burst of events yields one
                    // refresh 100 ms after the last.
                    removeDelayAction(updatePlayerRunnable);//去掉犯结束的事件
                    sendDelayAction(updatePlayerRunnable, 100);
                } else {
                    // With no service the button falls back to the play icon.
                    btn_play.setImageResource(R.drawable.icon_music_play);
                }
            }
        }
    }

    public void setupCoverInfo() {
        setupSongInfo();
        startRotate();
    }

    /**
     * Fills the labels and cover from the current media; nothing changes when there is no service
     * or no current media.
     */
    public void setupSongInfo() {
        if (MediaService.getInstance() != null) {
            Media currentMedia = MediaService.getInstance().getCurrentMedia();
            if (currentMedia != null) {
                //本地歌曲
                if ("local_player_type".equals(MediaService.getInstance().getMediaPlayerType())) {

                    if (tv_name != null) {
                        tv_name.setText(currentMedia.getTitle());
                    }

                    if (tv_singer != null) {
                        tv_singer.setText(currentMedia.getSinger());
                    }

                    if (tv_ablum != null) {
                        tv_ablum.setText(currentMedia.getAlbum());
                    }

                    if (musicCoverView != null) {
                        musicCoverView.changeCover(currentMedia.getCoverBitmap());
                    }
                } else if ("xmly_player_type".equals(MediaService.getInstance().getMediaPlayerType())) {

                    if (tv_name != null) {
                        tv_name.setText(currentMedia.getTitle());
                    }

                    if (tv_singer != null) {
                        // For web tracks the second line shows the album name instead of a singer.
                        tv_singer.setText(currentMedia.getAlbum());
                    }

                    if (musicCoverView != null) {
                        // The old cover is cleared first so it is not shown while the new image
                        // loads.
                        musicCoverView.changeCover(null);
                    }

                    CBImageLoader.getInstance().loadImage(currentMedia.getCoverUrl(), new CBImageLoader.CBLoadingListener() {

                        @Override
                        public void onLoadingComplete(String url, View view, final Bitmap loadedImage) {
                            Media current = MediaService.getInstance().getCurrentMedia();
                            // The image is applied only if its URL still matches the current
                            // media's cover URL, so a slow load for an earlier track cannot
                            // replace the newer cover.
                            if (current != null && url != null && url.equals(current.getCoverUrl())) {
                                if (musicCoverView != null) {
                                    musicCoverView.changeCover(loadedImage);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    public void startRotate() {
        if (musicCoverView != null)
            musicCoverView.beginRotate();
    }

    public void stopRotate(boolean needReset) {
        if (musicCoverView != null)
            musicCoverView.stopRotate(needReset);
    }

    /**
     * Index into PLAY_MODE_ICON: 0 is in-order play, 1 is shuffle and 2 is repeat; the same values
     * are used in changePlayMode and showPlayMode.
     */
    int playMode = 0;
    int[] PLAY_MODE_ICON = new int[]{R.drawable.icon_music_order, R.drawable.icon_music_shuffle,
            R.drawable.icon_music_repeatonce};

    public void changePlayMode() {
        // Cycles 0, 1, 2, 0; for example from 2 the next mode is (2+1)%3 = 0.
        playMode = (playMode + 1) % 3;

        switch (playMode) {
            case 0: {
               /* default model*/
                ConfigManager.getInstance().setIsMusicLoopEnable(false);
                ConfigManager.getInstance().setIsMusicRandomEnable(false);
                MediaService.getInstance().onPlayerModeChange(MediaControlEvent.COMMANDTYPE.ORDER);
            }
            break;

            case 1: {
                ConfigManager.getInstance().setIsMusicRandomEnable(true);
                ConfigManager.getInstance().setIsMusicLoopEnable(false);
                MediaService.getInstance().onPlayerModeChange(MediaControlEvent.COMMANDTYPE.RANDOM);
            }
            break;

            case 2: {
                ConfigManager.getInstance().setIsMusicLoopEnable(true);
                ConfigManager.getInstance().setIsMusicRandomEnable(false);
                MediaService.getInstance().onPlayerModeChange(MediaControlEvent.COMMANDTYPE.LOOP);
            }
            break;
            default:
                break;
        }
        // The icon is updated after the settings and the service are changed, using the same
        // index.
        iv_order.setImageResource(PLAY_MODE_ICON[playMode]);
    }

    /**
     * Derives the mode from saved settings without notifying the service; if both flags were ever
     * set, random wins.
     */
    public void showPlayMode() {
        boolean loopEnable = ConfigManager.getInstance().isMusicLoopEnable();
        boolean randomEnable = ConfigManager.getInstance().isMusicRandomEnable();
        if (!loopEnable && !randomEnable) {
            //顺序模式
            playMode = 0;
        } else if (randomEnable) {
            //随机模式
            playMode = 1;
        } else {
            //循环模式
            playMode = 2;
        }
        iv_order.setImageResource(PLAY_MODE_ICON[playMode]);
    }

}
