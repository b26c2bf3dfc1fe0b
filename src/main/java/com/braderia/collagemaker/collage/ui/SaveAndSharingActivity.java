/*
 * Shows the screen reached after a collage is saved, letting the user share the image whose path
 * arrives in the "SaveImagePath" extra, go back or go home, and possibly see a native ad and an
 * in-app rating prompt. onCreate connects the billing view model, finds the views, observes
 * purchase state so the ad container is hidden once something is owned, loads the ad fragment and
 * posts ratingRunnable for 1.5 seconds later. Every share action and the home icon go through
 * isClickAllowed, which shares lastClickTime, so at most one of them runs per two-second window.
 * Back paths finish with RESULT_OK, while home paths finish with result code 1 and an
 * "isFromHomeButton" extra.
 */
package com.braderia.collagemaker.collage.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.tasks.Task;

import app.billing.core.repository.BillingRepository;
import app.billing.model.BillingState;
import com.andexert.library.RippleView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.braderia.collagemaker.collage.CollageApplication;
import com.braderia.collagemaker.collage.PurchaseViewModel;
import com.braderia.collagemaker.collage.ads.NativeAdFragment;
import com.braderia.collagemaker.collage.config.RemoteConfigHelper;
import com.braderia.collagemaker.collage.filteredbitmapgenerator.DataController;
import com.braderia.collagemaker.collage.appinfo.AppInfo;
import com.braderia.collagemaker.collage.utils.AppPreferences;
import com.braderia.collagemaker.collage.utils.BitmapUtils;
import com.braderia.collagemaker.collage.utils.FilterState;
import com.braderia.collagemaker.collage.utils.PermissionSettings;
import com.kitegames.collagemaker.R;

import java.util.List;

import kgs.com.promobannerlibrary.Utils;

