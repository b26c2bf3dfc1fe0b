package com.braderia.collagemaker.collage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import app.collage.picker.core.PickerState;

import com.braderia.collagemaker.collage.frame.FrameCollageLayout;
import com.braderia.collagemaker.collage.ui.FrameDetailActivity;
import com.braderia.collagemaker.collage.utils.AppPreferences;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;
import com.kitegames.collagemaker.R;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The device around the app in tests: network, permissions and a media store holding photos. */
public final class TestDevice {
    /** The media store installed last. */
    public static MediaStoreProvider store;

    private TestDevice() {
    }

    public static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    /** Forgets what earlier tests left in the process: the selection, the picker and Dexter's request. */
    public static void reset() {
        AppPreferences.getInstance().clearSelection();
        AppPreferences.getInstance().trimCache(new ArrayList<>());
        AppPreferences.isRepFromReplace = false;
        PickerState.clearSelection();
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // shared storage holds the public folders, as on a device; FileProvider must not keep older tests' folders
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // the device has been up for a while, as buttons that ignore quick repeats expect
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
    }

    /** Runs the main looper and the background tasks until both are done. */
    public static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // AsyncTask.execute(Runnable) work runs on the serial executor: wait for what is queued there
            CountDownLatch drained = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
            try {
                drained.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
        }
    }

    /** The start screen with storage granted and the photos in the media store, picker shown. */
    public static MainActivity mainScreen(List<File> photos) {
        grantStorage();
        mediaStore(photos.toArray(new File[0]));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** The editor opened on the first template for these photos, as the start screen opens it. */
    public static FrameDetailActivity editor(List<File> photos) {
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<Point> points = new ArrayList<>();
        for (int i = 0; i < photos.size(); i++) {
            paths.add(photos.get(i).getAbsolutePath());
            points.add(new Point(0, i));
        }
        AppPreferences.getInstance().setImagePaths(paths);
        AppPreferences.getInstance().setImagePositions(points);
        Intent open = new Intent(app(), FrameDetailActivity.class)
                .putExtra("imageInTemplateCount", photos.size()).putExtra("frameImage", true).putExtra("selectedTemplateIndex", 0)
                .putExtra("imagePaths", paths).putExtra("imagePositions", points);
        FrameDetailActivity editor = Robolectric.buildActivity(FrameDetailActivity.class, open).setup().get();
        idle();
        return editor;
    }

    public static FrameCollageLayout collage(FrameDetailActivity editor) {
        return (FrameCollageLayout) ((ViewGroup) editor.findViewById(R.id.collage_container)).getChildAt(0);
    }

    /** The grid of the picker's page shown now. */
    public static RecyclerView pickerGrid(FragmentActivity host) {
        ViewPager pager = host.findViewById(R.id.collage_mediaPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView grid = pager.getChildAt(i).findViewById(R.id.picker_grid);
            if (grid != null && pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return grid;
            }
        }
        throw new AssertionError("no picker page on screen");
    }

    /** Taps photos of the shown picker page, by their place in the grid. */
    public static void tapPhotos(FragmentActivity host, int... positions) {
        for (int position : positions) {
            RecyclerView grid = pickerGrid(host);
            grid.scrollToPosition(position);
            idle();
            grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.picker_image).performClick();
            idle();
        }
    }

    /** Taps an editor bottom bar item: 0 Layouts, 1 Border, 2 Filters, 3 Background, 4 Replace. */
    public static void editorBar(Activity editor, int item) {
        RecyclerView bar = editor.findViewById(R.id.editor_bottom_bar);
        bar.findViewHolderForAdapterPosition(item).itemView.findViewById(R.id.textview).performClick();
        idle();
    }

    /** An item of a list on screen, scrolled into view. */
    public static View listItem(Activity host, int listId, int position) {
        RecyclerView list = host.findViewById(listId);
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The badge number on a photo of the shown page, or "" when it is not selected. */
    public static String badge(FragmentActivity host, int position) {
        View cell = pickerGrid(host).findViewHolderForAdapterPosition(position).itemView;
        if (cell.findViewById(R.id.picker_selection_indicator).getVisibility() != View.VISIBLE) {
            return "";
        }
        return ((TextView) cell.findViewById(R.id.picker_selected_number)).getText().toString();
    }

    /** Idles until the condition holds, for work that finishes on other threads (coroutines, DataStore). */
    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** Dexter asks for missing permissions on its own screen: run it, and deny what it asks for. */
    public static void denyPermissions(Activity host) {
        idle();
        Intent request = shadowOf(host).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), request.getComponent().getClassName());
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, request).setup().get();
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(dexter).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        idle();
    }

    private static NetworkInfo network(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /** Wi-Fi connected, or no network at all. */
    public static void online(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", online);
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
        if (online) {
            shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), wifi);
        }
        shadowOf(cm).setActiveNetworkInfo(online ? wifi : null);
    }

    public static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A photo file of one colour, w x h, in a folder of the shared storage. */
    public static File photo(String folder, String name, int color, int width, int height) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Installs a media store and puts the photos in it, newest last. */
    public static MediaStoreProvider mediaStore(File... photos) {
        store = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        for (File photo : photos) {
            store.add(photo.getAbsolutePath());
        }
        return store;
    }

    public static List<File> photos(int count) throws IOException {
        List<File> files = new ArrayList<>();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.GRAY, Color.BLACK, Color.WHITE, Color.DKGRAY};
        for (int i = 0; i < count; i++) {
            files.add(photo("Camera", "IMG_" + i + ".jpg", colors[i % colors.length], 64, 48));
        }
        return files;
    }

    /** The images table of the media store: query, insert (with a file under shared storage), update. */
    public static class MediaStoreProvider extends ContentProvider {
        private final List<String> paths = new ArrayList<>();

        public void add(String path) {
            paths.add(path);
            getContext().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        }

        public void remove(String path) {
            paths.remove(path);
            getContext().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (uri.getPathSegments().size() > 3) {
                cursor.addRow(new Object[]{paths.get((int) ContentUris.parseId(uri))});
            } else {
                for (int i = paths.size() - 1; i >= 0; i--) {
                    cursor.addRow(new Object[]{paths.get(i)});
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            File dir = new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            dir.mkdirs();
            paths.add(new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) + ".jpg").getAbsolutePath());
            return ContentUris.withAppendedId(uri, paths.size() - 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(paths.get((int) ContentUris.parseId(uri))), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }
}
