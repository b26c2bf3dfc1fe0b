/*
 * Robolectric tests of how the launcher intent moves through SplashActivity. Online, the splash
 * waits out a timeout and then starts MainActivity and then PurchaseActivity, and finishes itself.
 * When it is not the task root it finishes during create and starts nothing. Offline, its
 * VideoView plays the intro clip and then the loop clip. After the loop completes once, the same
 * two screens open.
 */
package com.braderia.collagemaker.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.braderia.collagemaker.collage.billings.PurchaseActivity;
import com.kitegames.collagemaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensMainWithPurchaseScreenAfterTimeout() {
        TestDevice.online(true);
        Intent launch = TestDevice.app().getPackageManager().getLaunchIntentForPackage("com.kitegames.collagemaker");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Thirteen seconds of main-looper time is enough for the splash timeout; the video's
        // completion listener is never fired in this test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        // started last, so seen first
        assertEquals(PurchaseActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launcherIntoRunningTaskJustFinishes() {
        Intent launch = TestDevice.app().getPackageManager().getLaunchIntentForPackage("com.kitegames.collagemaker");
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launch);
        // Set before create, so that onCreate sees a launch into a task that is already running.
        shadowOf(controller.get()).setIsTaskRoot(false);
        // Only create runs here, and the splash already finishes inside it.
        SplashActivity splash = controller.create().get();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void offlineTheEndOfTheIntroAndOneLoopOpensMain() {
        TestDevice.online(false);
        Intent launch = TestDevice.app().getPackageManager().getLaunchIntentForPackage("com.kitegames.collagemaker");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        VideoView video = splash.findViewById(R.id.splashVideoID);
        // Pins the resource ids, so that the checks below can match each one as the last segment
        // of the video URI.
        assertEquals(2131755017, R.raw.splash_intro);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/2131755017"));
        // Firing the completion listener by hand switches the view from the intro clip to the loop
        // clip.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(2131755011, R.raw.splash_loop);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/2131755011"));
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // The second completion, while offline, leads on to the next screens; idle runs the work
        // this posts.
        TestDevice.idle();
        assertEquals(PurchaseActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
