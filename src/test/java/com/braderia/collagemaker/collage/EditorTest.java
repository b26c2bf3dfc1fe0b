/*
 * Tests FrameDetailActivity's collage editor on two photos using synthetic input. Single-finger
 * touches, two-pointer pinches and drag events built by reflection go straight to frame views.
 * Results are read from each FrameImageView's matrix, bounds, paths and bitmap, and from
 * AppPreferences' stored image paths. Other tests cover the frame tools, replace, the spacing and
 * corner sliders, the ratio item, the back dialog and saving. A media store that refuses inserts
 * covers the failed save before a successful save is checked pixel by pixel.
 */
package com.braderia.collagemaker.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.graphics.Point;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.SurfaceControl;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.braderia.collagemaker.collage.frame.FrameCollageLayout;
import com.braderia.collagemaker.collage.frame.FrameImageView;
import com.braderia.collagemaker.collage.ui.FrameDetailActivity;
import com.braderia.collagemaker.collage.ui.SaveAndSharingActivity;
import com.braderia.collagemaker.collage.utils.AppPreferences;
import com.kitegames.collagemaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorTest {
    private FrameDetailActivity editor;

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        editor = TestDevice.editor(TestDevice.photos(2));
    }

    private FrameCollageLayout collage() {
        return TestDevice.collage(editor);
    }

    private FrameImageView frame(int index) {
        // The frames are the collage's first children in piece order; after a tap the last child
        // is the edge selector.
        return (FrameImageView) collage().getChildAt(index);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now; x and y are in the view's own coordinates.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycled after dispatch because obtain takes events from a shared pool.
        event.recycle();
    }

    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
        // Idles so that work the tap posted has run before the caller asserts.
        TestDevice.idle();
    }

    private static void drag(View view, int action, float x, float y, View source) throws Exception {
        // The permissions parameter's type is a hidden framework interface, so it is looked up by
        // name to match DragEvent.obtain's signature.
        Class<?> permissions = Class.forName("com.android.internal.view.IDragAndDropPermissions");
        // The source view fills the local-state slot, which a receiving view reads with
        // getLocalState(); clip description, data, surface and permissions are null.
        DragEvent event = ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain",
                ClassParameter.from(int.class, action), ClassParameter.from(float.class, x), ClassParameter.from(float.class, y),
                ClassParameter.from(float.class, 0f), ClassParameter.from(float.class, 0f), ClassParameter.from(int.class, 0),
                ClassParameter.from(Object.class, source), ClassParameter.from(ClipDescription.class, null),
                ClassParameter.from(ClipData.class, null), ClassParameter.from(SurfaceControl.class, null),
                ClassParameter.from(permissions, null), ClassParameter.from(boolean.class, false));
        view.dispatchDragEvent(event);
    }

    @Test
    public void theCollageHasOneFramePerPieceShowingThePhotos() {
        assertNotNull(frame(0).getImage());
        assertEquals(AppPreferences.getInstance().getImagePaths().get(0), frame(0).getPhotoItem().imagePath);
        assertEquals(AppPreferences.getInstance().getImagePaths().get(1), frame(1).getPhotoItem().imagePath);
        assertTrue(frame(1).getLeft() > frame(0).getLeft());
    }

    @Test
    public void tappingAFrameSelectsItAndTappingAgainClearsIt() {
        tap(frame(0));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.bottom_grid_selected_layout).getVisibility());
        tap(frame(0));
        // A second tap on the same frame deselects it, and the bar becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.bottom_grid_selected_layout).getVisibility());
    }

    @Test
    public void draggingInAFramePansItsPhoto() {
        float[] before = new float[9];
        frame(0).getImageMatrix().getValues(before);
        float x = frame(0).getWidth() / 2f;
        float y = frame(0).getHeight() / 2f;
        touch(frame(0), MotionEvent.ACTION_DOWN, x, y);
        touch(frame(0), MotionEvent.ACTION_MOVE, x + 30, y);
        touch(frame(0), MotionEvent.ACTION_UP, x + 30, y);
        TestDevice.idle();
        float[] after = new float[9];
        frame(0).getImageMatrix().getValues(after);
        // A 30 px horizontal drag must move the photo's x translation by 30, within half a pixel.
        assertEquals(before[Matrix.MTRANS_X] + 30, after[Matrix.MTRANS_X], 0.5f);
    }

    /** Two fingers on a horizontal line through the frame's centre, spread apart from each other. */
    private static void pinch(View view, int action, float spread) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            properties[i].id = i;
            // Pointers sit spread/2 either side of the centre: on a 200 px wide view with spread
            // 40, they are at x 80 and 120.
            coords[i].x = view.getWidth() / 2f + (i == 0 ? -spread : spread) / 2;
            coords[i].y = view.getHeight() / 2f;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pinchingInAFrameZoomsItsPhoto() {
        float[] before = new float[9];
        frame(0).getImageMatrix().getValues(before);
        // The first finger goes down at centre minus 20, which is where pinch puts pointer 0 for a
        // spread of 40, so only pointer 1 is new.
        touch(frame(0), MotionEvent.ACTION_DOWN, frame(0).getWidth() / 2f - 20, frame(0).getHeight() / 2f);
        // POINTER_DOWN with pointer index 1 placed in the action's index bits.
        pinch(frame(0), MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40);
        // Spreading from 40 to 80 doubles the distance between the fingers, and the x scale must
        // double with it, within 0.01.
        pinch(frame(0), MotionEvent.ACTION_MOVE, 80);
        float[] after = new float[9];
        frame(0).getImageMatrix().getValues(after);
        assertEquals(before[Matrix.MSCALE_X] * 2, after[Matrix.MSCALE_X], 0.01f);
    }

    @Test
    public void draggingOnePhotoOntoTheOtherSwapsThem() throws Exception {
        String first = frame(0).getPhotoItem().imagePath;
        String second = frame(1).getPhotoItem().imagePath;
        float y = frame(0).getHeight() / 2f;
        float edge = frame(0).getWidth();
        // Three location events, at edge-120, edge-80 and edge-40, move the drag along frame 0
        // towards its shared edge before it enters frame 1.
        for (float x = edge - 120; x < edge; x += 40) {
            drag(frame(0), DragEvent.ACTION_DRAG_LOCATION, x, y, frame(0));
        }
        drag(frame(1), DragEvent.ACTION_DRAG_LOCATION, 20, y, frame(0));
        // Frame 0 is the local state of both events, so frame 1 can tell which frame is dropped on
        // it.
        drag(frame(1), DragEvent.ACTION_DROP, 40, y, frame(0));
        assertEquals(second, frame(0).getPhotoItem().imagePath);
        assertEquals(first, frame(1).getPhotoItem().imagePath);
        // The swap is also written to the stored path list, not only to the views.
        assertEquals(second, AppPreferences.getInstance().getImagePaths().get(0));
    }

    @Test
    public void draggingTheSharedEdgeResizesBothFrames() {
        tap(frame(0));
        View selector = collage().getChildAt(collage().getChildCount() - 1);
        float edge = frame(0).getWidth();
        float y = selector.getHeight() / 2f;
        // The selector is touched at frame 0's right edge, in the selector's own coordinates.
        touch(selector, MotionEvent.ACTION_DOWN, edge, y);
        touch(selector, MotionEvent.ACTION_MOVE, edge + 60, y);
        touch(selector, MotionEvent.ACTION_UP, edge + 60, y);
        TestDevice.idle();
        // Bounds are fractions of the collage. The edge starts at 0.5 and is dragged 60 px right,
        // so it must pass 0.55.
        assertTrue(frame(0).getPhotoItem().bounds.right > 0.55f);
        // Both sides of the edge move together, so the bounds meet with no gap (tolerance 0).
        assertEquals(frame(0).getPhotoItem().bounds.right, frame(1).getPhotoItem().bounds.left, 0f);
    }

    @Test
    public void aMoveAsFarAsMakingAFrameTooNarrowIsRefused() {
        tap(frame(0));
        View selector = collage().getChildAt(collage().getChildCount() - 1);
        float edge = frame(0).getWidth();
        touch(selector, MotionEvent.ACTION_DOWN, edge, 100);
        // Dragging the edge to 10 px from the collage's right side would leave frame 1 almost no
        // width, so the whole move is refused and the edge stays at 0.5.
        touch(selector, MotionEvent.ACTION_MOVE, collage().getWidth() - 10, 100);
        touch(selector, MotionEvent.ACTION_UP, collage().getWidth() - 10, 100);
        assertEquals(0.5f, frame(1).getPhotoItem().bounds.left, 0f);
    }

    @Test
    public void frameToolsMirrorFlipAndResetThePhoto() throws Exception {
        Bitmap quarters = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(quarters);
        Paint paint = new Paint();
        int[] colors = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW};
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            // i % 2 picks the column and i / 2 the row, each cell 20x20: red top left, blue top
            // right, green bottom left, yellow bottom right.
            canvas.drawRect(i % 2 * 20, i / 2 * 20, i % 2 * 20 + 20, i / 2 * 20 + 20, paint);
        }
        File photo = new File(TestDevice.app().getCacheDir(), "quarters.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            quarters.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        frame(0).getPhotoItem().imagePath = photo.getPath();
        tap(frame(0));
        editor.findViewById(R.id.rotate_container).performClick();
        // Pixel (5, 5) lies in the top-left quarter, so red shows the frame now displays the
        // quartered image unturned.
        assertEquals(Color.RED, frame(0).getImage().getPixel(5, 5));
        editor.findViewById(R.id.mirror_container).performClick();
        // Mirroring swaps left and right, so the top-left sample now comes from the blue quarter.
        assertEquals(Color.BLUE, frame(0).getImage().getPixel(5, 5));
        editor.findViewById(R.id.vertical_container).performClick();
        // Flipping the mirrored image vertically brings the bottom-right yellow quarter to the top
        // left.
        assertEquals(Color.YELLOW, frame(0).getImage().getPixel(5, 5));
    }

    @Test
    public void replacePutsANewlyPickedPhotoIntoTheSelectedFrame() throws Exception {
        TestDevice.grantStorage();
        File newPhoto = TestDevice.photo("Other", "NEW.jpg", Color.BLUE, 30, 30);
        // The store holds the collage's two photos plus the new one from another folder.
        TestDevice.mediaStore(new File(AppPreferences.getInstance().getImagePaths().get(0)),
                new File(AppPreferences.getInstance().getImagePaths().get(1)), newPhoto);
        String second = AppPreferences.getInstance().getImagePaths().get(1);
        tap(frame(0));
        editor.findViewById(R.id.btn_replace).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestDevice.idle();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.pickerContiner).getVisibility());
        // Picker item 0 is expected to be the new photo; choosing it replaces only frame 0 and the
        // first stored path.
        TestDevice.tapPhotos(editor, 0);
        assertEquals(newPhoto.getAbsolutePath(), frame(0).getPhotoItem().imagePath);
        assertEquals(Arrays.asList(newPhoto.getAbsolutePath(), second), AppPreferences.getInstance().getImagePaths());
        assertTrue(AppPreferences.isRepFromReplace);
        editor.findViewById(R.id.collage_done).performClick();
        TestDevice.idle();
        assertEquals(View.GONE, editor.findViewById(R.id.pickerContiner).getVisibility());
    }

    @Test
    public void slidersSetTheSpacingAndTheCorners() {
        SeekBar space = editor.findViewById(R.id.spaceBar);
        space.setProgress(300);
        TestDevice.idle();
        // 30 dp at xhdpi density 2 is 60 px. After the spacing slider is set to 300, frame 0's
        // path rect must start there, within 1 px.
        int maxSpace = Math.round(30 * editor.getResources().getDisplayMetrics().density);
        assertEquals(maxSpace, frame(0).getPathRect().left, 1);

        SeekBar corner = editor.findViewById(R.id.cornerBar);
        corner.setProgress(200);
        TestDevice.idle();
        Rect rect = frame(0).getPathRect();
        Region shape = new Region();
        // Turns the frame's drawing path into a region clipped to a 10000 px square, so single
        // points can be tested against its shape.
        shape.setPath(frame(0).getDrawingPath(), new Region(0, 0, 10000, 10000));
        // One pixel in from the path rect's corner must fall outside the rounded shape, while the
        // centre stays inside.
        assertFalse("the corner is rounded off", shape.contains(rect.left + 1, rect.top + 1));
        assertTrue(shape.contains(rect.centerX(), rect.centerY()));
    }

    @Test
    public void theRatioItemMakesTheCollageSquare() {
        // The collage starts out non-square; the ratio item must make its layout width and height
        // equal.
        assertNotEquals(collage().getLayoutParams().width, collage().getLayoutParams().height);
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_ratio));
        TestDevice.idle();
        assertEquals(collage().getLayoutParams().width, collage().getLayoutParams().height);
    }

    @Test
    public void backAsksBeforeDiscarding() {
        editor.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your current progress will be lost.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog's positive button is what finishes the editor.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestDevice.idle();
        assertTrue(editor.isFinishing());
    }

    /** A media store that takes no new rows, as when shared storage is unavailable. */
    public static class FullMediaStore extends TestDevice.MediaStoreProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every image the editor tries to add gets null back from the resolver's insert.
            return null;
        }
    }

    @Test
    public void saveWritesTheCollageAsAJpegAndOpensTheShareScreen() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage is reported mounted, with 90000 of 100000 blocks free and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 90000, 90000);
        // a media store that takes no new image fails the save: the editor stays and says so
        Robolectric.setupContentProvider(FullMediaStore.class, MediaStore.AUTHORITY);
        editor.findViewById(R.id.save_view).performClick();
        TestDevice.idle();
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Save Failed"));
        // Called with no files before the second save, which is expected to succeed.
        TestDevice.mediaStore();
        // Height taken before the filter and background panels open, to compare with afterwards.
        int height = collage().getHeight();
        // the warm filter 2 (0xFFC890) over the green photo, saved with the tall Background panel open
        TestDevice.editorBar(editor, 2);
        // Filter item 2 of the first category is the warm filter.
        TestDevice.listItem(editor, R.id.filtersRecyclerView, 2).findViewById(R.id.containerView).performClick();
        TestDevice.idle();
        TestDevice.editorBar(editor, 3);
        TestDevice.listItem(editor, R.id.colorsRecyclerView, 5).findViewById(R.id.colorImageView).performClick();
        TestDevice.idle();
        assertEquals("the open panel leaves the collage whole", height, collage().getHeight());
        editor.findViewById(R.id.save_view).performClick();
        TestDevice.idle();
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveAndSharingActivity.class.getName(), share.getComponent().getClassName());
        // The share screen gets the saved file's path in the SaveImagePath extra.
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("SaveImagePath"));
        // Samples one quarter and three quarters across, at 95% of the height, near the foot of
        // each frame; a 720 by 1000 image would be read at (180, 950) and (540, 950).
        int left = saved.getPixel(saved.getWidth() / 4, saved.getHeight() * 19 / 20);
        int right = saved.getPixel(saved.getWidth() * 3 / 4, saved.getHeight() * 19 / 20);
        assertTrue("left frame shows the red photo down to its foot", Color.red(left) > 200 && Color.green(left) < 60);
        // Green must be 0xC8 within 12, the same factor the warm filter gives in the filter test.
        assertEquals("right frame shows the green photo under the filter", 0xC8, Color.green(right), 12);
        assertTrue(Color.red(right) < 60);

        // the share screen's home button returns 1: the editor closes too
        shadowOf(editor).receiveResult(share, 1, new Intent().putExtra("isFromHomeButton", true));
        assertTrue(editor.isFinishing());
    }
}
