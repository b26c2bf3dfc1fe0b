/*
 * Hosts the frame-collage editor: it builds a FrameCollageLayout sized to its container, lets the
 * user pick a cell to turn, mirror, flip or replace, and tunes cell spacing, corner rounding and
 * the background colour or tiled pattern. Tapping a cell swaps the bottom panels, and a replace
 * slides the panels away, shrinks the collage and opens the picker, with exitReplaceMode undoing
 * each step. The flags selectedView, frameSelected, replaceMode and canInteract are shared by the
 * touch, back and click handlers and decide what each one does. Saving renders the collage over
 * its background to a JPEG on a background task, then opens SaveAndSharingActivity.
 */
package com.braderia.collagemaker.collage.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentManager;

import app.collage.picker.PickerLauncher;
import app.collage.picker.callback.ImagePickerCallback;

import com.braderia.collagemaker.collage.CollageApplication;
import com.braderia.collagemaker.collage.filteredbitmapgenerator.ImageLoader;
import com.braderia.collagemaker.collage.frame.FrameCollageLayout;
import com.braderia.collagemaker.collage.model.ColorPalette;
import com.braderia.collagemaker.collage.model.PatternLibrary;
import com.braderia.collagemaker.collage.model.TemplateItem;
import com.braderia.collagemaker.collage.utils.AppPreferences;
import com.braderia.collagemaker.collage.utils.BitmapLoader;
import com.braderia.collagemaker.collage.utils.BitmapLoader2;
import com.braderia.collagemaker.collage.utils.BitmapUtils;
import com.braderia.collagemaker.collage.utils.ImageUtils;
import com.braderia.collagemaker.collage.utils.StorageUtils;
import com.braderia.collagemaker.collage.utils.TimeUtils;
import com.kitegames.collagemaker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class FrameDetailActivity extends BaseTemplateDetailActivity
        implements FrameCollageLayout.OnFrameLayoutTouchListener, View.OnClickListener, ImagePickerCallback {

    /**
     * Pixel limits and the default for the seek bars, set once in the static block from dp values,
     * so CollageApplication.config must hold a context before this class loads.
     */
    private static final float maxSpace;
    private static final float maxCorner;
    private static final float defaultSpace;
    private AsyncTask<Void, Void, File> saveTask;
    ProgressBar progressBar;
    int viewWidth, viewHeight;

    /**
     * Path of the last image picked in replace mode; tapping the already selected cell again sets
     * it back to null.
     */
    String replacePath = null;
    FragmentManager fragmentManager;
    FrameLayout pickerContainer;
    /**
     * Passed unchanged to both PickerLauncher.openPicker and closePicker.
     */
    Boolean pickerVisible = true;
    Boolean replaceMode = false;
    boolean frameSelected = false;
    private RelativeLayout topBar;
    private String savedImagePath;
    private RelativeLayout bottomGridSelectedLayout;
    private RelativeLayout bottomNoGridSelectedLayout;
    private RelativeLayout bottomContainer;
    private LinearLayout rotateContainer;
    private LinearLayout mirrorContainer;
    private LinearLayout verticalContainer;
    private LinearLayout replaceButton;
    private Button saveButton;
    private ImageView backButton;
    /**
     * Request code for SaveAndSharingActivity; onActivityResult acts only on results carrying this
     * code.
     */
    private int requestCode = 21;
    /**
     * Cell spacing in pixels, shown on a 0..300 bar: the 2dp default against the 30dp maximum
     * gives progress 2 * 300 / 30 = 20.
     */
    private float space = defaultSpace;
    /**
     * Corner radius in pixels, shown on a 0..200 bar against maxCorner.
     */
    private float corner = 0;
    private int backgroundColor = Color.WHITE;
    private Uri backgroundUri = null;
    /**
     * Bundle kept from onCreate until the first buildLayout restores collage state from it and
     * sets it back to null.
     */
    private Bundle savedState;
    private Bitmap backgroundBitmap;
    private ViewGroup spaceLayout;
    private ViewGroup cornerLayout;
    private ImageView borderStyleOneImage;
    private ImageView borderStyleTwoImage;
    private View spaceGradientView;
    private View cornerGradientView;
    private ViewGroup spaceHolder;
    private ViewGroup cornerHolder;
    /**
     * Set by onReplaceImageClick; exitReplaceMode clears the collage selection only while this is
     * true.
     */
    private boolean replacePending = false;
    /**
     * Index into AppPreferences paths that startReplaceImage uses; onFrameSelected sets it to the
     * tapped cell and onReplaceImageClick sets it to 0.
     */
    private int selectedIndex = 0;
    /**
     * False from the start of a replace until the collage scale-out animation ends; onBackPressed
     * ignores back while it is false.
     */
    private boolean canInteract = true;
    private SeekBar spaceBar;
    private SeekBar cornerBar;
    /**
     * Number of the selected cell, or -1 when no cell is selected.
     */
    private int selectedView = -1;
    private FrameCollageLayout collageView;

    static {
        // The static fields are final, so they are computed here from the application context
        // rather than from an activity.
        CollageApplication.AppConfig config = CollageApplication.config;
        maxSpace = ImageUtils.dpToPx(config.getContext(), 30f);
        maxCorner = ImageUtils.dpToPx(config.getContext(), 39f);
        defaultSpace = ImageUtils.dpToPx(config.getContext(), 2f);
    }

    private static String longToString(long duration) {
        return String.valueOf(duration);
    }


    /**
     * Queries the DATA column of the given content uri. Any exception ends in null, including a
     * null cursor or an empty result where getString has no row to read.
     */
    private static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            Log.d("mylastpathprint2", "getRealPathFromUri: ");
            String[] projection = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, projection, null, null, null);

            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            Log.d("mylastpathprint2", "return: ");
            Log.d("save_debug", "real path done");
            return cursor.getString(columnIndex);
        } catch (Exception e) {
            Log.d("save_debug", "real path failed ");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The pattern bitmap is recycled first because buildLayout and renderCollageBitmap prefer a
     * live bitmap over the colour.
     */
    private void applyBackgroundColor(int color) {
        recycleBackgroundBitmap();
        backgroundColor = color;
        collageView.setBackgroundColor(backgroundColor);
    }

    /**
     * The field is set to null only when this call recycles it; a bitmap that is already recycled
     * keeps its reference, but every reader checks isRecycled.
     */
    private void recycleBackgroundBitmap() {
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
            System.gc();
        }
    }

    /**
     * selectedIndex must point into the stored paths. A negative value or one at or past their
     * count does nothing. Otherwise replace mode starts and input is blocked until the collage has
     * scaled out.
     */
    private void startReplaceImage() {
        // The empty branch is the out-of-range case, which leaves every flag and view untouched.
        if (selectedIndex < 0 || selectedIndex >= AppPreferences.getInstance().getPaths().size()) {
        } else {
            final String path = AppPreferences.getInstance().getPaths().get(selectedIndex);
            replaceMode = true;
            canInteract = false;
            beginReplace();

            // The 1000 ms delay outlasts the 500 ms bottom-panel slide whose end calls showPicker,
            // so the path is forwarded after the picker has been opened; Handler() binds to the
            // looper of the calling thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PickerLauncher.forwardPath(path);
                }
            }, 1000);
        }
    }

    /**
     * Returns the UI to the no-selection state: the general panel and save button show and the
     * collage drops its highlight.
     */
    private void resetFrameSelection() {
        selectedView = -1;
        bottomNoGridSelectedLayout.setVisibility(View.VISIBLE);
        bottomGridSelectedLayout.setVisibility(View.INVISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        frameSelected = false;
        collageView.clearSelection();
    }

    /**
     * Runs on the save task's worker thread: it inserts a pending row under Pictures/PhotoCollage
     * on the primary external volume, writes the JPEG into it, clears the pending flag, then
     * resolves a file path through the DATA column. If that lookup returns null, new File throws a
     * NullPointerException, which doInBackground records as a failed save.
     */
    private File saveToMediaStore() {
        Bitmap bitmap = renderCollageBitmap();
        // The date columns hold seconds since the epoch.
        long dateSeconds = System.currentTimeMillis() / 1000;
        String displayName = "PhotoCollage" + longToString(System.currentTimeMillis());
        ContentResolver contentResolver = getContentResolver();

        Uri externalContentUri = MediaStore.Images.Media.getContentUri("external_primary");

        ContentValues contentValues = new ContentValues();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        contentValues.put(MediaStore.Images.Media.DATE_ADDED, dateSeconds);
        contentValues.put(MediaStore.Images.Media.DATE_MODIFIED, dateSeconds);
        // getByteCount is the in-memory size of the bitmap, not the JPEG length; a 1000 x 1000
        // ARGB_8888 render gives 4,000,000.
        contentValues.put(MediaStore.Images.Media.SIZE, Integer.valueOf(bitmap.getByteCount()));
        contentValues.put(MediaStore.Images.Media.WIDTH, Integer.valueOf(bitmap.getWidth()));
        contentValues.put(MediaStore.Images.Media.HEIGHT, Integer.valueOf(bitmap.getHeight()));
        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + "PhotoCollage");
        // A pending row stays hidden from other apps while its bytes are being written.
        contentValues.put(MediaStore.MediaColumns.IS_PENDING, Integer.valueOf(1));
        Uri contentResolverUri = contentResolver.insert(externalContentUri, contentValues);
        try {
            // try-with-resources closes the stream before the pending flag is cleared, so the row
            // is not published while the file is still open.
            try (OutputStream outputStream = getContentResolver().openOutputStream(contentResolverUri, "w")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            }
            // Cleared so that the update below changes only IS_PENDING and not the size or
            // dimension columns.
            contentValues.clear();

            // Mark the entry as finished so other apps can see it
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, Integer.valueOf(0));
            getContentResolver().update(contentResolverUri, contentValues, null, null);

        } catch (Exception e) {
            // The toast is posted to the UI thread because this method runs on the worker thread.
            runOnUiThread(() -> Toast.makeText(this, "Save Failed" + e.toString(), Toast.LENGTH_SHORT).show());
            Log.d("save_debug", "savePhoto: failed");
            e.printStackTrace();
        }
        Log.d("save_debug", "savePhoto: finished ");

        savedImagePath = getRealPathFromUri(FrameDetailActivity.this, contentResolverUri);
        File file = new File(savedImagePath);
        return file;
    }

    /**
     * Writes the JPEG into ImageUtils.savePath and asks the media scanner to index it. Write
     * failures throw IOException to doInBackground, and so does a folder that mkdirs could not
     * create, because FileOutputStream then fails.
     */
    private File saveToFile() throws IOException {
        Bitmap bitmap = renderCollageBitmap();
        // Colons in the timestamp become dashes, so a time part such as 12:30:45 turns into
        // 12-30-45 in the file name.
        String fileName = TimeUtils.getTimestamp().replaceAll(":", "-") + ".jpg";
        File folder = new File(ImageUtils.savePath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        Log.d("TimecheckSaving", "photoFile start....");
        File photoFile = new File(folder, fileName);
        try (FileOutputStream out = new FileOutputStream(photoFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        BitmapLoader2.scanFile(photoFile.getAbsolutePath(), FrameDetailActivity.this);
        savedImagePath = photoFile.getAbsolutePath();
        Log.d("TimecheckSaving", "saveImagePath finish....");
        return photoFile;
    }

    /**
     * Renders and writes off the main thread on THREAD_POOL_EXECUTOR. The non-cancelable progress
     * dialog blocks input meanwhile. Only the last task is kept in the field.
     */
    private void startSaveTask() {
        saveTask = new AsyncTask<Void, Void, File>() {
            // errorMessage is set in doInBackground and read in onPostExecute; AsyncTask makes
            // values written in the background visible in the result callback.
            String errorMessage;
            ProgressDialog progressDialog;

            @Override
            protected File doInBackground(Void... voids) {
                File file = null;
                try {
                    // Up to Android 10 the image is written directly to a file, later versions go through MediaStore
                    if (Build.VERSION.SDK_INT <= 29) {
                        file = saveToFile();
                    } else file = saveToMediaStore();
                } catch (final Exception e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                }
                return file;
            }

            @Override
            protected void onPostExecute(File result) {
                super.onPostExecute(result);

                try {

                    // Dismissed before the result is checked, so the non-cancelable dialog closes
                    // whether or not the save succeeded.
                    progressDialog.dismiss();

                    // A failed save stays in the editor and says why. Otherwise the next screen
                    // opens with the savedImagePath that this save set.
                    if (result == null) {
                        Toast.makeText(FrameDetailActivity.this, "Save Failed " + errorMessage, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // startActivityForResult with requestCode lets onActivityResult recognise the
                    // answer from the sharing screen.
                    Intent intent = new Intent(FrameDetailActivity.this, SaveAndSharingActivity.class);
                    intent.putExtra("SaveImagePath", savedImagePath);
                    startActivityForResult(intent, requestCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onCancelled() {
                // Without this, a cancelled task would leave the non-cancelable dialog on screen.
                progressDialog.dismiss();
                super.onCancelled();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The wrapper applies R.style.AlertDialog to the progress dialog.
                progressDialog = new ProgressDialog(new ContextThemeWrapper(FrameDetailActivity.this, R.style.AlertDialog));
                progressDialog.setMessage(getString(R.string.saving));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        };
        saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reverses animateScaleOut over 600 ms: scale returns to 1 about the top edge, and
     * translationY 0 brings the view back to its layout position from the y of 100 that the
     * scale-out set.
     */
    private void animateScaleIn(final View view) {
        view.setPivotY(0);
        final ObjectAnimator scaleInAnim = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f)
        );
        scaleInAnim.setDuration(600);
        scaleInAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                scaleInAnim.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        scaleInAnim.start();
    }

    /**
     * Shrinks the view to 70% about its top edge and moves its absolute y to 100 px over 500 ms.
     * The end callback gives input back to onBackPressed by setting canInteract.
     */
    private void animateScaleOut(final View view) {
        view.setPivotY(0);
        final ObjectAnimator scaleOutAnim = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 0.7f),
                PropertyValuesHolder.ofFloat("scaleY", 0.7f),
                PropertyValuesHolder.ofFloat("y", 100)

        );
        scaleOutAnim.setDuration(500);
        scaleOutAnim.start();
        // Added after start, but the 500 ms animation cannot end inside start, so the end callback
        // still runs.
        scaleOutAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                canInteract = true;

                scaleOutAnim.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    /**
     * Discard clears the ImageLoader cache and finishes, and finish also recycles the background
     * and collage bitmaps.
     */
    private void showDiscardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(FrameDetailActivity.this, R.style.AlertDialog));
        builder.setTitle("Discard Changes?");
        builder.setMessage("Your current progress will be lost.");
        builder.setPositiveButton("Discard", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ImageLoader.getInstance().clearCache();

                finish();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Enters replace mode in steps: the top bar slides up by its own height, and the bottom panel
     * slide then chains the collage scale-out and the picker.
     */
    private void beginReplace() {
        collageView.setReplaceMode(true);
        animateTranslateY(topBar, -topBar.getHeight(), 500);
        animateBottomPanelOut();
    }

    @Override
    public void onReplaceImagesPicked(ArrayList<String> paths, ArrayList<Point> points) {
        Log.e("imagepath_for_replace", paths.size() + "");
        Log.d("pointReplace", points.size() + "");
        if (paths.size() > 0) {

            replacePath = paths.get(0);
            collageView.replaceImage(replacePath, points.get(0));
        }
        paths.clear();
        points.clear();
    }

    @Override
    public boolean isHeaderVisible() {
        return false;
    }

    @Override
    public void onFrameSelected(int viewNumber) {
        selectedIndex = viewNumber;

        if (selectedView == viewNumber) {
            replacePath = null;
            if (!replaceMode) {
                selectedView = -1;
                bottomNoGridSelectedLayout.setVisibility(View.VISIBLE);
                bottomGridSelectedLayout.setVisibility(View.INVISIBLE);
                saveButton.setVisibility(View.VISIBLE);
            } else {
                selectedView = viewNumber;
            }
            frameSelected = false;
        } else {
            Log.d("onFrameTouch", "viewNumber   " + viewNumber);
            if (!replaceMode) {
                bottomNoGridSelectedLayout.setVisibility(View.INVISIBLE);
                bottomGridSelectedLayout.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.INVISIBLE);
            }
            selectedView = viewNumber;
            frameSelected = true;
        }

        // Cells past the stored paths forward nothing: with 3 paths, viewNumber 3 skips this.
        if (viewNumber < AppPreferences.getInstance().getPaths().size()) {
            PickerLauncher.forwardPath(AppPreferences.getInstance().getPaths().get(viewNumber));
        }
    }

    /**
     * Slides the bottom panel down by its height over 500 ms, then swaps it for the picker
     * container, shrinks the collage and opens the picker.
     */
    void animateBottomPanelOut() {
        bottomContainer.animate()
                .translationY(bottomContainer.getHeight())
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                        super.onAnimationStart(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        bottomContainer.setVisibility(View.INVISIBLE);
                        pickerContainer.setVisibility(View.VISIBLE);

                        // The listener is removed so that later animations on bottomContainer,
                        // such as the slide back in exitReplaceMode, do not run this chain again.
                        bottomContainer.animate().setListener(null);
                        animateScaleOut(collageView);
                        showPicker();
                        super.onAnimationEnd(animation);

                    }
                }).start();

    }

    /**
     * The picker is placed in R.id.pickerContiner, which animateBottomPanelOut makes visible just
     * before this call.
     */
    public void showPicker() {

        PickerLauncher.openPicker(this, this, pickerVisible, fragmentManager, R.id.pickerContiner);
    }

    @Override
    protected void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        collageView.refreshAllViews();
    }

    @Override
    protected void buildLayout(TemplateItem template) {
        collageView = new FrameCollageLayout(this, template.getPieces());
        collageView.setOnFrameLayoutTouchListener(this);
        // A live pattern bitmap wins over the plain colour, which keeps the background across
        // rebuilds.
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(backgroundBitmap);
            bitmapDrawable.setTileModeX(BitmapShader.TileMode.REPEAT);
            bitmapDrawable.setTileModeY(BitmapShader.TileMode.REPEAT);
            collageView.setBackgroundDrawable(bitmapDrawable);
        } else {
            collageView.setBackgroundColor(backgroundColor);
        }

        viewWidth = containerLayout.getWidth();
        viewHeight = (int) (containerLayout.getHeight() * 0.8);

        Log.d("ViewSizeContiner", "CW : " + viewWidth + "  CH " + viewHeight);
        // Mode 0 makes a square from the shorter side: a 1080 x 1600 container gives 1080 x 1280,
        // and then 1080 x 1080.
        if (ratioMode == 0) {
            if (viewWidth > viewHeight) {
                viewWidth = viewHeight;
            } else {
                viewHeight = viewWidth;
            }
        } else if (ratioMode == 2) {
            // Fit the frame to the golden ratio
            if (viewWidth <= viewHeight) {
                // From 1080 x 1280, 1080 * 1.618 is at least 1280, so the width becomes (int)(1280
                // / 1.618) = 791.
                if ((viewWidth * 1.61803398875) >= viewHeight) {
                    viewWidth = (int) (viewHeight / 1.61803398875);
                } else {
                    viewHeight = (int) (viewWidth * 1.61803398875);
                }
            } else if (viewHeight <= viewWidth) {
                if (viewHeight * 1.61803398875 >= viewWidth) {
                    viewHeight = (int) (viewWidth / 1.61803398875);
                } else {
                    viewWidth = (int) (viewHeight * 1.61803398875);
                }
            }
        }

        // Continuing the square case, 1080 x 1080 becomes 1026 x 1026.
        viewWidth = (int) (viewWidth * 0.95);
        viewHeight = (int) (viewHeight * 0.95);
        Log.d("ViewSize", "viewWidth : " + viewWidth + "  viewHeight " + viewHeight);
        float scale = outputScale = ImageUtils.computeScale(viewWidth, viewHeight);
        collageView.buildFrames(viewWidth, viewHeight, scale, space, corner);
        // Restored only on the first build after recreation, because savedState is then set to
        // null.
        if (savedState != null) {
            collageView.restoreInstanceState(savedState);
            savedState = null;
        }
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(viewWidth, viewHeight);

        // For 1026 x 1026 in 1080 x 1600, hPadding is 27 and vPadding is 287, so topMargin is 287
        // + 143 = 430.
        final int hPadding = (int) ((containerLayout.getWidth() - viewWidth) / 2.0f);
        int vPadding = (int) ((containerLayout.getHeight() - viewHeight) / 2.0f);
        layoutParam.leftMargin = hPadding;
        layoutParam.rightMargin = hPadding;
        layoutParam.topMargin = vPadding + vPadding / 2;
        layoutParam.bottomMargin = 0;
        // Removes the previous collage and spinner so that repeated builds do not stack views.
        containerLayout.removeAllViews();
        containerLayout.addView(collageView, layoutParam);
        // A changed progress fires the bar listeners, which recompute space and corner from the
        // truncated progress and push them to the new collage.
        spaceBar.setProgress((int) (space * 300 / maxSpace));
        cornerBar.setProgress((int) (corner * 200 / maxCorner));
        // A new 100 x 100 px spinner, centred in the container, is created on every build.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(100, 100);
        rl.addRule(RelativeLayout.CENTER_IN_PARENT);
        containerLayout.addView(progressBar, rl);
        // The new collage starts with no cell selected.
        selectedView = -1;

    }

    /**
     * Clearing the listener stops a listener left by animateBottomPanelOut on the same view
     * animator from firing again.
     */
    public void animateTranslateY(View targetView, int translationY, long time) {

        targetView.animate().translationY(translationY).setDuration(time).start();
        targetView.animate().setListener(null);
    }

    @Override
    public Bitmap renderCollageBitmap() {

        try {

            Log.d("TimecheckSaving", "createImage start....");
            Bitmap collageImage = collageView.renderToBitmap();
            Log.d("TimecheckSaving", "createImage finish.... " + collageImage.getWidth());
            Bitmap canvasBitmap = Bitmap.createBitmap(collageImage.getWidth(), collageImage.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas finalCanvas = new Canvas(canvasBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                android.util.Log.d("BackgroundImageCheck", " height " + backgroundBitmap.getHeight() + "  width  " + backgroundBitmap.getWidth());
                BitmapShader drawableShader = new BitmapShader(backgroundBitmap, BitmapShader.TileMode.REPEAT,
                        BitmapShader.TileMode.REPEAT);
                paint.setShader(drawableShader);
                Rect backgroundBounds = new Rect(0, 0, canvasBitmap.getWidth(),
                        canvasBitmap.getHeight());
                finalCanvas.drawRect(backgroundBounds, paint);
            } else {
                finalCanvas.drawColor(backgroundColor);
            }
            finalCanvas.drawBitmap(collageImage, 0.0f, 0.0f, paint);
            collageImage.recycle();
            System.gc();
            Log.d("TimecheckSaving", "drawBitmap finish....");
            return canvasBitmap;

        } catch (OutOfMemoryError e) {
            // Rethrown so that the save task reports the failure through its OutOfMemoryError
            // catch.
            throw e;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_frame_detail;
    }

    @Override
    protected void onSelectionCleared() {

        if (!frameSelected) return;
        if (!replaceMode) {
            resetFrameSelection();
        }
    }

    @Override
    public void onReplaceImageClick(int index) {

        replacePending = true;
        selectedIndex = 0;
        Log.d("FrameDetailActivity", " onReplaceImageClick " + index);
        startReplaceImage();
        collageView.onImageSelected(0);
        super.onReplaceImageClick(index);
    }

    @Override
    public void finish() {

        Log.d("FinishCalled", "--->>>okkk");
        recycleBackgroundBitmap();
        if (collageView != null) {
            collageView.recycleImages();
        }
        super.finish();
    }

    @Override
    public void onRestartPicker() {
        Log.d("restartPicker", "ok restart: ");
        finish();
    }

    @Override
    public int getDefaultMode() {
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result code 1 with data closes the editor; RESULT_OK with data adjusts the stored points
        // instead.
        if (requestCode == this.requestCode && resultCode == 1 && data != null) {
            Log.d("onfindish2", " called");
            finish();
        } else if (requestCode == this.requestCode && resultCode == RESULT_OK && data != null) {
            Log.d("onfindish2", " back called");

            ArrayList<String> paths = new ArrayList<>();
            ArrayList<Point> resultPoints = AppPreferences.getInstance().getPoints();
            int size = resultPoints.size();

            Log.d("folder ", "result-frame " + BitmapUtils.isEnabled);

            for (int i = 0; i < size; i++) {
                // A point with x 0, or x 1 when BitmapUtils.isEnabled, gets its y raised by one:
                // (0, 2) becomes (0, 3). The list is then written back.
                if (resultPoints.get(i).x == 0) {
                    resultPoints.set(i, new Point(resultPoints.get(i).x, resultPoints.get(i).y + 1));

                } else if (BitmapUtils.isEnabled ? resultPoints.get(i).x == 1 : false) {
                    resultPoints.set(i, new Point(resultPoints.get(i).x, resultPoints.get(i).y + 1));

                }

            }
            AppPreferences.getInstance().setPoints(resultPoints);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        if (!canInteract) {
            return;
        }

        if (replaceMode) {
            PickerLauncher.closePicker(fragmentManager, R.id.pickerContiner, pickerVisible);
            exitReplaceMode();
        } else if (frameSelected) {
            resetFrameSelection();
        } else {
            showDiscardDialog();
        }
    }

    @Override
    public void onClick(View view) {
        // Each tool container calls its collage method, and the replace button uses the
        // selectedIndex left by the last onFrameSelected.
        switch (view.getId()) {

            case R.id.rotate_container:
                collageView.resetSelectedView();
                break;
            case R.id.mirror_container:
                collageView.rotateSelectedView();
                break;
            case R.id.vertical_container:
                collageView.flipSelectedView();
                break;
            case R.id.btn_replace:
                startReplaceImage();

                break;
        }
    }

    /**
     * With a saved state, space, corner, colour and background uri are read back, and the bundle
     * is kept for the first buildLayout. View lookup and listener setup run in both cases.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            space = savedInstanceState.getFloat("mSpace");
            corner = savedInstanceState.getFloat("mCorner");
            backgroundColor = savedInstanceState.getInt("mBackgroundColor");

            backgroundUri = savedInstanceState.getParcelable("mBackgroundUri");
            savedState = savedInstanceState;
            if (backgroundUri != null) {
                // The pattern is reloaded from its uri because bitmaps are not stored in the
                // bundle.
                backgroundBitmap = BitmapLoader.loadBitmap(this, backgroundUri);
            }
        }
        {
            bottomGridSelectedLayout = findViewById(R.id.bottom_grid_selected_layout);
            bottomNoGridSelectedLayout = findViewById(R.id.bottom_no_grid_selected_layout);
            topBar = findViewById(R.id.topbar);
            rotateContainer = findViewById(R.id.rotate_container);
            rotateContainer.setOnClickListener(this);
            mirrorContainer = findViewById(R.id.mirror_container);
            mirrorContainer.setOnClickListener(this);
            verticalContainer = findViewById(R.id.vertical_container);
            verticalContainer.setOnClickListener(this);
            saveButton = findViewById(R.id.save_view);

            backButton = findViewById(R.id.back_btn);
            // Runs the same steps as resetFrameSelection but does not check canInteract or
            // replaceMode as onBackPressed does.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (frameSelected) {
                        selectedView = -1;
                        bottomNoGridSelectedLayout.setVisibility(View.VISIBLE);
                        bottomGridSelectedLayout.setVisibility(View.INVISIBLE);
                        saveButton.setVisibility(View.VISIBLE);
                        frameSelected = false;
                        collageView.clearSelection();
                    } else {
                        showDiscardDialog();
                    }

                }
            });
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The storage check runs before the task starts, so a full disk produces a
                    // toast and no progress dialog.
                    if (StorageUtils.hasEnoughSpace(FrameDetailActivity.this.getApplicationContext())) {
                        startSaveTask();
                    } else {
                        Toast.makeText(FrameDetailActivity.this.getApplicationContext(), "Insufficient storage to save image",
                                Toast.LENGTH_SHORT).show();
                    }

                }
            });
            spaceLayout = findViewById(R.id.spaceLayout);
            cornerLayout = findViewById(R.id.cornerLayout);
            spaceBar = findViewById(R.id.spaceBar);
            spaceBar.getProgressDrawable().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_IN);
            spaceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {

                    // Progress 150 of 300 gives half of maxSpace, which is 15dp in pixels.
                    space = (FrameDetailActivity.maxSpace * ((float) progress)) / 300.0f;
                    // The bar can move before buildLayout creates the collage, hence the null
                    // check.
                    if (collageView != null) {
                        collageView.updateFrameOffsets(space, corner);
                    }
                }

                public void onStartTrackingTouch(SeekBar bar) {
                }

                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
            cornerBar = findViewById(R.id.cornerBar);
            cornerBar.getProgressDrawable().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_IN);
            cornerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    // Progress 100 of 200 gives half of maxCorner, which is 19.5dp in pixels.
                    corner = (maxCorner * ((float) progress)) / 200.0f;
                    if (collageView != null) {
                        collageView.updateFrameOffsets(space, corner);
                    }
                }

                public void onStartTrackingTouch(SeekBar bar) {
                }

                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
            borderStyleOneImage = findViewById(R.id.borderstyleoneimgview);
            borderStyleTwoImage = findViewById(R.id.borderstyletwoimgview);
            spaceGradientView = findViewById(R.id.spacergradientview);
            cornerGradientView = findViewById(R.id.cornergradientview);
            spaceHolder = findViewById(R.id.spaceholderview);
            // The two holders act as tabs: each one shows its own bar and highlight and hides the
            // other's.
            spaceHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    borderStyleOneImage.setImageDrawable(getDrawable(R.drawable.border_style_one_active));
                    borderStyleTwoImage.setImageDrawable(getDrawable(R.drawable.border_style_two));
                    spaceGradientView.setVisibility(View.VISIBLE);
                    cornerGradientView.setVisibility(View.INVISIBLE);
                    spaceLayout.setVisibility(View.VISIBLE);
                    cornerLayout.setVisibility(View.INVISIBLE);
                }
            });
            cornerHolder = findViewById(R.id.cornerholderview);
            cornerHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    borderStyleOneImage.setImageDrawable(getDrawable(R.drawable.border_style_one));
                    borderStyleTwoImage.setImageDrawable(getDrawable(R.drawable.border_style_two_active));
                    spaceGradientView.setVisibility(View.INVISIBLE);
                    cornerGradientView.setVisibility(View.VISIBLE);
                    spaceLayout.setVisibility(View.INVISIBLE);
                    cornerLayout.setVisibility(View.VISIBLE);
                }
            });

            replaceButton = findViewById(R.id.btn_replace);
            replaceButton.setOnClickListener(this);
            // Used for every picker open and close on R.id.pickerContiner.
            fragmentManager = getSupportFragmentManager();
            pickerContainer = findViewById(R.id.pickerContiner);
            bottomContainer = findViewById(R.id.bottomContinerID);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean res = super.onCreateOptionsMenu(menu);
        MenuItem ratioItem = menu.findItem(R.id.action_ratio);
        ratioItem.setVisible(true);
        return res;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ImageLoader instance is shared through getInstance, so shutting it down here affects
        // its other users.
        ImageLoader.getInstance().shutdown();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The keys must match the reads in onCreate. Collage state goes into the same bundle through
     * collageView.saveInstanceState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putFloat("mSpace", space);
        outState.putFloat("mCorner", corner);
        outState.putInt("mBackgroundColor", backgroundColor);

        // Only the uri is stored, and onCreate reloads the bitmap from it.
        outState.putParcelable("mBackgroundUri", backgroundUri);

        if (collageView != null) {
            collageView.saveInstanceState(outState);
        }
    }

    @Override
    public int getDefaultStyle() {
        return 0;
    }

    @Override
    public void setBackgroundImage(int index) {
        recycleBackgroundBitmap();
        backgroundBitmap = ImageUtils.loadBitmap(this, PatternLibrary.getPattern(index));
        BitmapDrawable bitmapDrawable = new BitmapDrawable(backgroundBitmap);
        bitmapDrawable.setTileModeX(BitmapShader.TileMode.REPEAT);
        bitmapDrawable.setTileModeY(BitmapShader.TileMode.REPEAT);
        collageView.setBackgroundDrawable(bitmapDrawable);
    }

    @Override
    public boolean isBottomBarHidden() {
        return false;
    }

    @Override
    public int getPickerMode() {
        return 1;
    }

    @Override
    public void onRefreshDone() {
        // Hides the spinner that showProgress showed.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void exitReplaceMode() {
        if (replacePending) {

            collageView.clearSelection();
            selectedView = -1;
            replacePending = false;
        }

        replaceMode = false;
        collageView.setReplaceMode(false);
        bottomContainer.setVisibility(View.VISIBLE);
        pickerContainer.setVisibility(View.GONE);
        animateTranslateY(topBar, 0, 500);
        animateTranslateY(bottomContainer, 0, 500);
        animateScaleIn(collageView);
        onPickerClosed();
        PickerLauncher.closePicker(fragmentManager, R.id.pickerContiner, pickerVisible);
    }

    @Override
    public boolean isPickerOpen() {
        return false;
    }

    @Override
    public void setBackgroundColorFromIndex(int colorIndex) {
        // Maps the palette index to a colour and applies it, which also drops any pattern bitmap.
        applyBackgroundColor(ColorPalette.getColorPixel(this, colorIndex));
    }
}
