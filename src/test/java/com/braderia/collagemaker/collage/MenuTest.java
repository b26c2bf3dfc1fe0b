/*
 * Robolectric tests for MenuActivity and the web page screen it opens. They cover each menu item's
 * target intent, the network check before pages, the restore dialog for an unpaid user, and the
 * support mail carrying a device info image. setUp builds a fresh menu after resetting TestDevice
 * and going online. The tap helper clicks a view and pops the next intent the activity started, so
 * each call consumes one intent.
 */
package com.braderia.collagemaker.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.braderia.collagemaker.collage.billings.PurchaseActivity;
import com.braderia.collagemaker.collage.deviceinfo.DeviceInfoManager;
import com.braderia.collagemaker.collage.utils.BitmapCache;
import com.kitegames.collagemaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private MenuActivity menu;

    @Before
    public void setUp() {
        TestDevice.reset();
        TestDevice.online(true);
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Let main-looper work queued during setup finish before any tap.
        TestDevice.idle();
    }

    /**
     * Returns null when the click started nothing, so callers that dereference the result expect
     * an activity to start.
     */
    private Intent tap(int id) {
        menu.findViewById(id).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void itemsOpenWhatTheyName() {
        assertEquals(PurchaseActivity.class.getName(), tap(R.id.tvPro).getComponent().getClassName());
        // Review and more-apps open by data URI, while terms go through TermsAndServicesActivity
        // with the address in a url extra. Close finishes the menu itself.
        assertEquals(Uri.parse("market://details?id=com.kitegames.collagemaker"), tap(R.id.ivReview).getData());
        assertEquals(Uri.parse("https://developer.example/apps"), tap(R.id.tvMoreApps).getData());
        Intent terms = tap(R.id.ivTerms);
        assertEquals(TermsAndServicesActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("https://policy.example/terms-conditions", terms.getStringExtra("url"));
        menu.findViewById(R.id.ivClose).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void privacyOpensTheWebPageScreenWhichLoadsItAndGoesBack() {
        Intent privacy = tap(R.id.tvPrivacy);
        assertEquals("https://policy.example/privacy-policy", privacy.getStringExtra("url"));
        // The privacy intent is fed into a real TermsAndServicesActivity to check that its WebView
        // loads the url extra and that back finishes it.
        TermsAndServicesActivity page = Robolectric.buildActivity(TermsAndServicesActivity.class, privacy).setup().get();
        assertEquals("https://policy.example/privacy-policy", shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        page.findViewById(R.id.back_btn).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void pagesNeedTheNetwork() {
        // Offline, the privacy tap shows a toast instead. The intent tap returns is not checked.
        TestDevice.online(false);
        tap(R.id.tvPrivacy);
        assertEquals("Please check your internet connection!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreForAnUnpaidUserSaysNotPremium() {
        menu.findViewById(R.id.tvRestorePurchase).performClick();
        // The dialog appears only after asynchronous billing work, so idle until one exists rather
        // than for a fixed number of steps.
        TestDevice.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Successfully restored, but you are not a premium member yet!",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void contactSupportMailsAnImageOfTheDeviceInfo() {
        menu.findViewById(R.id.ivContactSupport).performClick();
        // Wait for the share chooser. The mail intent is wrapped inside it under EXTRA_INTENT, and
        // its attachment is a content URI under the app's own authority.
        TestDevice.idleUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.kitegames.collagemaker", attachment.getAuthority());

        // Decode the written support image and scan every fourth pixel in both directions for one
        // that differs from the top-left pixel. A single-colour image fails.
        Bitmap image = BitmapFactory.decodeFile(new File(BitmapCache.getSupportFilePath()).getPath());
        int first = image.getPixel(0, 0);
        boolean drawn = false;
        for (int y = 0; y < image.getHeight() && !drawn; y += 4) {
            for (int x = 0; x < image.getWidth() && !drawn; x += 4) {
                drawn = image.getPixel(x, y) != first;
            }
        }
        assertTrue("the device info image shows text", drawn);

        // the capture and the callback run on the UI thread, which owns the views
        boolean[] onUiThread = {false};
        // Calls createDeviceInfoImage directly on the menu's content view and records which looper
        // ran the callback. The test then idles until the flag turns true.
        new DeviceInfoManager(menu, BitmapCache.getSupportFilePath(), "").createDeviceInfoImage(
                menu.findViewById(android.R.id.content), () -> onUiThread[0] = Looper.myLooper() == Looper.getMainLooper());
        TestDevice.idleUntil(() -> onUiThread[0]);
        assertTrue(onUiThread[0]);
    }
}
