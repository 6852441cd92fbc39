/*
 * Runs the app's media screens end to end under Robolectric: local songs scanned from a fake media
 * store, online albums and tracks, search, downloads with offline play, and pausing for calls,
 * spoken prompts and the voice overlay. FreshApp resets the media singletons and installs
 * MediaStoreProvider before the application starts, so each test begins from a cold process that
 * the app's own start-up fills. Tests drive activities through ActivityControllers kept in
 * screens, follow the app's own startActivity calls with next, and advance the main looper by
 * fixed simulated times between steps. Download progress arrives on EventBus and is collected in
 * downloads; tearDown unwinds the screens, the bus registration and the player.
 */
package com.ralvero.carbracket.media;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvero.carbracket.TestDYApplication;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseActivity;
import com.ralvero.carbracket.activity.base.BaseFragment;
import com.ralvero.carbracket.media.controller.MediaListPagerAct;
import com.ralvero.carbracket.media.controller.MediaPlayerMainAct;
import com.ralvero.carbracket.media.controller.MediaXMLYAlbumFragment;
import com.ralvero.carbracket.media.controller.MediaXMLYDownLoadAct;
import com.ralvero.carbracket.media.controller.MediaXMLYOfflineFragment;
import com.ralvero.carbracket.media.controller.MediaXMLYSearchAct;
import com.ralvero.carbracket.media.controller.MediaXMLYTrackAct;
import com.ralvero.carbracket.media.database.DateBaseXMLYDBManager;
import com.ralvero.carbracket.media.download.XMLYDownloadEvent;
import com.ralvero.carbracket.media.download.XMLYDownloadManager;
import com.ralvero.carbracket.media.download.XMLYFileUtils;
import com.ralvero.carbracket.media.local.MusicManager;
import com.ralvero.carbracket.media.service.MediaService;
import com.ralvero.carbracket.media.service.MusicService;
import com.ralvero.carbracket.media.service.XMLYPlayerService;
import com.ralvero.carbracket.media.xmly.XMLYRetrieveModelHelper;
import com.ralvero.carbracket.overall.BannerManager;
import com.ralvero.carbracket.overall.ConfigManager;
import com.ralvero.carbracket.overall.YuYinBannerManager;
import com.ralvero.carbracket.yuyin.tts.TtsManager;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifiers give a 1024 by 600 dp landscape mdpi screen, so list children and grid cells are
 * laid out at a known size before getChildAt reads them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi", application = MediaJobsTest.FreshApp.class)
public class MediaJobsTest {

    /**
     * Robolectric keeps static fields from test to test; the media singletons are dropped (and taken off the bus)
     * before the application starts, so that each test starts like a new process. The device's media store is there
     * before the app starts.
     */
    public static class FreshApp extends TestDYApplication {
        /**
         * Runs its reset before super.onCreate, so the app's own start-up finds cleared singletons
         * and the registered media store.
         */
        @Override
        public void onCreate() {
            try {
                // Each listed class is scanned for static fields of its own type, the field
                // holding its shared instance; other static fields keep what the last test left in
                // them.
                for (Class<?> c : new Class<?>[]{MediaService.class, XMLYPlayerService.class, XMLYDownloadManager.class,
                        MusicManager.class, XmPlayerManager.class, ConfigManager.class, DateBaseXMLYDBManager.class,
                        XMLYFileUtils.class, XMLYRetrieveModelHelper.class, YuYinBannerManager.class, BannerManager.class,
                        TtsManager.class}) {
                    for (Field f : c.getDeclaredFields()) {
                        // Only an exact type match counts, so a field declared as a superclass or
                        // interface type is not reset.
                        if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                            f.setAccessible(true);
                            Object old = f.get(null);
                            // The old instance is taken off the default EventBus first; otherwise
                            // it would still receive this test's events after the field is
                            // cleared.
                            if (old != null && EventBus.getDefault().isRegistered(old)) {
                                EventBus.getDefault().unregister(old);
                            }
                            Object fresh = null;
                            // XMLYRetrieveModelHelper alone gets a new instance, built through its
                            // no-argument constructor opened with setAccessible; every other
                            // matching field is set to null.
                            if (c == XMLYRetrieveModelHelper.class) {
                                Constructor<?> make = c.getDeclaredConstructor();
                                make.setAccessible(true);
                                fresh = make.newInstance();
                            }
                            f.set(null, fresh);
                        }
                    }
                }
                // A real 40 by 40 PNG is written to the cache directory, so the album art path
                // that the store returns names a file that decodes to a bitmap.
                File art = new File(getCacheDir(), "art.png");
                try (FileOutputStream out = new FileOutputStream(art)) {
                    Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                // Set before the provider is registered; query reads this static on every album
                // lookup.
                MediaStoreProvider.albumArt = art.getPath();
            } catch (Exception e) {
                // Reflection and file errors become unchecked, so application start fails outright
                // rather than running with half-reset singletons.
                throw new RuntimeException(e);
            }
            // Registered under the authority "media", the one MediaStore content URIs use, and
            // before super.onCreate so that any query made during start-up already reaches it.
            Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
            super.onCreate();
        }
    }

