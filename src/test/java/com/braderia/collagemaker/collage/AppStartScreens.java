/*
 * Drives one cold start through Robolectric. It seeds the device with network, storage permission
 * and six photos, then builds the launcher activity and advances simulated time. After that it
 * follows the two activities the splash started, saving a PNG of each screen through png.
 */
package com.braderia.collagemaker.collage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.braderia.collagemaker.collage.billings.PurchaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The start command (README): launches the app from the manifest's launcher intent, runs the main
 * looper past the splash and writes a PNG of each screen it reaches to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartScreens {

    private static void png(Activity activity, String name) throws IOException {
        TestDevice.idle();
        View root = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; the xhdpi qualifier means density 2, so the 360 dp
        // width comes to 720 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on first use; the result is ignored because the folder may
        // already exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }

    @Test
    public void start() throws Exception {
        TestDevice.reset();
        TestDevice.online(true);
        TestDevice.grantStorage();
        TestDevice.mediaStore(TestDevice.photos(6).toArray(new File[0]));

        Intent launch = TestDevice.app().getPackageManager().getLaunchIntentForPackage(TestDevice.app().getPackageName());
        // A class is supplied only when the manifest's launcher component is SplashActivity, so
        // the run depends on that launcher.
        Activity splash = Robolectric.buildActivity(launch.getComponent().getClassName().equals(SplashActivity.class.getName())
                ? SplashActivity.class : null, launch).setup().get();
        png(splash, "1-splash");
        // Moves the main looper's clock forward 13 simulated seconds and runs every delayed task
        // due in that window, so the splash has started its activities before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));

        // getNextStartedActivity hands back started intents oldest first: the first is expected to
        // be the purchase screen and the second MainActivity, as the asserts below check.
        Intent purchase = shadowOf(splash).getNextStartedActivity();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        png(Robolectric.buildActivity(MainActivity.class, main).setup().get(), "2-main");
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        png(Robolectric.buildActivity(PurchaseActivity.class, purchase).setup().get(), "3-purchase");
    }
}
