/*
 * Checks the splash screen reached from the launcher. It must be the launch activity and show a
 * countdown. It then opens MainSkewAct and finishes itself, either when the countdown ends or at
 * once on a tap of the count.
 */
package com.ralvero.carbracket;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.ralvero.carbracket.mainskewboard.MainSkewAct;
import com.ralvero.carbracket.splash.SplashAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Asserts that the manifest's launcher intent names SplashAct before building it, so both
     * tests fail if the launch activity changes.
     */
    private ActivityController<SplashAct> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashAct.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SplashAct.class, intent).setup();
    }

    private static Intent nextScreen() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void j1_launchCountsDownAndOpensHome() throws Exception {
        SplashAct splash = launch().get();
        // After one second the count label reads the jump-out text followed by a single digit in
        // full-width brackets.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TextView count = splash.findViewById(R.id.tv_count_down);
        assertTrue(count.getText().toString().matches(splash.getString(R.string.splash_jumpout) + "（\\d）"));
        assertFalse(splash.isFinishing());

        // Four more seconds, five in all, let the countdown finish and start the home screen.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(MainSkewAct.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void j1_tapOnTheCountSkipsTheWait() throws Exception {
        SplashAct splash = launch().get();
        // performClick runs the click handler synchronously, so the home intent is already
        // recorded without idling.
        splash.findViewById(R.id.tv_count_down).performClick();
        assertEquals(MainSkewAct.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The countdown ending later opens no second home screen.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // getNextStartedActivity pops from a queue, so the first home intent is already consumed
        // and only a second one could appear here.
        Intent again = nextScreen();
        assertTrue(again == null || !MainSkewAct.class.getName().equals(again.getComponent().getClassName()));
    }
}
