/*
 * Checks CameraActivity's flash button and how it saves a captured picture. A JPEG is handed
 * straight to the CameraView's first listener. The test then waits for a file in
 * Pictures/PhotoCollage and checks that the file went through the media scanner.
 */
package com.braderia.collagemaker.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.kitegames.collagemaker.R;
import com.lantanor.kgspicker.camera.activity.CameraActivity;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Flash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    @Before
    public void setUp() {
        TestDevice.reset();
        shadowOf(TestDevice.app()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void aTakenPictureIsSavedToTheGallery() throws Exception {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        CameraView view = camera.findViewById(R.id.camera);
        // Two clicks step the flash mode to AUTO and then ON.
        camera.findViewById(R.id.button_flash).performClick();
        assertEquals(Flash.AUTO, view.getFlash());
        camera.findViewById(R.id.button_flash).performClick();
        assertEquals(Flash.ON, view.getFlash());

        Bitmap picture = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // PictureResult and its Stub are built through ReflectionHelpers, not new; the Stub's data
        // carries the bytes of the 80x60 blue JPEG.
        PictureResult.Stub stub = ReflectionHelpers.callConstructor(PictureResult.Stub.class);
        stub.data = jpeg.toByteArray();
        PictureResult result = ReflectionHelpers.callConstructor(PictureResult.class, ClassParameter.from(PictureResult.Stub.class, stub));

        // Reads the view's private mListeners list and gives its first listener the picture, as if
        // the camera had taken it.
        List<CameraListener> listeners = ReflectionHelpers.getField(camera.findViewById(R.id.camera), "mListeners");
        listeners.get(0).onPictureTaken(result);

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoCollage");
        // Polls up to 50 times, 100 ms apart (about 5 s), idling between polls, until the folder
        // exists and holds a file; folder.list() is null while it is missing.
        for (int i = 0; i < 50 && (folder.list() == null || folder.list().length == 0); i++) {
            Thread.sleep(100);
            TestDevice.idle();
        }
        File saved = folder.listFiles()[0];
        // A width of 80 shows that the saved file decodes to the captured picture's size.
        assertEquals(80, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        // The saved path must also have been passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
    }
}