    /** The media store: songs of the external volume and the art of their albums. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Each row is title, artist, album, duration in ms and file path; query adds an album id
         * and MIME type and takes the display name from the path. The third row is a 3000 ms file
         * under Notifications, and the song list expects only two entries, so the app leaves that
         * row out.
         */
        static final String[][] SONGS = {
                {"夜空中最亮的星", "逃跑计划", "世界", "240000", "/sdcard/Music/star.mp3"},
                {"平凡之路", "朴树", "猎户星座", "300000", "/sdcard/Music/road.mp3"},
                {"提示音", "<unknown>", "系统", "3000", "/sdcard/Notifications/ding.mp3"}};
        /**
         * Path of the PNG written by FreshApp; null until FreshApp sets it.
         */
        static String albumArt;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Any URI under the albums path, whatever album id it ends in, gets one row with the
            // same art path.
            if (uri.getPath().startsWith("/external/audio/albums/")) {
                MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Audio.AlbumColumns.ALBUM_ART});
                c.addRow(new Object[]{albumArt});
                return c;
            }
            // Every other URI gets these columns, but only the external audio URI fills them, so
            // the internal volume or any other table reads as empty.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.DISPLAY_NAME});
            if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
                for (int i = 0; i < SONGS.length; i++) {
                    String[] s = SONGS[i];
                    // Album ids run 1 to 3 by row position; for the first row the display name is
                    // star.mp3.
                    c.addRow(new Object[]{s[0], s[1], s[2], s[3], s[4], i + 1, "audio/mpeg", new File(s[4]).getName()});
                }
            }
            return c;
        }

        /**
         * Writes and type lookups do nothing: getType and insert return null, and delete and
         * update report zero rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;
    /**
     * Every activity opened through open, in the order opened, so tearDown can take each one down.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Download actions posted on EventBus since setUp, in arrival order; tests poll it with
     * waitFor and clear it to watch for a fresh BEGIN.
     */
    private final List<XMLYDownloadEvent.Action> downloads = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every data source reports 240000 ms, four minutes, with a preparation delay of 0, so
        // prepare completes once the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(240000, 0));
        // Animations off, as the developer setting does: the cover turns for a whole song, which each idle would play out.
        ValueAnimator.setDurationScale(0);
        // Registered so that onEvent collects download events; greenrobot's bus finds that handler
        // by its method name.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistered before the screens close, so events raised while they are destroyed do not
        // land in the list.
        EventBus.getDefault().unregister(this);
        for (ActivityController<?> c : screens) {
            // Screens go through pause, stop and destroy in the order they were opened, so their
            // own cleanup runs.
            c.pause().stop().destroy();
        }
        // Playback is stopped here because the service singleton outlives the activities until
        // FreshApp clears it at the next start.
        MediaService.getInstance().stop();
        // The animator scale is process-wide, so it is put back for whatever runs next.
        ValueAnimator.setDurationScale(1);
    }

    /**
     * Called by EventBus for each XMLYDownloadEvent posted while this object is registered.
     */
    public void onEvent(XMLYDownloadEvent event) {
        downloads.add(event.action);
    }

    /** The music service that the app started scans the media store. */
    private static void waitForScan() throws Exception {
        // Waits until the manager has stopped loading and holds at least one file; isLoading alone
        // would also be false before any scan had begun.
        waitFor(() -> !MusicManager.getInstance().isLoading() && !MusicManager.getInstance().getMusicFiles().isEmpty());
    }

    private void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network with a connected one of type Wi-Fi or mobile; no broadcast
        // is sent here, so a receiver learns of the change only when the caller sends
        // CONNECTIVITY_ACTION.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Lets posted work and the next frames run. */
    private static void idle() {
        // Advances the simulated clock by 50 ms and runs each main-looper task due in that span;
        // background threads are not waited for.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 10 s of wall-clock time: each round advances the looper 50 ms and sleeps
        // 20 ms of real time, so background threads can post their results back to the main
        // looper.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(20);
        }
        // One last idle lets a result posted just before the check reach the screen; the assertion
        // then turns a timeout into a failure instead of a silent pass.
        idle();
        assertTrue(done.getAsBoolean());
    }

    private Intent next(Class<?> screen) {
        // Drains the queue of started activities: intents for other screens are consumed and
        // dropped on the way, so a later call cannot find them.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Matched by full class name; an intent with no component is skipped.
            if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        // The queue ran out before any intent for the wanted screen turned up.
        throw new AssertionError("not started: " + screen.getSimpleName());
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup runs create, start, post-create, resume and visible; the window then gains focus
        // as it would on a device.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true);
        screens.add(c);
        // Two simulated seconds let the new screen's posted loads and delayed work run before it
        // is inspected.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return c.get();
    }

    /** The screen below comes back to the front with the intent that asked for it. */
    private void backTo(Activity act, Intent intent) {
        // Finds the controller of that activity and replays what bringing it to the front does:
        // pause, onNewIntent with the intent, resume. An activity not opened through open is left
        // alone, and only the looper is idled.
        for (ActivityController<?> c : screens) {
            if (c.get() == act) {
                c.pause().newIntent(intent).resume();
            }
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static <T> T page(MediaListPagerAct pager, int i) {
        // FragmentPagerAdapter tags each page it creates as android:switcher: plus the pager view
        // id and position, so a page is found without a handle on the adapter; a page not yet
        // created gives null, and the cast returns whatever type the caller names.
        return (T) pager.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
    }

    private static ListView tab(MediaListPagerAct pager, int i) {
        // In these tests page 0 lists local songs, 1 online albums and 2 offline albums, each in a
        // view with the id listView.
        return (ListView) MediaJobsTest.<BaseFragment>page(pager, i).getView().findViewById(R.id.listView);
    }

    private static void tap(Activity act, View v) {
        // tap lets 500 ms pass after the touch, so the click and any work it posts run; touch
        // alone is used where a check must come before that.
        touch(act, v);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** Touches the middle of the view, down and up, and lets nothing posted run. */
    private static void touch(Activity act, View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // Centre of the view in screen coordinates; a 100 by 40 view at (200, 300) is touched at
        // (250, 320).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t; the up carries an event time 50 ms later.
        act.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        act.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static int icon(View v) {
        // Reads back the resource id that the shadow recorded when the drawable was loaded from
        // resources.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    /** Flings the list to its end; the list pages when it comes to rest near its end. */
    private static void scrollToEnd(ListView list) {
        // A velocity of 10000 px/s towards the end carries the list past its last rows; three
        // simulated seconds let the fling stop and any page it loads be shown.
        list.fling(10000);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(android.widget.AdapterView<?> list, int position) {
        // A fresh row is built from the adapter with no view to reuse, so positions off screen can
        // be read; getChildAt only reaches rows laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** The colour that the drawable shows right of its middle. */
    private static int colour(Drawable d) {
        // A missing drawable reads as 0, which differs from the opaque colour the cover wait
        // compares against, so the wait keeps polling.
        if (d == null) return 0;
        // Drawn at its intrinsic size; a 40 by 40 drawable is sampled at pixel (30, 20).
        Bitmap drawn = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(drawn));
        return drawn.getPixel(drawn.getWidth() * 3 / 4, drawn.getHeight() / 2);
    }

    private static String nowPlaying() {
        // Title of whatever MediaService holds as current, whether a local song or an online
        // track.
        return MediaService.getInstance().getCurrentMedia().getTitle();
    }

    /**
     * Follows a local song from the scan into the list, into playback and onto the player screen,
     * then checks play, pause, next, previous and the cover fade there.
     */
    @Test
    public void j16_localSongsScannedListedPlayedAndShownNowPlaying() throws Exception {
        waitForScan();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);

        // The music card opens the player; with nothing played before it sends the user to the list.
        assertTrue(open(MediaPlayerMainAct.class, null).isFinishing());
        // The player's redirect is taken from the started-activity queue and opened as the device
        // would open it.
        MediaListPagerAct pager = open(MediaListPagerAct.class, next(MediaListPagerAct.class));
        ListView songs = tab(pager, 0);
        // The store returns three rows but two are listed; row 1 is the second song.
        assertEquals(2, songs.getAdapter().getCount());
        assertEquals("平凡之路", text(row(songs, 1), R.id.tvName));
        assertEquals("朴树", text(row(songs, 1), R.id.tvSp));
        // 300000 ms is 300 s, shown as minutes and seconds: 05:00.
        assertEquals("05:00", text(row(songs, 1), R.id.tvTime));

        // Clicking position 1 plays that song rather than the first.
        shadowOf(songs).performItemClick(1);
        idle();
        assertTrue(MediaService.getInstance().isPlaying());
        assertEquals("平凡之路", nowPlaying());

        // The right-hand title button starts the player for the song now playing.
        pager.findViewById(R.id.iv_right).performClick();
        MediaPlayerMainAct player = open(MediaPlayerMainAct.class, next(MediaPlayerMainAct.class));
        // Two more seconds let the cover load and its fade run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("平凡之路", text(player.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("朴树", text(player.getWindow().getDecorView(), R.id.tv_singer));
        assertEquals("猎户星座", text(player.getWindow().getDecorView(), R.id.tv_ablum));
        ImageView cover = (ImageView) player.findViewById(R.id.iv_cover);
        // The cover is set as a TransitionDrawable, a fade from the image shown to the album art.
        assertTrue(cover.getDrawable() instanceof TransitionDrawable);
        // A rotation above 0 shows that the cover's spin has started.
        assertTrue(cover.getRotation() > 0);
        // With music volume 6 the expected level is 1000 + 9000 * 6 / 15 = 1000 + 3600 = 4600 in
        // integer arithmetic; at 15 it would reach 10000.
        assertEquals(1000 + 9000 * 6 / 15, ((ImageView) player.findViewById(R.id.ivVolume)).getDrawable().getLevel());

        // The button shows at once what the next tap will do.
        View play = player.findViewById(R.id.btn_play);
        // No idle after the touch: the icon must already have switched before the service acts.
        touch(player, play);
        assertEquals(R.drawable.icon_music_play, icon(play));
        idle();
        // After idling, the service has paused.
        assertFalse(MediaService.getInstance().isPlaying());
        touch(player, play);
        assertEquals(R.drawable.icon_music_pause, icon(play));
        idle();
        assertTrue(MediaService.getInstance().isPlaying());
        // Next from the second song wraps to the first, as only two songs are listed.
        tap(player, player.findViewById(R.id.btn_next));
        assertEquals("夜空中最亮的星", nowPlaying());
        // Previous goes back to the second.
        tap(player, player.findViewById(R.id.btn_pre));
        assertEquals("平凡之路", nowPlaying());
        // each new cover fades in from the one shown, not from the chain of earlier fades
        assertFalse(((TransitionDrawable) cover.getDrawable()).getDrawable(0) instanceof TransitionDrawable);
        // A further second checks that the title shown still follows the current song after the
        // two switches.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("平凡之路", text(player.getWindow().getDecorView(), R.id.tv_name));
    }

    /**
     * Shortened songs let a track end within the test; the mode button steps from order to random
     * to loop and back to order, and next and a song's end follow each mode.
     */
    @Test
    public void playModeButtonCyclesOrderRandomLoopAndNextFollowsIt() throws Exception {
        waitForScan();
        // Every track now lasts 3000 ms, so 3100 ms of idling plays one to its end.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The voice pick of a song opens the player with it.
        MediaPlayerMainAct player = open(MediaPlayerMainAct.class,
                new Intent().putExtra("song", MusicManager.getInstance().getMusicFiles().get(0)));
        // The song passed in the intent, the first one scanned, plays at once.
        assertEquals("夜空中最亮的星", nowPlaying());
        ImageView order = (ImageView) player.findViewById(R.id.iv_order);
        View next = player.findViewById(R.id.btn_next);

        // Order: next and previous wrap around the two songs, and a song that ends is followed by the next.
        tap(player, next);
        assertEquals("平凡之路", nowPlaying());
        tap(player, next);
        assertEquals("夜空中最亮的星", nowPlaying());
        tap(player, player.findViewById(R.id.btn_pre));
        assertEquals("平凡之路", nowPlaying());
        // 3100 ms lets the 3000 ms track finish; in order mode the next song, wrapping to the
        // first, starts.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertEquals("夜空中最亮的星", nowPlaying());

        // First tap: random on and the shuffle icon shown.
        tap(player, order);
        assertTrue(ConfigManager.getInstance().isMusicRandomEnable());
        assertEquals(R.drawable.icon_music_shuffle, icon(order));
        // What random picks is not fixed, so only that playback goes on is checked.
        tap(player, next);
        assertTrue(MediaService.getInstance().isPlaying());

        // Second tap: loop on and random off.
        tap(player, order);
        assertTrue(ConfigManager.getInstance().isMusicLoopEnable());
        assertFalse(ConfigManager.getInstance().isMusicRandomEnable());
        String looped = nowPlaying();
        // In loop mode next keeps the same track, and so does a track reaching its end.
        tap(player, next);
        assertEquals(looped, nowPlaying());
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertEquals(looped, nowPlaying());
        assertTrue(MediaService.getInstance().isPlaying());

        // Third tap returns to order: loop off and the order icon shown.
        tap(player, order);
        assertFalse(ConfigManager.getInstance().isMusicLoopEnable());
        assertEquals(R.drawable.icon_music_order, icon(order));
    }

    /**
     * Pages the online albums, changes category while a page is still loading, then opens an
     * album, pages its tracks and plays one through to the player screen.
     */
    @Test
    public void j17_onlineCategoriesAlbumsAndTracksPagedAndPlayed() throws Exception {
        wifi(true);
        MediaListPagerAct pager = open(MediaListPagerAct.class, null);
        ListView albums = tab(pager, 1);
        // One header row plus a first page of 20 albums.
        assertEquals(1 + 20, albums.getCount());
        assertEquals("长夜灯火", text(albums.getChildAt(1), R.id.tvName));
        scrollToEnd(albums);
        // Reaching the end loads one more album: 1 + 21.
        assertEquals(1 + 21, albums.getCount());

        // The header row opens the category dialog.
        albums.getChildAt(0).performClick();
        idle();
        Dialog categories = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) categories.findViewById(R.id.gv);
        assertEquals(7, grid.getAdapter().getCount());
        assertEquals("热门", text(row(grid, 0), R.id.btn_goup));
        View car = null;
        // Only cells laid out on screen are searched, and the last match wins; car stays null if
        // that category is not laid out.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if ("汽车".equals(text(grid.getChildAt(i), R.id.btn_goup))) {
                car = grid.getChildAt(i).findViewById(R.id.btn_goup);
            }
        }
        // picked while a page of the old category is still on its way
        MediaJobsTest.<MediaXMLYAlbumFragment>page(pager, 1).loadAlbum();
        // The late page of the old category must not be mixed into the new list, which ends up
        // with a header and 3 albums.
        car.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(categories.isShowing());
        assertEquals("当前节目单：汽车", text(albums.getChildAt(0), R.id.tvKey));
        assertEquals(1 + 3, albums.getCount());
        assertEquals("长途驾驶故事集", text(albums.getChildAt(1), R.id.tvName));
        assertEquals("22集", text(albums.getChildAt(1), R.id.tvCount));

        // Position 1 skips the header and opens the first album.
        shadowOf(albums).performItemClick(1);
        MediaXMLYTrackAct tracks = open(MediaXMLYTrackAct.class, next(MediaXMLYTrackAct.class));
        assertEquals("长途驾驶故事集", text(tracks.getWindow().getDecorView(), R.id.tv_title));
        ListView list = (ListView) tracks.findViewById(R.id.listView);
        // 20 tracks on the first page; scrolling fetches the remaining 2, for 22 in all.
        assertEquals(20, list.getCount());
        scrollToEnd(list);
        assertEquals(22, list.getCount());
        assertEquals("第22站", text(row(list, 21), R.id.tvName));

        // Position 20 is the 21st track, hence 第21站.
        shadowOf(list).performItemClick(20);
        idle();
        assertEquals("已添加到播放列表，等待缓冲", ShadowToast.getTextOfLatestToast());
        // The service has switched to the online player type.
        assertEquals("xmly_player_type", MediaService.getInstance().getMediaPlayerType());
        assertTrue(MediaService.getInstance().isPlaying());
        assertEquals("第21站", nowPlaying());
        // The right-hand button of the track screen opens the player.
        tracks.findViewById(R.id.iv_right).performClick();
        MediaPlayerMainAct player = open(MediaPlayerMainAct.class, next(MediaPlayerMainAct.class));
        assertEquals("第21站", text(player.getWindow().getDecorView(), R.id.tv_name));
        // For an online track the singer field shows the album title.
        assertEquals("长途驾驶故事集", text(player.getWindow().getDecorView(), R.id.tv_singer));
        // Next moves on to the 22nd track.
        tap(player, player.findViewById(R.id.btn_next));
        assertEquals("第22站", nowPlaying());
    }

    /**
     * Native graphics draw real pixels, which colour needs to read the cover. Hot words show
     * first; one tapped fills the box and finds one album, a typed keyword finds three, and a
     * result opens its tracks.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void j18_hotWordsAndKeywordSearchFindAlbums() throws Exception {
        wifi(true);
        MediaListPagerAct pager = open(MediaListPagerAct.class, null);
        pager.findViewById(R.id.tv_func).performClick();
        MediaXMLYSearchAct search = open(MediaXMLYSearchAct.class, next(MediaXMLYSearchAct.class));
        ViewGroup hot = (ViewGroup) search.findViewById(R.id.ag_history);
        // The 20 hot words are laid out as children of this view.
        assertEquals(20, hot.getChildCount());
        assertEquals("长夜灯火", ((TextView) hot.getChildAt(0)).getText().toString());
        ListView list = (ListView) search.findViewById(R.id.listView);

        hot.getChildAt(0).performClick();
        idle();
        assertEquals("长夜灯火", ((EditText) search.findViewById(R.id.tv_search)).getText().toString());
        assertEquals(1, list.getCount());
        // Once results show, the hot words are hidden.
        assertEquals(View.GONE, hot.getVisibility());
        // the album's row shows the catalogue's cover, not the grey placeholder
        waitFor(() -> colour(((ImageView) list.getChildAt(0).findViewById(R.id.iv_skew_cover)).getDrawable()) == 0xffe0a040);

        EditText box = (EditText) search.findViewById(R.id.tv_search);
        box.setText("周行");
        // Calling onEditorAction with the search action takes the same path as the keyboard's
        // search key.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(3, list.getCount());
        assertEquals("山海之间", text(row(list, 0), R.id.tvName));

        shadowOf(list).performItemClick(0);
        // Clicking the first result starts the track screen for that album.
        Intent album = next(MediaXMLYTrackAct.class);
        assertEquals("山海之间", open(MediaXMLYTrackAct.class, album).getWindow().getDecorView()
                .<TextView>findViewById(R.id.tv_title).getText().toString());
    }

    /**
     * A search with an empty box only shows a hint; a keyword with no match gives an empty list
     * and keeps the hot words.
     */
    @Test
    public void emptyOrUnknownSearchShowsAHintOrNoAlbums() throws Exception {
        wifi(true);
        MediaXMLYSearchAct search = open(MediaXMLYSearchAct.class, null);
        EditText box = (EditText) search.findViewById(R.id.tv_search);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The toast is read without idling first.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        box.setText("没有这个节目");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(0, ((ListView) search.findViewById(R.id.listView)).getCount());
        // With no results the hot words stay visible.
        assertEquals(View.VISIBLE, search.findViewById(R.id.ag_history).getVisibility());
    }

    /**
     * Downloads one track through a failure and a resume, queues the whole album on mobile data,
     * runs the queue when Wi-Fi returns and survives a short drop, then plays the album offline
     * from the saved files.
     */
    @Test
    public void j19_trackAndWholeAlbumDownloadedWithProgressThenOfflineAlbumPlayed() throws Exception {
        wifi(true);
        // The download manager loads its album list after start; the wait makes sure that has
        // happened before any download begins.
        waitFor(() -> XMLYDownloadManager.getInstance().getAlbumList() != null);
        MediaListPagerAct pager = open(MediaListPagerAct.class, null);
        // Position 1, the first album below the header; its list holds 3 tracks.
        shadowOf(tab(pager, 1)).performItemClick(1);
        MediaXMLYTrackAct online = open(MediaXMLYTrackAct.class, next(MediaXMLYTrackAct.class));
        ListView list = (ListView) online.findViewById(R.id.listView);
        assertEquals(3, list.getCount());

        // One track, on Wi-Fi; when it fails, the user resumes it and it is downloaded.
        Track first = (Track) list.getAdapter().getItem(0);
        // A directory made at the path the track will be saved to leaves the download no place to
        // create its file, so it raises ERROR.
        File blocker = new File(XMLYFileUtils.getInstance().getDownloadedPath(first));
        assertTrue(blocker.mkdirs());
        list.getChildAt(0).findViewById(R.id.ivStatus).performClick();
        waitFor(() -> downloads.contains(XMLYDownloadEvent.Action.ERROR));
        // With the directory gone, resuming the track by its id downloads it in full.
        assertTrue(blocker.delete());
        XMLYDownloadManager.getInstance().resumeTrack(XMLYDownloadManager.getInstance().getTrackByID(first.getDataId()));
        waitFor(() -> downloads.contains(XMLYDownloadEvent.Action.FINISH));
        // The saved file's length matches the track's download size.
        assertEquals(first.getDownloadSize(), new File(XMLYFileUtils.getInstance().getDownloadedPath(first)).length());
        ImageView status = (ImageView) list.getChildAt(0).findViewById(R.id.ivStatus);
        assertEquals(R.drawable.icon_music_downloaded, icon(status));

        // The whole album, on mobile data: queued until Wi-Fi comes back.
        wifi(false);
        // iv_right2 asks to download the whole album; on mobile data a confirm dialog states the
        // count, 3.
        online.findViewById(R.id.iv_right2).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("当前使用移动数据，确定下载全部3个节目", text(ask.getWindow().getDecorView(), R.id.tv_content));
        ask.findViewById(R.id.btn_update).performClick();
        idle();
        assertEquals("已成功加入下载队列", ShadowToast.getTextOfLatestToast());
        // Leaving the track screen starts the list screen again; backTo hands that intent to the
        // existing pager instead of opening a new one.
        online.findViewById(R.id.tv_back).performClick();
        backTo(pager, next(MediaListPagerAct.class));
        // The right tab shows page 2, the offline albums.
        pager.findViewById(R.id.rb_tab_right).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ListView offline = tab(pager, 2);
        // Row 0 is the header for downloads in progress.
        assertEquals("正在下载", text(offline.getChildAt(0), R.id.tvKey));
        // rows redrawn in place below the header keep their own albums
        MediaJobsTest.<MediaXMLYOfflineFragment>page(pager, 2).updateRow();
        // Row 1 is the album with its single finished track.
        assertEquals("(1集)", text(offline.getChildAt(1), R.id.tvCount));
        offline.getChildAt(0).performClick();
        MediaXMLYDownLoadAct queue = open(MediaXMLYDownLoadAct.class, next(MediaXMLYDownLoadAct.class));
        ListView waiting = (ListView) queue.findViewById(R.id.listView);
        // The two tracks not yet downloaded wait in the queue.
        assertEquals(2, waiting.getCount());
        ImageView waitIcon = (ImageView) waiting.getChildAt(0).findViewById(R.id.ivStatus);
        assertEquals(R.drawable.icon_music_waitingdl, icon(waitIcon));

        wifi(true);
        downloads.clear();
        // The broadcast tells the app that Wi-Fi is back, which starts the queue.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Tasks run one at a time until BEGIN arrives, so the row is read while the download is
        // still going rather than after it finishes.
        while (!downloads.contains(XMLYDownloadEvent.Action.BEGIN)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(View.VISIBLE, waiting.getChildAt(0).findViewById(R.id.progress_layout).getVisibility());
        // The progress text is a whole percentage, such as 40%.
        assertTrue(text(waiting.getChildAt(0), R.id.tvProgress).matches("\\d+%"));
        // Wi-Fi drops for a moment; the queue goes on when it is back.
        wifi(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        wifi(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Done once the manager's queue of tracks is empty.
        waitFor(() -> XMLYDownloadManager.getInstance().getTrackList().isEmpty());
        // All three tracks of the album now report as downloaded.
        for (int i = 0; i < 3; i++) {
            assertTrue(XMLYFileUtils.getInstance().getDownloadStatus((Track) list.getAdapter().getItem(i)));
        }

        // Offline: the album is listed and plays from the downloaded files.
        queue.finish();
        // Closing the queue screen returns to the offline tab.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // With nothing downloading the header is gone: one row, the album with 3 tracks.
        assertEquals(1, offline.getCount());
        assertEquals("(3集)", text(offline.getChildAt(0), R.id.tvCount));
        shadowOf(offline).performItemClick(0);
        MediaXMLYTrackAct local = open(MediaXMLYTrackAct.class, next(MediaXMLYTrackAct.class));
        ListView localList = (ListView) local.findViewById(R.id.listView);
        assertEquals(3, localList.getCount());
        // Position 1 is the second episode.
        shadowOf(localList).performItemClick(1);
        idle();
        assertTrue(MediaService.getInstance().isPlaying());
        assertEquals("第2集 一碗热汤", nowPlaying());
        Track playing = (Track) XmPlayerManager.getInstance(app).getCurrSound();
        // The playing track's saved file path is the download path, so it plays from that file.
        assertEquals(XMLYFileUtils.getInstance().getDownloadedPath(playing), playing.getDownloadedSaveFilePath());

        // Once closed, the database opens again for the next use.
        DateBaseXMLYDBManager.getInstance().destroy();
        // After destroy, getInstance still yields a manager that reads the one saved album.
        assertEquals(1, DateBaseXMLYDBManager.getInstance().getLocalAlbumList().size());
    }

    /**
     * Creates the service on its own, reads its private player by reflection and checks that
     * destroying the service leaves that player's shadow in the END state.
     */
    @Test
    public void musicServiceReleasesItsPlayerWhenDestroyed() throws Exception {
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
        Field field = MusicService.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(service.get());
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void j20_playbackPausesForACallAVoicePromptAndTheVoiceOverlayAndResumesAfter() throws Exception {
        waitForScan();
        // list_page 0 opens the local songs tab.
        MediaListPagerAct pager = open(MediaListPagerAct.class, new Intent().putExtra("list_page", 0));
        shadowOf(tab(pager, 0)).performItemClick(0);
        idle();
        assertTrue(MediaService.getInstance().isPlaying());
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        // Ringing pauses, off-hook keeps it paused, and idle resumes.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertFalse(MediaService.getInstance().isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        idle();
        assertFalse(MediaService.getInstance().isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertTrue(MediaService.getInstance().isPlaying());

        // A spoken prompt takes the audio focus for a moment; the system tells the player, which held it.
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The player's focus request is the last one before the prompt; its listener is kept so
        // that the loss and the gain can be sent to it by hand.
        AudioManager.OnAudioFocusChangeListener music = shadowOf(audio).getLastAudioFocusRequest().listener;
        TtsManager.getInstance(app).speak("前方路口右转");
        // The prompt asks for transient focus.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, shadowOf(audio).getLastAudioFocusRequest().durationHint);
        music.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle();
        assertFalse(MediaService.getInstance().isPlaying());
        music.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle();
        assertTrue(MediaService.getInstance().isPlaying());

        // Menu down and up opens the voice dialog, which pauses playback.
        pager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        pager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        idle();
        assertTrue(((BaseActivity) pager).getYuYinDialog().isShowing());
        assertFalse(MediaService.getInstance().isPlaying());
        // Back closes the dialog, and playback resumes.
        pager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(((BaseActivity) pager).getYuYinDialog().isShowing());
        assertTrue(MediaService.getInstance().isPlaying());
    }

    /**
     * Online audio stopped by a call comes back when the call ends; after the user pauses it from
     * the player, a call that rings and ends leaves it paused.
     */
    @Test
    public void aCallEndingResumesOnlineAudioButNotMusicTheUserPaused() throws Exception {
        wifi(true);
        MediaListPagerAct pager = open(MediaListPagerAct.class, null);
        shadowOf(tab(pager, 1)).performItemClick(1);
        MediaXMLYTrackAct tracks = open(MediaXMLYTrackAct.class, next(MediaXMLYTrackAct.class));
        shadowOf((ListView) tracks.findViewById(R.id.listView)).performItemClick(0);
        idle();
        assertTrue(MediaService.getInstance().isPlaying());
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertFalse(MediaService.getInstance().isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertTrue(MediaService.getInstance().isPlaying());

        tracks.findViewById(R.id.iv_right).performClick();
        MediaPlayerMainAct player = open(MediaPlayerMainAct.class, next(MediaPlayerMainAct.class));
        tap(player, player.findViewById(R.id.btn_play));
        assertFalse(MediaService.getInstance().isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Ringing and idle are set back to back, with no idle between them.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertFalse(MediaService.getInstance().isPlaying());
    }
}
