/*
 * Runs each navigation test on Robolectric in a landscape 1024x600 mdpi configuration and gives
 * tests a user's hands. start() and startNext() bring screens up, and next() reads what they
 * launched. click, tap, pick and search act on views, each followed by an idle of the main looper
 * so posted work runs. setUp() resets state that statics carry between tests, and every controller
 * start() creates is kept in started so that tearDown() can close them newest first. spoken() and
 * say() link tests to speech output and input, through the log and a file.
 */
package com.ralvero.carbracket.navi;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.navi.activity.RoutePlaningActivity;
import com.ralvero.carbracket.overall.BannerManager;
import com.ralvero.carbracket.overall.YuYinBannerManager;
import com.ralvero.carbracket.util.LocateUtil;
import com.ralvero.carbracket.yuyin.tts.TtsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app's screens on Robolectric with a location fix in Beijing, and drives them as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public abstract class NaviScreens {
    /**
     * The test's application, set in setUp() before any helper runs.
     */
    Application app;
    /**
     * Controllers in start order; tests may also reach into it, for example to pause the last one.
     */
    final List<ActivityController<?>> started = new ArrayList<>();

    /** A touch screen; singletons that hold an earlier test's application are dropped (statics outlive it). */
    @Before
    public void setUp() {
        // Views run in touch mode, as on a device used by finger.
        new Instrumentation().setInTouchMode(true);
        app = RuntimeEnvironment.getApplication();
        // Location permissions are granted up front so the app's location requests are not stopped
        // at a permission check.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Clearing the log leaves spoken() with only this test's speech.
        ShadowLog.clear();
        LocateUtil.mInstance = null;
        TtsManager.mInstance = null;
        ReflectionHelpers.setStaticField(YuYinBannerManager.class, "bannerManager", null);
        ReflectionHelpers.setStaticField(BannerManager.class, "bannerManager", null);
    }

    /**
     * Places a last known GPS location at 39.9087, 116.3975, stamped with the current time, in the
     * shadow LocationManager.
     */
    void locatedNearTiananmen() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @After
    public void tearDown() {
        // Controllers close newest first, so screens opened from others close before them; a
        // controller a test already closed may throw here, and the catch absorbs that.
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        // Undoes the static duration scale that j14 sets.
        ValueAnimator.setDurationScale(1);
    }

    <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() runs the activity up to resumed and visible, and window focus is then given so
        // views that depend on it behave as on screen; the one-second idle lets startup work
        // finish.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true);
        started.add(c);
        idle(1000);
        return c.get();
    }

    <T extends Activity> T startNext(Class<T> screen) {
        // Fails unless the next launched screen is of the expected class.
        Intent intent = next();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /**
     * Advances the main looper's clock by ms and runs the tasks that come due, delayed ones
     * included.
     */
    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    Intent next() {
        // getNextStartedActivity removes the intent from the queue; intents without a component
        // are skipped, and null means nothing more was launched.
        Intent i = shadowOf(app).getNextStartedActivity();
        while (i != null && i.getComponent() == null) i = shadowOf(app).getNextStartedActivity();
        return i;
    }

    static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    static void click(View scope, int id) {
        scope.findViewById(id).performClick();
        idle(500);
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View scope, int id) {
        return ((TextView) scope.findViewById(id)).getText().toString();
    }

    /** The pager page that holds the view. */
    static View page(View view) {
        while (!(view.getParent() instanceof ViewPager)) view = (View) view.getParent();
        // The result is the pager's direct child; the view passed in must sit on a pager page, or
        // the climb leaves the view tree and the cast fails.
        return view;
    }

    static void tapCentre(View view) {
        tap(view, 0, 0);
    }

    /** Touches the view dx, dy pixels off its middle, through its window as a finger would. */
    static void tap(View view, float dx, float dy) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        // For a view at window x 100 and 400 px wide, dx 30 gives x = 100 + 200 + 30 = 330.
        float x = xy[0] + view.getWidth() / 2f + dx, y = xy[1] + view.getHeight() / 2f + dy;
        long t = SystemClock.uptimeMillis();
        // Both events go to the root view so parents can intercept them as with a real touch, and
        // the up comes 50 ms after the down.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    static void pick(AdapterView<?> list, int position) {
        // Runs the item click that the adapter view's listener would receive, without a touch.
        shadowOf(list).performItemClick(position);
        idle(500);
    }

    /** Types the keyword and presses the keyboard's search key. */
    static void search(Activity a, String keyword) {
        EditText et = a.findViewById(R.id.et_des);
        et.performClick();
        et.setText(keyword);
        // After the click, the view holding focus is set as the activity's current focus on its
        // shadow.
        shadowOf(a).setCurrentFocus(a.getWindow().getDecorView().findFocus());
        // Calling onEditorAction with the search action runs the field's editor listener, as the
        // keyboard's key would.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(500);
    }

    /**
     * Searches depth first, parent before children, and returns the first match or null.
     */
    static View find(View v, Predicate<View> match) {
        if (match.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    static String spoken() {
        StringBuilder sb = new StringBuilder();
        // Each message logged under the SpeechSynthesizer tag becomes one line.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeechSynthesizer")) sb.append(item.msg).append('\n');
        return sb.toString();
    }

    /** Queues what the user will say when the recognizer next listens. */
    void say(String text) throws Exception {
        // FileWriter overwrites the file, so only the last queued answer is kept; the text goes
        // into the JSON as is, so it must hold no quote or backslash.
        try (FileWriter out = new FileWriter(new File(app.getFilesDir(), "speech_input.txt"))) {
            out.write("{\"text\":\"" + text + "\"}\n");
        }
    }

    Intent planTo(String id, double lat, double lon, String title) {
        Intent intent = new Intent(app, RoutePlaningActivity.class);
        // The PoiItem's fourth argument, the snippet, is left empty.
        intent.putExtra("des_poi", new PoiItem(id, new LatLonPoint(lat, lon), title, ""));
        return intent;
    }
}
