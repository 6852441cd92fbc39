/*
 * Drives the home screen and the splash on Robolectric in a 1024x600 landscape window. Each test
 * opens screens through open, which records their controllers so tearDown can close them. Tests
 * steer screens with synthetic taps, swipes and key events, and advance the paused main looper
 * with idle. Work that finishes on other threads, such as the alarm-driven clock and the picture
 * download, is awaited with waitFor, which mixes looper idling with real sleeps. Methods run in
 * name order, and the download tests route HTTP through a local server by swapping the JVM proxy
 * properties.
 */
package com.ralvero.carbracket.home;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.event.MediaControlEvent;
import com.ralvero.carbracket.event.NaviEvent;
import com.ralvero.carbracket.mainskewboard.MainSkewAct;
import com.ralvero.carbracket.media.controller.MediaPlayerMainAct;
import com.ralvero.carbracket.navi.activity.DesChoiceActivity;
import com.ralvero.carbracket.navi.activity.NaviActivity;
import com.ralvero.carbracket.overall.KeyStatusGuidingDialog;
import com.ralvero.carbracket.phone.activity.PhoneMainActivity;
import com.ralvero.carbracket.roadcamera.activity.CameraMainAct;
import com.ralvero.carbracket.setting.SettingAboutAct;
import com.ralvero.carbracket.setting.SettingMainAct;
import com.ralvero.carbracket.splash.SplashAct;
import com.ralvero.carbracket.splash.SplashDBManager;
import com.ralvero.carbracket.splash.SplashPicInfo;
import com.ralvero.carbracket.splash.SplashUtils;
import com.ralvero.carbracket.util.DateUtil;
import com.ralvero.carbracket.widget.ItemListDialog;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home screen, its status strip, banner and key guide, the quit gesture and the splash picture.
 * App classes are instrumented so that their System.currentTimeMillis() follows Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi", instrumentedPackages = "com.ralvero.carbracket")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HomeTest {
    /**
     * X positions inside the three cards across the width; combined with y 300, they tap each
     * card.
     */
    private static final int[] CARD_X = {150, 510, 870};
    /** A wall clock of a real day: Robolectric's starts at 0, the time the back-twice rule takes as the last press. */
    private static final long TODAY = 1716624030000L;
    private static final String PIC_URL = "http://www.33.la/uploads/20140525bztp/7229.jpg";
    /**
     * Request URIs the local picture server receives; it is synchronized because the server thread
     * appends while the test thread reads.
     */
    private final List<String> asked = Collections.synchronizedList(new ArrayList<>());
    /**
     * Every controller built by open, so tearDown can pause, stop and destroy each one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // GPS defaults to on; tests that need it off switch it before opening the home screen.
        gps(true);
    }

    /** Screens left resumed would take the controller's keys in later test classes. */
    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
    }

    @Test
    public void j2_cardsOpenTheirScreensByTapFlingAndDpad() {
        MainSkewAct home = open(MainSkewAct.class).get();
        // Expected screens by page and column; the first page is tapped first, then the second
        // after a swipe.
        Class<?>[][] targets = {
                {PhoneMainActivity.class, DesChoiceActivity.class, MediaPlayerMainAct.class},
                {CameraMainAct.class, SettingMainAct.class, SettingAboutAct.class}};
        for (int page = 0; page < 2; page++) {
            if (page == 1) {
                // An upward swipe from y 500 to 100 moves to the second page, whose indicator must
                // then show the focus colour.
                swipe(home, 500, 100);
            }
            assertEquals(app.getColor(R.color.main_skew_index_focus_color),
                    ((ColorDrawable) home.findViewById(page == 0 ? R.id.iv_page1 : R.id.iv_page2).getBackground()).getColor());
            for (int col = 0; col < 3; col++) {
                tap(home, CARD_X[col], 300);
                // nextStarted pops the intent, so each tap is checked against only the activity it
                // started.
                assertEquals(targets[page][col].getName(), nextStarted(home));
            }
        }
        // Left then centre must open SettingMainAct, the middle card of the second page; up then
        // centre must open DesChoiceActivity, the middle card of the first.
        key(home, KeyEvent.KEYCODE_DPAD_LEFT);
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(SettingMainAct.class.getName(), nextStarted(home));
        key(home, KeyEvent.KEYCODE_DPAD_UP);
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(DesChoiceActivity.class.getName(), nextStarted(home));
    }

    @Test
    public void j2_navigationWithGpsOffGuidesToSettingsFirst() {
        // GPS is off before opening, so the navigation card shows a guide dialog with one row
        // instead of starting a screen.
        gps(false);
        MainSkewAct home = open(MainSkewAct.class).get();
        tap(home, CARD_X[1], 300);
        ItemListDialog guide = (ItemListDialog) ShadowDialog.getLatestDialog();
        assertEquals("设置向导", guide.getTitle());
        assertEquals(Collections.singletonList("开启GPS"), rows(guide));
        clickRow(guide, 0);
        // The guide row starts location settings for a result. Returning from it, even cancelled,
        // with GPS now on must open DesChoiceActivity.
        Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        gps(true);
        shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(DesChoiceActivity.class.getName(), nextStarted(home));
    }

    @Test
    public void j2_musicAndNavigationCardsTurnLive() {
        ActivityController<MainSkewAct> screen = open(MainSkewAct.class);
        MainSkewAct home = screen.get();
        View music = home.findViewById(R.id.c3).findViewById(R.id.music_play_view);
        View navi = home.findViewById(R.id.c2).findViewById(R.id.naviView);
        // The music view stays hidden until a player-start event is posted on the default
        // EventBus. The assertion right after posting relies on delivery happening within post.
        assertEquals(View.INVISIBLE, music.getVisibility());

        MediaControlEvent started = new MediaControlEvent();
        started.action = MediaControlEvent.COMMANDTYPE.PLAYER_START;
        EventBus.getDefault().post(started);
        assertEquals(View.VISIBLE, music.getVisibility());

        // The app-wide navigating flag, a start command and a heading of 90 must make the nav card
        // visible with its head icon at -90 degrees. A tap on it then opens NaviActivity, not
        // DesChoiceActivity.
        DYApplication.getDYApplication().setIsNavi(true);
        NaviEvent.sendCommand(NaviEvent.COMMANDTYPE.START);
        NaviEvent.sendCommand(NaviEvent.COMMANDTYPE.UPDATE_HEAD, 90);
        idle(1000);
        assertEquals(View.VISIBLE, navi.getVisibility());
        assertEquals(-90f, navi.findViewById(R.id.iv_head).getRotation(), 0.5f);
        tap(home, CARD_X[1], 300);
        assertEquals(NaviActivity.class.getName(), nextStarted(home));

        // The music card leaves the bus with its screen.
        screens.remove(screen);
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(music));
    }

    @Test
    public void j3_keyGuideListsGpsAndDataWhenOffAndOpensTheirSettings() {
        gps(false);
        // Mobile data is reported disconnected and GPS is off, so the key guide must list both
        // rows in that order.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        ActivityController<MainSkewAct> controller =
                open(MainSkewAct.class);
        // 2100 ms of looper time is enough for the key guide dialog to be shown.
        idle(2100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof KeyStatusGuidingDialog);
        assertTrue(dialog.isShowing());
        assertEquals(Arrays.asList("打开GPS定位", "打开移动数据"), rows(dialog));
        clickRow(dialog, 0);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());

        gps(true);
        // Pausing and resuming re-checks the status, and the dialog already open drops the GPS row
        // once GPS is on.
        controller.pause().resume();
        assertEquals(Collections.singletonList("打开移动数据"), rows(dialog));
    }

    @Test
    public void j4_backTwiceWithinTwoSecondsClosesEveryScreen() {
        SystemClock.setCurrentTimeMillis(TODAY);
        MainSkewAct home = open(MainSkewAct.class).get();
        SettingAboutAct about = open(SettingAboutAct.class).get();
        // The first press only shows the toast. The second, 100 ms later, must finish both the
        // home screen and the about screen opened above it.
        home.onBackPressed();
        idle(100);
        assertEquals("再按一次退出客户端", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing() || about.isFinishing());
        home.onBackPressed();
        idle(100);
        assertTrue(home.isFinishing());
        assertTrue(about.isFinishing());
    }

    @Test
    public void j4_slowSecondBackOnlyWarnsAgain() {
        SystemClock.setCurrentTimeMillis(TODAY);
        MainSkewAct home = open(MainSkewAct.class).get();
        home.onBackPressed();
        // 2100 ms is past the two-second window, so the next press counts as a first press again.
        // Resetting the toast record proves that a new warning was shown.
        idle(2100);
        ShadowToast.reset();
        home.onBackPressed();
        idle(100);
        assertEquals("再按一次退出客户端", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
    }

    @Test
    public void j5_alarmRefreshesBannerAndStripAndScreenDimsAfterAMinute() {
        MainSkewAct home = open(MainSkewAct.class).windowFocusChanged(true).get();
        // The expected text comes from Robolectric's clock, which the instrumented app classes
        // also read.
        String before = DateUtil.getStringDate("HH:mm", ShadowSystem.currentTimeMillis());
        idle(1000);
        TextView strip = home.findViewById(R.id.tv_clock);
        TextView banner = bannerClock();
        assertEquals(before, strip.getText().toString());
        assertEquals(before, banner.getText().toString());
        // Right after opening, the window brightness is 0.65.
        assertEquals(0.65f, home.getWindow().getAttributes().screenBrightness, 0.001f);

        // the system's part: each time the service's repeating alarm is due, it is fired
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The clock alarm that the service schedules repeats every 10 s.
        assertEquals(10_000, alarms.peekNextScheduledAlarm().getIntervalMs());
        long[] tick = new long[1];
        // Each round idles the looper up to the next trigger time, records the wall time, fires
        // the alarm and runs its work. Rounds stop once brightness falls below 0.1; a minute of 10
        // s ticks is about six rounds, well inside waitFor's 200.
        waitFor(() -> {
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            idle(Math.max(0, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime()));
            tick[0] = ShadowSystem.currentTimeMillis();
            alarms.fireAlarm(alarm);
            idle(0);
            return home.getWindow().getAttributes().screenBrightness < 0.1f;
        });
        String now = DateUtil.getStringDate("HH:mm", tick[0]);
        // The HH:mm text must have changed, and both the strip and the banner must show the time
        // of the last tick.
        assertFalse(now.equals(before));
        assertEquals(now, strip.getText().toString());
        assertEquals(now, banner.getText().toString());
        assertEquals(0.05f, home.getWindow().getAttributes().screenBrightness, 0.001f);

        // Any touch restores the 0.65 brightness.
        tap(home, 20, 20);
        idle(10);
        assertEquals(0.65f, home.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void j6_fastNetworkDownloadsSplashPictureRecordsItAndFadesItIn() throws Exception {
        // Wi-Fi counts as a fast link, so the splash downloads at once. waitFor polls until the
        // database holds a row, because the download finishes on another thread.
        network(ConnectivityManager.TYPE_WIFI);
        servePicture(() -> {
            open(SplashAct.class);
            waitFor(() -> !SplashDBManager.getInstance().getSplashPics().isEmpty());
        });
        // Through a proxy the request line carries the absolute URL, so asked holds the full
        // picture address, requested once.
        assertEquals(Collections.singletonList(PIC_URL), asked);
        SplashPicInfo row = SplashDBManager.getInstance().getSplashPics().get(0);
        assertEquals(PIC_URL, row.getPicUrl());
        // The stored row keeps a display duration of 4000 ms.
        assertEquals(4000, row.getDuration());

        // A second launch shows the saved 40x30 picture as the second layer of a
        // TransitionDrawable, the layer faded in.
        SplashAct next = open(SplashAct.class).get();
        TransitionDrawable shown = (TransitionDrawable) ((ImageView) next.findViewById(R.id.iv_splash)).getDrawable();
        Bitmap picture = ((BitmapDrawable) shown.getDrawable(1)).getBitmap();
        assertEquals(40, picture.getWidth());
        assertEquals(30, picture.getHeight());
    }

    @Test
    public void j6_slowNetworkWaitsForAFastLinkBeforeDownloading() throws Exception {
        // EDGE mobile counts as slow, so after a second nothing has been requested. Switching to
        // Wi-Fi and broadcasting the connectivity change must start the download.
        network(ConnectivityManager.TYPE_MOBILE);
        File picture = new File(SplashUtils.getInstance().picPath, "7229.jpg");
        servePicture(() -> {
            open(SplashAct.class);
            idle(1000);
            assertTrue(asked.isEmpty());
            network(ConnectivityManager.TYPE_WIFI);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            waitFor(picture::exists);
        });
        assertEquals(Collections.singletonList(PIC_URL), asked);
    }

    private <T extends Activity> ActivityController<T> open(Class<T> screen) {
        ActivityController<T> c = Robolectric.buildActivity(screen).setup();
        screens.add(c);
        return c;
    }

    /** Runs with the JVM's HTTP proxy pointed at a local server that answers every request with a 40x30 PNG. */
    private void servePicture(Runnable run) throws Exception {
        // The saved file is deleted first, so a picture left by an earlier test cannot satisfy the
        // checks.
        new File(SplashUtils.getInstance().picPath, "7229.jpg").delete();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system choose a free port, which is read back for the proxy property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        // The earlier proxy values are kept and restored in finally; an unset one is cleared, so
        // later tests see the JVM as before.
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            run.run();
        } finally {
            restore("http.proxyHost", host);
            restore("http.proxyPort", port);
            server.stop(0);
        }
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    private void gps(boolean on) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi gets subtype 0, and any other type gets EDGE as its subtype.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
                type == ConnectivityManager.TYPE_WIFI ? 0 : android.telephony.TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * The banner is a window added through WindowManager, outside the activity's view tree. It is
     * found as the added view that holds the voice button, and its own clock view is returned.
     */
    private TextView bannerClock() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.ib_voice_center) != null) {
                return v.findViewById(R.id.tv_clock);
            }
        }
        throw new AssertionError("no banner");
    }

    /**
     * Reads the dialog's list rows as strings, so the adapter items must be String.
     */
    private static List<String> rows(Dialog dialog) {
        ListView list = dialog.findViewById(R.id.list_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((String) list.getAdapter().getItem(i));
        }
        return rows;
    }

    private static void clickRow(Dialog dialog, int position) {
        ListView list = dialog.findViewById(R.id.list_view);
        // Builds the row view from the adapter and sends it as an item click, which runs the
        // list's click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Pops the oldest started intent, or returns null when none is left.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void tap(Activity activity, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up go to the same point 50 ms apart and are dispatched through the activity, so
        // its touch handling sees a tap.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void swipe(Activity activity, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, fromY, 0));
        // A midpoint move between down and up, over 40 ms in all, gives the gesture a velocity.
        // The 500 ms idle then lets the page change run.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500, (fromY + toY) / 2, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 500, toY, 0));
        idle(500);
    }

    private static void key(Activity activity, int code) {
        // Each press is followed by 500 ms of looper time for the focus change or the action to
        // run.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle(500);
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms, running every task due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private static void waitFor(BooleanSupplier done) {
        // Polls up to 200 times with 25 ms real sleeps, about 5 s in all. Each pass runs due
        // main-looper tasks, so results posted back from other threads can land. The test fails if
        // the condition still does not hold.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
