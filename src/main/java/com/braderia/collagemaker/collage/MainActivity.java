/*
 * Home screen of the collage maker: it gets storage permission, opens an image picker fragment,
 * decodes the picked images into the shared AppPreferences cache on a background task, and then
 * lists only the templates whose piece count equals the number of picked images. Templates are
 * loaded and grouped by piece count once in onCreate. onImagesPicked and onResume start an
 * ImageLoadTask, and its onPostExecute fills the adapter and sets templatesReady, which gates
 * onTemplateClick. A template tap starts FrameDetailActivity with the stored paths and positions,
 * or opens the purchase screen for a locked template when the user isn't pro. Billing LiveData
 * sets isPro, and back presses go either to the top BaseFragment or to a double-press exit.
 */
package com.braderia.collagemaker.collage;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.model.BillingState;
import app.billing.core.repository.BillingRepository;
import app.collage.picker.PickerLauncher;
import app.collage.picker.listener.ImagePickerCallback;
import app.fragment.util.FragmentFilter;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.braderia.collagemaker.collage.ads.InterstitialAdLoader;
import com.braderia.collagemaker.collage.adapter.TemplateAdapter;
import com.braderia.collagemaker.collage.billings.PurchaseActivity;
import com.braderia.collagemaker.collage.config.RemoteConfigHelper;
import com.braderia.collagemaker.collage.drawer.BaseFragment;
import com.braderia.collagemaker.collage.model.TemplateItem;
import com.braderia.collagemaker.collage.ui.FrameDetailActivity;
import com.braderia.collagemaker.collage.utils.AppPreferences;
import com.braderia.collagemaker.collage.utils.BitmapLoader;
import com.braderia.collagemaker.collage.utils.BitmapUtils;
import com.braderia.collagemaker.collage.utils.ImageUtils;
import com.braderia.collagemaker.collage.utils.PermissionSettings;
import com.braderia.collagemaker.collage.utils.template.TemplateLoader;
import com.kitegames.collagemaker.R;

