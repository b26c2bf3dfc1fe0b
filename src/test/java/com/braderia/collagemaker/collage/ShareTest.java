/*
 * Robolectric tests of the share screen, opened on a saved JPEG whose path goes in the
 * SaveImagePath extra. Each test taps a view and reads the started intent, the latest toast, the
 * result code or the views. The share buttons send the image to their app's package as one of the
 * app's content URIs, and More opens a chooser. An app that is not installed gets a toast. Home
 * and back finish the screen with different result codes. setUp rebuilds the shared device state
 * before each test, and tap spaces the clicks in fake time.
 */
package com.braderia.collagemaker.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.braderia.collagemaker.collage.ads.NativeAdFragment;
import com.braderia.collagemaker.collage.ui.SaveAndSharingActivity;
import com.kitegames.collagemaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private SaveAndSharingActivity share;
    /**
     * The 40x40 magenta JPEG written under DCIM/Saved, shared by every test in this class.
     */
    private File saved;

    @Before
    public void setUp() throws Exception {
        // This must run first: it repoints shared storage and clears FileProvider's cache before
        // the photo is written and turned into a content URI.
        TestDevice.reset();
        TestDevice.online(true);
        saved = TestDevice.photo("Saved", "collage.jpg", Color.MAGENTA, 40, 40);
        share = Robolectric.buildActivity(SaveAndSharingActivity.class,
                new Intent(TestDevice.app(), SaveAndSharingActivity.class).putExtra("SaveImagePath", saved.getAbsolutePath())).setup().get();
        // Runs the queued main-looper and background work so the screen has settled before any
        // tap.
        TestDevice.idle();
    }

    private Intent tap(int id) {
        // Three seconds of fake time pass before each click, so taps in a row are not dropped as
        // quick repeats.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        share.findViewById(id).performClick();
        // Pops the latest activity start that was recorded, or gives null when the tap started
        // none.
        return shadowOf(share).getNextStartedActivity();
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(TestDevice.app().getPackageManager()).installPackage(info);
    }

    @Test
    public void shareButtonsSendTheImageToTheirApps() {
        int[] buttons = {R.id.facebookLayoutID, R.id.instagramLayoutID, R.id.twitterLayoutID, R.id.messengerLayoutID};
        String[] apps = {"com.facebook.katana", "com.instagram.android", "com.twitter.android", "com.facebook.orca"};
        for (int i = 0; i < buttons.length; i++) {
            // Each app is installed just before its button is tapped; without it the button shows
            // the not-installed toast, as the next test checks.
            install(apps[i]);
            Intent send = tap(buttons[i]);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(apps[i], send.getPackage());
            Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The image is sent as a content URI under the app's own authority, not as a file
            // path.
            assertEquals("com.kitegames.collagemaker", image.getAuthority());
        }
        // More names no package and goes through the system chooser.
        Intent chooser = tap(R.id.moreLayoutID);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    @Test
    public void aMissingAppIsToldNotInstalled() {
        tap(R.id.instagramLayoutID);
        assertEquals("Instagram is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeReturnsResultOneAndBackReturnsOk() {
        // Home finishes with result code 1, which differs from the RESULT_OK (-1) that back gives
        // below.
        tap(R.id.image_btn_home);
        assertEquals(1, shadowOf(share).getResultCode());
        assertTrue(share.isFinishing());

        SaveAndSharingActivity other = Robolectric.buildActivity(SaveAndSharingActivity.class,
                new Intent(TestDevice.app(), SaveAndSharingActivity.class).putExtra("SaveImagePath", saved.getAbsolutePath())).setup().get();
        // Empties the fragment back stack first, so that onBackPressed finishes the activity
        // rather than only popping a fragment.
        other.getSupportFragmentManager().popBackStackImmediate();
        other.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
        assertTrue(other.isFinishing());
    }

    @Test
    public void developerPageOpensTheStore() {
        assertEquals(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"), tap(R.id.clcible_layout).getData());
    }

    @Test
    public void nonBuyersGetTheNativeAdSlotWhichStaysHiddenWithoutAnAd() {
        // For a user with no purchase the ad container is visible, but the native ad view inside
        // it stays INVISIBLE because no ad has loaded.
        assertEquals(View.VISIBLE, share.findViewById(R.id.fragment_container).getVisibility());
        NativeAdFragment ad = (NativeAdFragment) share.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(View.INVISIBLE, ad.getView().findViewById(R.id.nativeAdView).getVisibility());
    }
}