public class SaveAndSharingActivity extends AppCompatActivity
        implements View.OnClickListener, NativeAdFragment.NativeAdListener {

   /**
    * Supplies purchase state. Its billing lifecycle observer is attached in onCreate and removed
    * in onDestroy.
    */
   private PurchaseViewModel viewModel;

    DataController dataController;
    RippleView facebookLayout;
    RippleView instagramLayout;
    RippleView twitterLayout;
    RippleView messengerLayout;
    RippleView moreLayout;
    View backButton;
    View homeButton;
    boolean isTablet;
    /**
     * Passed unchanged to every share helper. It is null when the launching intent has no
     * "SaveImagePath" extra.
     */
    private String saveImagePath;
    private static String instagramPackage = "com.instagram.android";
    private static String twitterPackage = "com.twitter.android";
    private static String messengerPackage = "com.facebook.orca";
    private static String facebookPackage = "com.facebook.katana";
    /**
     * Set from viewModel.isPurchased() in onCreate. The observers below only ever set it to true.
     */
    boolean isSubscribed = false;

    private Button finishButton;

    /**
     * Starting at 0 lets the first click through, because elapsedRealtime counts from boot.
     */
    private long lastClickTime = 0;
    private long clickIntervalMillis = 2000;
    /**
     * Created during construction on the main thread, so ratingRunnable runs on the UI thread.
     */
    Handler handler = new Handler();
    NativeAdFragment nativeAdFragment = null;
    FrameLayout fragmentContainer;
    /**
     * Once the fragment reports its ad as loaded, onReady and onResume stop asking it to show.
     */
    private boolean nativeAdLoaded;
    /**
     * Last purchase state seen, so the purchase-state observer acts only when the state changes.
     */
    boolean purchased = false;


    private void setResultOk() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
    }

    private void handleHomeButton() {
        if (!isClickAllowed()) return;
        returnToHome();
    }

    /**
     * A failed review request is ignored without any message, and nothing is launched.
     */
    private void launchReviewFlow(ReviewManager reviewManager, Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = task.getResult();
            Log.d("Sam_Lee", "Rating Shown");
            reviewManager.launchReviewFlow(this, reviewInfo);
        }
    }


    /**
     * Reads the purchase state at call time. An ad is added only for a user without a purchase
     * while the remote promo flag is on.
     */
    private void loadNativeAdFragment() {
        purchased = viewModel.isPurchased();
        Log.d("SamNativeAd", "purchase: " + purchased);
        if (!purchased && RemoteConfigHelper.isPromoBannerEnabled()) {
            fragmentContainer.setVisibility(View.VISIBLE);
            nativeAdFragment = new NativeAdFragment();
            nativeAdFragment.setListener(this); // "this" is the activity implementing the callback

            // Because the transaction is added to the back stack, the first back press pops it
            // inside super.onBackPressed.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, nativeAdFragment)
                    .addToBackStack("ad_fragment")
                    .commit();
        } else {
            // INVISIBLE keeps the container's space in the layout.
            fragmentContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Unlike back, this records the return in preferences and uses result code 1, so the caller
     * can tell the two exits apart.
     */
    private void returnToHome() {
        AppPreferences.getInstance().setReturnedHome(true);
        Intent intent = new Intent();
        intent.putExtra("isFromHomeButton", true);
        setResult(1, intent);
        finish();
    }


    /**
     * While not yet rated, the rating state is updated on every call, even when shouldSkipRating
     * then suppresses the prompt.
     */
    private void requestRating() {
        Log.d("Sam_Lee", " Call to rating");
        if (!FilterState.isRated()) {
            FilterState.updateRatingState();
            if (!FilterState.shouldSkipRating()) {
                requestInAppReview();
            }
        }
    }


    // rating method called after the delay
    public void requestInAppReview() {
        Log.d("review", "Here comes the dragon " + AppInfo.getInfo());
        // The review info request is asynchronous. launchReviewFlow runs when it completes.
        ReviewManager reviewManager = ReviewManagerFactory.create(this);
        reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
            launchReviewFlow(reviewManager, task);
        });
    }


    // Method to check if a click is allowed based on the interval
    boolean isClickAllowed() {
        // Check if the time since the last click is greater than the specified interval
        if (SystemClock.elapsedRealtime() - lastClickTime < clickIntervalMillis) {
            // Rejected clicks leave lastClickTime alone, so they do not extend the window.
            // Example: with the last accepted click at 10,000 ms, a click at 11,500 ms gives 1,500
            // < 2,000 and is rejected, while one at 12,100 ms is accepted.
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }


    // share the image to Facebook
    void shareToFacebook() {
        if (!isClickAllowed()) return;
        // The interval has already been consumed here, so a second tap within two seconds does not
        // even repeat the toast.
        if (!Utils.isAppInstalled(this, facebookPackage)) {
            PermissionSettings.showToast(this, "Facebook is not installed");
            return;
        }
        Log.e("facebook", "save....");
        PermissionSettings.shareImageToFacebook(this, saveImagePath);

    }

    // share the image to Instagram
    void shareToInstagram() {
        if (!isClickAllowed()) return;
        if (!Utils.isAppInstalled(this, instagramPackage)) {
            PermissionSettings.showToast(this, "Instagram is not installed");
            return;
        }
        PermissionSettings.shareImageToInstagram(saveImagePath, this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Copies the current configuration and pins fontScale, so the system font-size setting
        // does not resize this screen's text. The override is applied before
        // super.attachBaseContext, while overrides are still accepted.
        Configuration config = new Configuration(newBase.getResources().getConfiguration());
        config.fontScale = 1.0f; // Set default font scale
        applyOverrideConfiguration(config);
        super.attachBaseContext(newBase);
    }

    public boolean isTabletScreen(Context context) {
        // Masks out only the screen-size bits of screenLayout. Both the large and xlarge buckets
        // count as tablet.
        boolean xlarge = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        boolean large = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
        return xlarge || large;
    }


    @Override
    public void onReady() {
        Log.d("SamNativeAd", "native ad loaded.  " + (nativeAdFragment == null));
        if (nativeAdFragment != null && !nativeAdLoaded) {
            Log.d("SamNativeAd", "native ad init ");
            nativeAdFragment.showAdIfReady();
            nativeAdLoaded = nativeAdFragment.getAdLoaded();
        }
    }

    // share the image to more options
    void shareToMore() {
        // Unlike the other share actions, there is no installed-app check here, because the
        // generic share goes to whatever the helper opens.
        if (!isClickAllowed()) return;
        PermissionSettings.shareImage(this, saveImagePath);
    }

    // share the image to Messenger
    void shareToMessenger() {
        if (!isClickAllowed()) return;

        if (!Utils.isAppInstalled(this, messengerPackage)) {
            PermissionSettings.showToast(this, "MESSENGER is not installed");
            return;
        }
        PermissionSettings.shareImageToMessenger(this, saveImagePath);
    }

    // share the image to Twitter
    void shareToTwitter() {
        if (!isClickAllowed()) return;
        if (!Utils.isAppInstalled(this, twitterPackage)) {
            PermissionSettings.showToast(this, "Twitter is not installed");
            return;
        }
        PermissionSettings.shareImageToTwitter(this, saveImagePath);

    }

    @Override
    public void onBackPressed() {
        // The result is set before the default back handling so that it is in place when the
        // activity finishes.
        setResultOk();
        super.onBackPressed();
        // Called even when super.onBackPressed only popped the ad fragment, so one back press
        // always leaves the screen.
        finish(); // close this activity
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clcible_layout:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789")));
                break;
            case R.id.finish_button:
                // The finish button skips isClickAllowed, unlike the home icon.
                returnToHome();
                break;
            case R.id.image_btn_back:
                setResultOk();
                finish(); // close this activity
                break;
            case R.id.image_btn_home:
                handleHomeButton();
                break;
            case R.id.facebookLayoutID:
                shareToFacebook();
                break;
            case R.id.instagramLayoutID:
                shareToInstagram();
                break;
            case R.id.messengerLayoutID:
                shareToMessenger();
                break;
            case R.id.moreLayoutID:
                shareToMore();
                break;
            case R.id.twitterLayoutID:
                shareToTwitter();
                break;




        }
    }


    // assign data to views
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BillingRepository billingRepository = ((CollageApplication) getApplication()).appContainer.getBillingRepository();
        PurchaseViewModel.Factory factory = new PurchaseViewModel.Factory(billingRepository);
        viewModel = new ViewModelProvider(this, factory).get(PurchaseViewModel.class);
        // Ties the view model's billing observer to this activity's lifecycle.
        getLifecycle().addObserver(viewModel.getBillingLifecycleObserver());

        // On recreation everything in the else branch is skipped, so no views, listeners, ad or
        // rating callback are set up before finish.
        if(savedInstanceState != null){
            // restarted after process death: relaunch the app from its entry point
            Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            int statusBarHeight = 0;
            // Stays 0 when the platform dimension is absent. The check below then treats it as
            // short and hides the status bar.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            Log.d("statusBarHeight", "->" + statusBarHeight);
            // Only status bars no taller than the dpToPx(24) threshold are hidden. Taller ones
            // stay visible.
            if (statusBarHeight <= BitmapUtils.dpToPx(24.0F)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // Hide the status bar.
            }
            setContentView(R.layout.activity_saving_share);
            saveImagePath = getIntent().getStringExtra("SaveImagePath");
            backButton = findViewById(R.id.image_btn_back);
            homeButton = findViewById(R.id.image_btn_home);
            facebookLayout = findViewById(R.id.facebookLayoutID);
            instagramLayout = findViewById(R.id.instagramLayoutID);
            twitterLayout = findViewById(R.id.twitterLayoutID);
            messengerLayout = findViewById(R.id.messengerLayoutID);
            moreLayout = findViewById(R.id.moreLayoutID);
            finishButton = findViewById(R.id.finish_button);
            // This listener is set here. The other listeners are set after the ad is loaded.
            findViewById(R.id.clcible_layout).setOnClickListener(this);
            fragmentContainer = findViewById(R.id.fragment_container);

            // When any SKU is owned, the ad container is hidden and the fragment reference
            // cleared. The fragment itself stays attached, but onReady and onResume no longer show
            // it.
            viewModel.getOwnedSkusLiveData().observe(this, new Observer<List<String>>() {
                @Override
                public void onChanged(List<String> ownedSkus) {
                    if (!ownedSkus.isEmpty()) {
                        Log.d("SubscribeCheck", " onPurchaseSuccess isSubscribedOrUnlockAll  " + viewModel.isPurchased());

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (nativeAdFragment != null) {
                                    fragmentContainer.setVisibility(View.INVISIBLE);
                                    nativeAdFragment = null;
                                }
                            }
                        });
                    }
                    if (viewModel.isPurchased())
                        isSubscribed = true;


                }
            });

            viewModel.getPurchaseState().observe(this, new Observer<BillingState>() {
                @Override
                public void onChanged(BillingState billingState) {
                    // Reacts only to a change. Example: purchased was false, billing now reports a
                    // purchase, so purchased becomes true and a shown ad is hidden.
                    if (purchased != viewModel.isPurchased()) {
                        purchased = viewModel.isPurchased();
                        if (nativeAdFragment != null) {
                            if (purchased) {
                                fragmentContainer.setVisibility(View.INVISIBLE);
                                nativeAdFragment = null;
                            }
                        }
                    }

                    if (viewModel.isPurchased())
                        isSubscribed = true;
                }
            });
            // Initial value before either observer has delivered anything.
            isSubscribed = viewModel.isPurchased();

            // Must run after fragmentContainer has been found, because it sets that container's
            // visibility.
            loadNativeAdFragment();


            // set click listeners
            backButton.setOnClickListener(this);
            homeButton.setOnClickListener(this);
            facebookLayout.setOnClickListener(this);
            instagramLayout.setOnClickListener(this);
            twitterLayout.setOnClickListener(this);
            messengerLayout.setOnClickListener(this);
            moreLayout.setOnClickListener(this);
            finishButton.setOnClickListener(this);

            dataController = DataController.getInstance();
            isTablet = isTabletScreen(this);

            // Runs requestRating 1500 ms later. onDestroy removes it if the screen closes first.
            handler.postDelayed(ratingRunnable, 1500);


        }

    }

    Runnable ratingRunnable = new Runnable() {
        @Override
        public void run() {
            // executed after the 1.5 second delay
            requestRating();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(ratingRunnable);
        // Undoes the registration from onCreate. On the recreation path the view model was also
        // created, so this is still valid.
        getLifecycle().removeObserver(viewModel.getBillingLifecycleObserver());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retries showing the ad each time the screen returns to the foreground until the fragment
        // reports it as loaded.
        if (nativeAdFragment != null && !nativeAdLoaded) {
            nativeAdFragment.showAdIfReady();
            nativeAdLoaded = nativeAdFragment.getAdLoaded();
        }
    }
}
