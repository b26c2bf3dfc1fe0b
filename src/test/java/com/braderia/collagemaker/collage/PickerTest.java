/*
 * Robolectric tests for the photo picker inside MainActivity. They cover album tabs, numbered
 * selection badges, the nine-photo limit, the done button, a picked file vanishing from the
 * device, and the camera button. Photos come from TestDevice helpers and taps go through tapPhotos
 * by grid position. Results are read from grid badges, the paths stored in AppPreferences, and the
 * selection map shared through PickerState.instance.
 */
package com.braderia.collagemaker.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Point;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.collage.picker.core.PickerState;

import com.braderia.collagemaker.collage.ui.FrameDetailActivity;
import com.braderia.collagemaker.collage.utils.AppPreferences;
import com.kitegames.collagemaker.R;
import com.lantanor.kgspicker.camera.activity.CameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    @Before
    public void setUp() {
        TestDevice.reset();
        TestDevice.online(true);
    }

    @Test
    public void albumsListAllPhotosFirstThenFolders() throws Exception {
        // Three tabs means All Photos first plus one tab per folder, so the two photos from
        // photos(2) share a folder and the screenshot has its own. The All Photos grid still holds
        // all three.
        File shot = TestDevice.photo("Screenshots", "S1.jpg", 0xFF336699, 40, 40);
        List<File> camera = TestDevice.photos(2);
        MainActivity main = TestDevice.mainScreen(Arrays.asList(camera.get(0), camera.get(1), shot));
        RecyclerView tabs = main.findViewById(R.id.collage_recyclerViewCategoryTabs);
        assertEquals(3, tabs.getAdapter().getItemCount());
        assertEquals("All Photos", ((TextView) tabs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.picker_tab_title)).getText().toString());
        assertEquals(3, TestDevice.pickerGrid(main).getAdapter().getItemCount());

        // picks redrawn by the next taps keep their place once, leaving room for their folder's page
        main = TestDevice.mainScreen(Arrays.asList(camera.get(0), shot, TestDevice.photo("Other", "O1.jpg", 0xFF996633, 40, 40)));
        TestDevice.tapPhotos(main, 0, 1, 2);
        // Comparing a list's size with the size of its set catches a point that was recorded twice
        // for the same pick.
        for (List<Point> places : PickerState.instance.getSelectedPointsMap().values()) {
            assertEquals(new HashSet<>(places).size(), places.size());
        }
    }

    @Test
    public void tapsSelectNumberAndDeselect() throws Exception {
        MainActivity main = TestDevice.mainScreen(TestDevice.photos(4));
        TestDevice.tapPhotos(main, 0, 1, 2);
        // Badges number picks in tap order. Tapping the middle one again blanks its badge and
        // moves the later pick down from 3 to 2.
        assertEquals(Arrays.asList("1", "2", "3"), Arrays.asList(TestDevice.badge(main, 0), TestDevice.badge(main, 1), TestDevice.badge(main, 2)));
        assertEquals(3, AppPreferences.getInstance().getImagePaths().size());

        TestDevice.tapPhotos(main, 1);
        assertEquals(Arrays.asList("1", "", "2"), Arrays.asList(TestDevice.badge(main, 0), TestDevice.badge(main, 1), TestDevice.badge(main, 2)));
        assertEquals(2, AppPreferences.getInstance().getImagePaths().size());
    }

    @Test
    public void aTenthPhotoIsRefused() throws Exception {
        // Ten photos and ten taps: the tenth tap is refused, nine paths stay stored, the tenth
        // cell gets no badge, and a toast names the limit.
        MainActivity main = TestDevice.mainScreen(TestDevice.photos(10));
        TestDevice.tapPhotos(main, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        assertEquals(9, AppPreferences.getInstance().getImagePaths().size());
        assertEquals("", TestDevice.badge(main, 9));
        assertEquals("You can select up to 9 photos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doneOpensTheEditor() throws Exception {
        MainActivity main = TestDevice.mainScreen(TestDevice.photos(2));
        TestDevice.tapPhotos(main, 0, 1);
        main.findViewById(R.id.collage_done).performClick();
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(FrameDetailActivity.class.getName(), editor.getComponent().getClassName());
        // Done passes the pick count, two here, as the editor's frame count.
        assertEquals(2, editor.getIntExtra("imageInTemplateCount", 0));
    }

    @Test
    public void aPickedPhotoDeletedFromTheDeviceRestartsTheApp() throws Exception {
        MainActivity main = TestDevice.mainScreen(TestDevice.photos(2));
        TestDevice.tapPhotos(main, 0);
        // Removing the first picked path from the fake store stands for the file being deleted
        // outside the app. After idle the screen must finish and start a new activity; the flags
        // are masked so only FLAG_ACTIVITY_CLEAR_TOP is compared.
        TestDevice.store.remove(AppPreferences.getInstance().getImagePaths().get(0));
        TestDevice.idle();
        assertTrue(main.isFinishing());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, shadowOf(main).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void cameraButtonOpensTheCamera() throws Exception {
        MainActivity main = TestDevice.mainScreen(TestDevice.photos(1));
        // Grant camera permission first so the button goes straight to CameraActivity without a
        // request.
        shadowOf(TestDevice.app()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.collage_cameraButton2).performClick();
        assertEquals(CameraActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