import exceptions.PickerException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the view click listener, the picker's callback (configuration getters plus
 * onImagesPicked and onPickerDone) and the template list's click listener, so all three feed into
 * the same selection state.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, ImagePickerCallback, TemplateAdapter.OnTemplateClickListener {

    protected RecyclerView recyclerView;
    TemplateAdapter adapter;
    ProgressBar progressBar;
    /**
     * Picker-reported positions of the picked images. onImagesPicked hands this same list object
     * to ImageLoadTask, which stores it in AppPreferences, so clearing it in resetSelection also
     * empties what that task holds.
     */
    ArrayList<Point> itemPositions = new ArrayList<>();

    /**
     * Never reassigned in this class, so the picker calls always receive false.
     */
    Boolean isPickerVisible = false;
    ArrayList<TemplateItem> templateItems = new ArrayList<>();

    File outputFolder;

    /**
     * Index of the tapped template, sent to FrameDetailActivity as the selectedTemplateIndex
     * extra.
     */
    int selectedTemplateIndex = 0;
    int mainLayoutId = R.id.mainLayoutID;
    ImageLoadTask imageLoadTask;

    int selectedCount = 0;
    private TextView deselectView;
    /**
     * Key is a template's piece count and value is every template with that many pieces; for
     * example, all 3-piece templates sit under key 3. onPostExecute writes image paths into these
     * TemplateItem objects, so the paths stay on them after the list changes.
     */
    private HashMap<Integer, ArrayList<TemplateItem>> templatesByImageCount = new HashMap<>();
    /**
     * False while ImageLoadTask is loading; onTemplateClick ignores taps until onPostExecute sets
     * it back to true.
     */
    private boolean templatesReady = false;
    private boolean isPro = false;
    private String logTag = "MainActivity";
    /**
     * True from onPreExecute until onPostExecute; while it is set, onResume skips all of its work.
     */
    boolean isLoading = false;
    FragmentManager fragmentManager;
    /**
     * Set by openPicker and not cleared in this class; it stops the permission callbacks from
     * opening a second picker and lets resetSelection push the empty selection into the open
     * picker.
     */
    boolean pickerOpened = false;
    /**
     * Reset to true at the start of each permission request and cleared if Dexter asks for a
     * rationale, so the settings screen opens only when no rationale step happened in that round.
     */
    boolean canRequestPermission = true;
    int backPressCount = 0;

    ConstraintLayout noPermissionLayout, permissionLayout;
    private Button turnOnButton;
    private ImageView menuButton;
    ConstraintLayout proButton;

    private LinearLayout chooseItemLayout;
    private RelativeLayout bannerLayout;

    /**
     * Measured list height used as the adapter's cell size; the first measurement in onCreate adds
     * 20, the one in onResume doesn't.
     */
    int recyclerHeight;
    private RelativeLayout itemViewsParent;
    /**
     * True for 1500 ms after the first back press on the root screen; a second press inside that
     * window closes the app.
     */
    private boolean backPressPending = false;

    /**
     * Clears the cached selection and local positions, empties the template list and, if the
     * picker has been opened, sends the empty selection to it so its marks match. A
     * PickerException is rethrown unchecked.
     */
    private void resetSelection()
    {
        AppPreferences.getInstance().clearSelection();
        itemPositions.clear();
        selectedCount = 0;
        selectedTemplateIndex = 0;
        AppPreferences.getInstance().setSelectionLocked(false);
        // A fresh list goes to the adapter, so the grouped lists in templatesByImageCount, which
        // onPostExecute hands to the adapter, are not emptied.
        ArrayList<TemplateItem> items = new ArrayList<>();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        if(pickerOpened) {
            try {
                PickerLauncher.updatePickerResults(fragmentManager, R.id.pickerContiner, itemPositions, AppPreferences.getInstance().getImagePaths());
            } catch (PickerException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs on the background thread of ImageLoadTask. Each path not yet cached is decoded and
     * stored twice: once as the original and once as a separate bitmap under the filter key. A
     * failure on one path doesn't stop the loop over the rest.
     */
    private void loadImages(ArrayList<String> imagePaths){

        // Nine is also the limit that getMaxImages gives the picker; above it the cache is trimmed
        // against the current paths before anything new is decoded.
        if(AppPreferences.getInstance().getImageCount() > 9) AppPreferences.getInstance().trimCache(imagePaths);

        for (int i = 0;i < imagePaths.size(); i++) {
            try {

                if (!AppPreferences.getInstance().hasBitmap(imagePaths.get(i))) {
                    Bitmap bmp = BitmapLoader.load(imagePaths.get(i));
                    AppPreferences.getInstance().putBitmap(imagePaths.get(i), bmp);

                    // The mutable copy gives the filter cache its own bitmap, so edits to one
                    // don't change the other.
                    Bitmap bitmapClone = bmp.copy(bmp.getConfig(), true);
                    AppPreferences.getInstance().putFilterBitmap(imagePaths.get(i), bitmapClone);

                }
            }catch (OutOfMemoryError e){
                // The toast is posted to the UI thread because this code runs on the task's worker
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            Toast.makeText(getApplicationContext(), getString(R.string.photo_editor_waring_out_of_memory),
                                    Toast.LENGTH_SHORT).show();

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }catch (java.lang.NullPointerException e){
                // This also catches the case where the loader returns null and the copy call
                // throws; the path is skipped.
                Log.e("Error",""+e);
            }
        }
    }

    /**
     * Decodes the images off the UI thread, then on the UI thread records the selection in
     * AppPreferences and fills the list. The paths and positions are only stored once loading is
     * done. The Bitmap result is always null. A cancelled task skips onPostExecute, so a newer
     * task replaces its result.
     */
    private class ImageLoadTask extends AsyncTask<String, String, Bitmap>
    {
        private ArrayList<String> imagePaths;
        private ArrayList<Point> imagePositions;

        ImageLoadTask(ArrayList<String> imagePaths, ArrayList<Point> imagePositions)
        {
            this.imagePaths = imagePaths;
            this.imagePositions = imagePositions;

        }

        @Override
        protected Bitmap doInBackground(String... strings) {

            Log.d("OrginalImagesSize", " Size " + AppPreferences.getInstance().getImageCount());
            loadImages(imagePaths);
            Log.d("OrginalImagesSize", " After  Size " + AppPreferences.getInstance().getImageCount());

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            AppPreferences.getInstance().setImagePositions(imagePositions);
            AppPreferences.getInstance().setImagePaths(imagePaths);

            updateBannerVisibility();
            // Picks the group whose piece count equals the number of stored paths; with 3 paths
            // the key is 3. If no template has that count, an empty list is shown.
            ArrayList<TemplateItem> relevantList = templatesByImageCount.get(AppPreferences.getInstance().getImagePaths().size());
            if(relevantList == null) relevantList = new ArrayList<>();

            else
            {
                for(int i = 0; i < relevantList.size(); i++)
                {

                    TemplateItem item = relevantList.get(i);

                    for(int j = 0; j < item.getPieces().size(); j++)
                    {
                        // Piece j gets the j-th picked path, in picking order. This can't run past
                        // the path list because the group key equals the path count: a 3-piece
                        // template gets paths 0, 1 and 2.
                        relevantList.get(i).getPieces().get(j).imagePath = AppPreferences.getInstance().getImagePaths().get(j);
                    }
                }
            }

            adapter.setItems(relevantList);
            adapter.notifyDataSetChanged();

            progressBar.setVisibility(View.INVISIBLE);

            // Only after the list is filled do taps count, so a tap can't reach a template whose
            // pieces have no paths yet.
            templatesReady = true;

            isLoading = false;

            Log.d("imagepath_in_outsuide", "async Complete");

            super.onPostExecute(bitmap);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work; it shows the list area with a
            // spinner and blocks template taps until loading finishes.
            isLoading = true;
            chooseItemLayout.setVisibility(View.VISIBLE);
            bannerLayout.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            templatesReady = false;

            super.onPreExecute();
        }
    }

    /**
     * Single pass that appends each template to the list for its piece count. Each call adds to
     * lists that already exist, so calling it twice would list every template twice; onCreate
     * calls it once, right after loading.
     */
    private void groupTemplatesByImageCount()
    {
        for(TemplateItem item : templateItems)
        {
            Log.d("FrameCount", "mImageInTemplateCount :     " + item.getPieces().size() +  "   " + templateItems.size());
            int count = item.getPieces().size();

            if(templatesByImageCount.get(count) != null)
            {
                templatesByImageCount.get(count).add(item);
            }
            else
            {
                ArrayList<TemplateItem> items = new ArrayList<>();
                items.add(item);
                templatesByImageCount.put(count, items);
            }
        }
    }

    private InterstitialAdLoader interstitialAd;

    /**
     * A new loader is created on every onStart, replacing the previous one. If the ad fails, the
     * closing transition is still applied.
     */
    private void loadInterstitialAd()
    {
        interstitialAd = new InterstitialAdLoader();
        interstitialAd.loadAd(this, "ca-app-pub-0000000000000000/0000000000", new InterstitialAdLoader.InterstitialListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailed() {
                overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
            }
        });
    }


    /**
     * The picker reads these getters for its setup; the maximum of 9 images matches the cache
     * threshold in loadImages.
     */
    @Override
    public int getViewMode() {
        return 2;
    }



    @Override
    public int getInitialIndex() {
        return 0;
    }

    @Override
    public int getMaxImages() {
        return 9;
    }

    @Override
    public boolean isAdsDisabled() {

        return false;
    }

    @Override
    public boolean isBannerHidden() {
        return false;
    }

    @Override
    public boolean isSelectionLocked() {
        return false;
    }

    @Override
    public void onPickerDone() {
        openFrameDetail();
    }

    /**
     * Ignored until the current load has finished. A locked template opens the purchase screen for
     * non-pro users and opens normally for pro users. An unlocked template opens the detail
     * screen, and then non-pro users may get an interstitial over it.
     */
    @Override
    public void onTemplateClick(int index, boolean isLocked) {

        if(templatesReady == false) return;

        if(imageLoadTask != null)
        {
            imageLoadTask.cancel(true);
            imageLoadTask = null;
        }

        selectedTemplateIndex = index;

        if(isLocked) {
            if (!isPro)
                onProButtonClicked(null);
            else
                openFrameDetail();
        } else {
            openFrameDetail();
            if (!isPro)
                showInterstitialAd();
        }
        Log.d("onPreviewTemplateClick", "mImageInTemplateCount :");
    }

    /**
     * Shows the interstitial only when the remote config flag allows it, the user isn't pro and an
     * ad has finished loading.
     */
    private void showInterstitialAd() {
        if(!RemoteConfigHelper.isCollagePickerInterstitialEnabled()) return;
        if(!isPro && interstitialAd.isLoaded()){
            interstitialAd.showAd(this);
            overridePendingTransition(R.anim.bottom_up, R.anim.nothing);
        }
    }

    /**
     * The picker calls this with the current selection. Positions are copied into the existing
     * itemPositions list, and any running load is cancelled, so only the newest selection reaches
     * the list; picking 2 images and then 3 in quick succession leaves just the 3-image templates.
     */
    @Override
    public void onImagesPicked(ArrayList<String> imagePaths, ArrayList<Point> imagePositions) {


        Log.d("imagepath_in_outsuide", "okkkkkkk -------- 1st   " + imagePaths.size());

        adapter.setCellSize(recyclerHeight);

        itemPositions.clear();
        itemPositions.addAll(imagePositions);

        if(imageLoadTask != null)
        {
            imageLoadTask.cancel(true);
            imageLoadTask = null;
        }

        imageLoadTask = new ImageLoadTask(imagePaths, itemPositions);
        imageLoadTask.execute();
    }

    /**
     * Clears the selection and closes the picker before running the base back behaviour, which
     * bypasses this class's onBackPressed.
     */
    public void closeApp(boolean isBoolean) {
        resetSelection();
        PickerLauncher.closePicker(fragmentManager, R.id.pickerContiner, isPickerVisible);
        super.onBackPressed();
    }


    /**
     * The image count and paths come from AppPreferences and the positions from itemPositions.
     * FrameDetailActivity reads them from the extras named here, so renaming a key would break
     * that screen. Any exception is only printed, and the user stays on this screen.
     */
    public void openFrameDetail() {

        try{
            backPressCount = 0;
            int countImage =AppPreferences.getInstance().getImagePaths().size();
            Intent intent = new Intent(MainActivity.this, FrameDetailActivity.class);
            intent.putExtra("imageInTemplateCount", countImage);
            intent.putExtra("frameImage",true);
            intent.putExtra("selectedTemplateIndex",selectedTemplateIndex);
            intent.putExtra("imagePaths",AppPreferences.getInstance().getImagePaths());
            intent.putExtra("imagePositions",itemPositions);
            startActivity(intent);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        // The change is made on a copy of the base configuration and applied as an override, so
        // the system font size setting doesn't scale this activity's text.
        Configuration conf = new Configuration(base.getResources().getConfiguration());
        conf.fontScale = 1f;
        applyOverrideConfiguration(conf);
        super.attachBaseContext(base);
    }

    public void openPurchase() {
        Intent intent = new Intent(MainActivity.this, PurchaseActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.bottom_up, R.anim.nothing);
    }

    /**
     * The flag is set before launching, so a permission result that arrives later won't open the
     * picker a second time.
     */
    public void openPicker() {
        pickerOpened = true;
        PickerLauncher.openPicker(this, this, isPickerVisible, fragmentManager, R.id.pickerContiner);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {

        // Events with two or more pointers are consumed and dropped, so a two-finger pinch never
        // reaches any view; single-pointer events pass through as usual.
        if(motionEvent.getPointerCount() <= 1) {
            return super.dispatchTouchEvent(motionEvent);
        }

        return true;
    }

    @Override
    public void restartApp() {
        resetSelection();
        // Relaunches through the package's launcher intent with CLEAR_TOP and NEW_TASK, then
        // finishes this instance after clearing the selection.
        Intent launchIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(launchIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Log.d(logTag, "onBackPressed");
        // Request fragments are filtered out and the rest reversed, so index 0 is the most
        // recently added fragment. With more than one left, the top BaseFragment handles back;
        // with one or none, the double-press exit applies.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        fragments = FragmentFilter.filterOutRequestFragments(fragments);
        Collections.reverse(fragments);
        Log.d("FragmentSize", " len : "+fragments.size());
        if (fragments.size() > 1) {
            Fragment currentFragment = fragments.get(0);
            if (currentFragment instanceof BaseFragment) {
                ((BaseFragment) currentFragment).handleBack();
            }
        } else {
            Log.d(logTag, "onBackPressed: "+backPressPending);
            if(backPressPending){
                Log.d(logTag, "onBackPressed: App Closed");
                closeApp(true);
                finish();
            }
            else{
                Toast.makeText(this, "Double tap to exit!", Toast.LENGTH_SHORT).show();
                backPressPending = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressPending = false;
                    }
                },1500);
            }
        }
    }


    /**
     * Message 1 zeroes backPressCount; openFrameDetail also zeroes it.
     */
    private Handler backPressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Log.d("HandlerTest", " backPressedCount " + backPressCount);
                backPressCount = 0;
            }
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id){
            case R.id.turnOnButtonID:
                requestStoragePermission();
                break;
            case R.id.menuBtn:
                openMenu();
                break;
            case R.id.pro_btn:
                openPurchase();
                break;
            case R.id.deselect:
                // The pending load is cancelled before reset, so it can't fill the adapter again
                // afterwards. A cancelled task never reaches onPostExecute, so its spinner and
                // isLoading are cleared here.
                if(imageLoadTask != null)
                {
                    imageLoadTask.cancel(true);
                    imageLoadTask = null;
                    isLoading = false;
                    progressBar.setVisibility(View.INVISIBLE);
                }

                resetSelection();
                updateBannerVisibility();
                break;
        }

    }

    /**
     * On API 29 and below it asks for read and write storage, and above that only for read. Both
     * branches work the same way. When access is granted, the permission layout is shown and the
     * picker is opened once. When it is denied, the no-permission layout is shown, and the app
     * settings screen opens only if no rationale callback ran in this request.
     */
    private void requestStoragePermission()
    {
        if(Build.VERSION.SDK_INT <= 29)
        {
            canRequestPermission = true;
            Dexter.withActivity(this)
                    .withPermissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                noPermissionLayout.setVisibility(View.GONE);
                                permissionLayout.setVisibility(View.VISIBLE);
                                if(!pickerOpened) {
                                    Log.d("PermissionCheck", " openPicker ");
                                    openPicker();
                                }
                            }
                            else {

                                permissionLayout.setVisibility(View.GONE);
                                noPermissionLayout.setVisibility(View.VISIBLE);
                                if(canRequestPermission) PermissionSettings.openSettings(MainActivity.this);
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            Log.d("PermissionCheck", " onPermissionRationaleShouldBeShown ");
                            canRequestPermission = false;

                            // The request continues to the system dialog without custom rationale
                            // UI; clearing the flag first keeps a denial in this round from
                            // jumping straight to settings.
                            token.continuePermissionRequest();
                        }
                    }).
                    onSameThread()
                    .check();
        }
        else{
            canRequestPermission = true;
            Dexter.withActivity(this)
                    .withPermissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {

                            Log.d("permission_debug","permissionGranted: "+report.areAllPermissionsGranted());
                            if (report.areAllPermissionsGranted()) {
                                noPermissionLayout.setVisibility(View.GONE);
                                permissionLayout.setVisibility(View.VISIBLE);
                                if(!pickerOpened) {
                                    Log.d("PermissionCheck", " openPicker ");
                                    openPicker();
                                }
                            }
                            else {

                                permissionLayout.setVisibility(View.GONE);
                                noPermissionLayout.setVisibility(View.VISIBLE);
                                if(canRequestPermission) PermissionSettings.openSettings(MainActivity.this);
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            Log.d("PermissionCheck", " onPermissionRationaleShouldBeShown ");
                            canRequestPermission = false;

                            token.continuePermissionRequest();
                        }
                    }).
                    onSameThread()
                    .check();
        }
    }



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The billing repository comes from the application container. The view model is tied to
        // this activity's lifecycle through its billing observer, which onDestroy removes again.
        BillingRepository billingRepository = ((CollageApplication) this.getApplication()).appContainer.getBillingRepository();
        PurchaseViewModel.Factory factory = new PurchaseViewModel.Factory(billingRepository);
        collageViewModel = new ViewModelProvider(this, factory).get(PurchaseViewModel.class);
        getLifecycle().addObserver(collageViewModel.getBillingLifecycleObserver());

        collageViewModel.getOwnedSkusLiveData().observe(this, new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> productIds) {
                Log.d(logTag, "onChanged: paisi");
                // Any owned product makes the user pro; an empty list leaves isPro unchanged, so
                // pro status is never revoked here.
                if(!productIds.isEmpty()){
                    Log.d(logTag, "onChanged: "+productIds);
                    isPro = true;
                    adapter.setLocked(isPro);
                }
            }
        });

        collageViewModel.getPurchaseState().observe(this, new Observer<BillingState>() {
            @Override
            public void onChanged(BillingState billingState) {
                Log.d(logTag, "onChanged: "+billingState.toString());
                if(collageViewModel.isPurchased()){
                    isPro = true;
                    adapter.setLocked(isPro);
                }
            }
        });

        // A fresh start builds the screen. A recreated instance instead clears the selection,
        // closes the picker and relaunches the app, so no saved state is restored.
        if (savedInstanceState == null) {


            int statusBarHeight = 0;
            // Reads the platform's status bar height in pixels; if it is 24 dp or less the window
            // goes fullscreen.
            int resourceId = MainActivity.this.getResources().getIdentifier("status_bar_height", "dimen",
                    "android");
            if (resourceId > 0) statusBarHeight =getResources().getDimensionPixelSize(resourceId);

            Log.d("statusBarHeight", "->" + statusBarHeight);

            if(statusBarHeight <= BitmapUtils.dpToPx(24f))

            {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            setContentView(R.layout.activity_main);

            // Read once before the adapter is built so its starting lock state is correct; the
            // billing observers can change it later.
            isPro = collageViewModel.isPurchased();

            // Must be set before requestStoragePermission, because a grant delivered on the same
            // thread calls openPicker, which uses fragmentManager.
            fragmentManager = getSupportFragmentManager();

            noPermissionLayout = findViewById(R.id.withOutPermissionLayoutID);
            permissionLayout = findViewById(R.id.withPermissionLayoutID);

            requestStoragePermission();

            turnOnButton = findViewById(R.id.turnOnButtonID);
            turnOnButton.setOnClickListener(this);

            menuButton = findViewById(R.id.menuBtn);
            menuButton.setOnClickListener(this);

            proButton = findViewById(R.id.pro_btn);
            proButton.setOnClickListener(this);

            chooseItemLayout = findViewById(R.id.choose_collage_item_layout);
            bannerLayout = findViewById(R.id.init_collage_banner);


            recyclerView = findViewById(R.id.layoutitemviews);
            deselectView = findViewById(R.id.deselect);
            deselectView.setOnClickListener(this);
            
            templateItems.addAll(TemplateLoader.load(this));
            groupTemplatesByImageCount();

            // This local list shadows the field, so the adapter starts empty and only gets
            // templates after images are picked and loaded.
            ArrayList<TemplateItem> templateItems = new ArrayList<>();
            adapter = new TemplateAdapter(templateItems, MainActivity.this, this, isPro);

            recyclerView.setHasFixedSize(true);

            LinearLayoutManager layoutManager = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);

            recyclerView.setAdapter(adapter);


            RelativeLayout topView = findViewById(R.id.upperlayout);
            itemViewsParent = findViewById(R.id.layoutitemviewsparent);

            // One-shot listener: once the list has a height, that height plus 20 becomes the cell
            // size, and the listener removes itself so it runs only once. The removal call depends
            // on the API level.
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    recyclerHeight = recyclerView.getHeight() + 20;

                    adapter.setCellSize(recyclerHeight);
                    Log.d("HeightTest", "  " + topView.getHeight());

                    if (Build.VERSION.SDK_INT >= 16) {
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
            // onResume checks whether this folder exists.
            outputFolder = new File(ImageUtils.FOLDER_PATH);

            // The spinner is built in code, sized 100 by 100 pixels and centred in the list's
            // parent; ImageLoadTask shows and hides it.
            progressBar = new ProgressBar(MainActivity.this, null, android.R.attr.progressBarStyleLarge);
            progressBar.setVisibility(View.INVISIBLE);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams pb = new RelativeLayout.LayoutParams(100,100);
            pb.addRule(RelativeLayout.CENTER_IN_PARENT);

            itemViewsParent.addView(progressBar,pb);

        } else {
            Log.d("Onresume", "okkkkkkk -------- onSave not null");

            AppPreferences.getInstance().clearSelection();
            AppPreferences.getInstance().setSelectionLocked(false);
            if(pickerOpened) {
                try {
                    PickerLauncher.updatePickerResults(fragmentManager, R.id.pickerContiner, itemPositions, AppPreferences.getInstance().getImagePaths());
                } catch (PickerException e) {
                    throw new IllegalStateException(e);
                }
            }
            PickerLauncher.closePicker(getSupportFragmentManager(), R.id.pickerContiner, isPickerVisible);

            Intent launchIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchIntent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getLifecycle().removeObserver(collageViewModel.getBillingLifecycleObserver());
    }

    private PurchaseViewModel collageViewModel;

    public void onProButtonClicked(View view) {
        Intent intent = new Intent(MainActivity.this, PurchaseActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.bottom_up, R.anim.nothing);

    }

    /**
     * Does nothing while a load is running. Otherwise it repeats the permission check when read
     * access is already granted, measures the cell size again without the extra 20, and reloads
     * any stored selection. If the picker was flagged for a replace, it also gets an adjusted copy
     * of that selection.
     */
    @Override
    protected void onResume() {
        if(!isLoading)
        {
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.d("Onresume", "okkkkkkk -------- 2nd");
                requestStoragePermission();
            }

            if(!outputFolder.exists())
            {
                BitmapUtils.isEnabled = false;
                Log.d("folder ", "resume-main "+BitmapUtils.isEnabled );
            }


            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    recyclerHeight = recyclerView.getHeight();
                    adapter.setCellSize(recyclerHeight);
                    Log.d("HeightTest", " resume -> " + recyclerHeight);

                    if (Build.VERSION.SDK_INT >= 16) {
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });

            // An empty cache resets everything; otherwise the stored paths and positions go
            // through a new load task that replaces any running one.
            if(AppPreferences.getInstance().isEmpty()) resetSelection();
            else{
                Log.d("Onresume", "okkkkkkk " + AppPreferences.getInstance().getImagePaths().size());

                if(imageLoadTask != null)
                {
                    imageLoadTask.cancel(true);
                    imageLoadTask = null;
                }

                imageLoadTask = new ImageLoadTask(AppPreferences.getInstance().getImagePaths(), AppPreferences.getInstance().getImagePositions());
                imageLoadTask.execute();

                if(AppPreferences.getInstance().getImagePositions().size() > 0)
                {
                    ArrayList<Point> imagePositions = new ArrayList<>();
                    ArrayList<String> imagePaths = new ArrayList<>();

                    for(int i = 0;i < AppPreferences.getInstance().getImagePaths().size(); i++  ){
                        imagePaths.add(AppPreferences.getInstance().getImagePaths().get(i));
                    }

                    int ln = AppPreferences.getInstance().getImagePositions().size();

                    boolean isEnabledTemp = BitmapUtils.isEnabled;
                    for(int i =0;i< ln;i++ ){

                        // Each Point is copied, so the adjustment below never changes the stored
                        // positions. When the missing-folder flag was cleared, every non-zero x
                        // goes up by one: (0,2) stays, and (3,1) becomes (4,1).
                        Point temp = new Point(AppPreferences.getInstance().getImagePositions().get(i));
                        if(!isEnabledTemp){
                            if(temp.x!=0) temp.x = temp.x +1;
                        }
                        imagePositions.add(temp);

                    }
                    Log.d("imagepath&Position-1","After Resume size -> "+AppPreferences.getInstance().getImagePositions().size() +" "+ AppPreferences.getInstance().getImagePositions().toString());
                    // The flag is set back to true after its old value was captured above, so the
                    // adjustment applies only to this resume.
                    BitmapUtils.isEnabled = true;
                    try {
                        Log.d(logTag," jordan--->  if(AppPreferences.isRepFromReplace) "+ AppPreferences.isRepFromReplace);
                        // The replace flag is cleared before updating the picker, so the update
                        // runs once per replace; any failure is only printed.
                        if(AppPreferences.isRepFromReplace){
                            AppPreferences.isRepFromReplace = false;
                            PickerLauncher.updatePickerResults(fragmentManager, R.id.pickerContiner, imagePositions, imagePaths);
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }






                }
            }

            updateBannerVisibility();
            
        }


        super.onResume();
    }

    /**
     * Any stored path shows the template list area; with none, the banner shows instead.
     */
    private void updateBannerVisibility()
    {
        if (AppPreferences.getInstance().getImagePaths().size() > 0 ) {
            chooseItemLayout.setVisibility(View.VISIBLE);
            bannerLayout.setVisibility(View.INVISIBLE);
        } else {
            chooseItemLayout.setVisibility(View.INVISIBLE);
            bannerLayout.setVisibility(View.VISIBLE);
        }
    }

    private void openMenu() {
        Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
        startActivity(intent);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The interstitial is reloaded every time the activity becomes visible.
        loadInterstitialAd();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
