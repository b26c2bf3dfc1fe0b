/*
 * Splash screen that plays an intro video and then a looping video before moving on to
 * MainActivity, with PurchaseActivity on top when a remote flag enables it and isPurchased is
 * false. Three events can trigger the move: the loop's first completion once the remote config
 * fetch has answered or there is no network, a fetch answer that arrives after that completion,
 * and a fixed timeout posted in onStart. Only the first of them calls scheduleLaunch, because each
 * checks and then sets navigated. launchNext skips both launches if the activity was stopped in
 * the meantime.
 */
package com.braderia.collagemaker.collage;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.billing.core.repository.BillingRepository;

import com.braderia.collagemaker.collage.billings.PurchaseActivity;
import com.braderia.collagemaker.collage.config.RemoteConfigHelper;
import com.braderia.collagemaker.collage.appinfo.AppInfo;
import com.braderia.collagemaker.collage.utils.BitmapUtils;
import com.braderia.collagemaker.collage.utils.NetworkUtils;
import com.kitegames.collagemaker.R;

import kgs.com.promobannerlibrary.PromoBannerAdManager;
import kgs.com.promobannerlibrary.Utils;

public class SplashActivity extends AppCompatActivity {


    private PurchaseViewModel purchaseViewModel;

    /**
     * Set right after the first scheduleLaunch call. Every trigger checks it, so later triggers do
     * nothing.
     */
    private boolean navigated = false;
    /**
     * True from onStop until the next onStart; while it is set, launchNext only finishes.
     */
    private boolean stopped = false;
    private boolean timeoutElapsed;
    private boolean fetchSucceeded;

    VideoView splashVideo;
    private Uri videoUri;
    /**
     * Delay in milliseconds of the fallback launch that onStart posts.
     */
    private int timeoutMillis = 12000;
    private String LOG_TAG = "SplashActivity";
    /**
     * Set when the loop video finishes its first pass, that is, after the intro and one loop have
     * played.
     */
    private boolean videoCompleted = false;

    /**
     * True when a launcher tap starts this activity on top of an existing task. onCreate then
     * finishes at once, so the task that is already running shows instead of a second splash.
     */
    private boolean isLauncherEntry() {
        boolean isRoot = isTaskRoot();
        boolean hasLauncherCategory = getIntent().hasCategory(Intent.CATEGORY_LAUNCHER);
        boolean actionMain = Intent.ACTION_MAIN.equals(getIntent().getAction());
        return !isRoot && hasLauncherCategory && actionMain;
    }

    /**
     * If onStop has run, nothing starts and the splash just finishes. Otherwise MainActivity
     * starts first and the purchase screen second, so the purchase screen sits on top and closing
     * it reveals MainActivity.
     */
    private void launchNext(Intent intentMainActivity, Intent intentPurchaseActivity) {
        if (stopped) {
            finish();
            return;
        }
        startActivity(intentMainActivity);

        if (RemoteConfigHelper.isPurchaseInAppLaunchEnabled()) {
            if (!purchaseViewModel.isPurchased()) {
                startActivity(intentPurchaseActivity);
                overridePendingTransition(R.anim.bottom_up, R.anim.nothing);
            }
        }

        finish();
    }

    /**
     * The view keeps its opaque background until the player reports that the first video frame is
     * rendering, then turns transparent, so no empty surface shows before playback.
     */
    private void onVideoPrepared(MediaPlayer mp) {
        mp.start();


        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    if (splashVideo != null) {
                        splashVideo.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * fetchSucceeded is set on any answer, success or failure, so a failed fetch also lets the
     * launch go ahead. If the loop finished first, this answer is the trigger.
     */
    private void onFetchResult(boolean isFetchSuccessful) {
        fetchSucceeded = true;
        Log.d(LOG_TAG, "isFetchSuccessful" + isFetchSuccessful);

        if (!navigated && videoCompleted) {
            scheduleLaunch(0);
            navigated = true;
        }
    }


    private void scheduleLaunch(int delaySeconds) {
        Log.d("Purchaseinaplaunch", "RC value :" + RemoteConfigHelper.isPurchaseInAppLaunchEnabled());
        Intent intentPurchaseActivity = new Intent(this, PurchaseActivity.class);
        Intent intentMainActivity = new Intent(this, MainActivity.class);

        // delaySeconds is turned into milliseconds. Every caller passes 0, which still posts
        // launchNext to a later pass of the main loop instead of running it inline.
        new Handler().postDelayed(() -> { launchNext(intentMainActivity, intentPurchaseActivity); }, delaySeconds * 1000);
    }

    @Override
    protected void attachBaseContext(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.fontScale = 1.0F;
        applyOverrideConfiguration(configuration);
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isLauncherEntry()) {
            finish();
            return;
        }

        PromoBannerAdManager.setAdId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        BillingRepository repository = ((CollageApplication) getApplication()).appContainer.getBillingRepository();

        PurchaseViewModel.Factory factory = new PurchaseViewModel.Factory(repository);
        purchaseViewModel = new ViewModelProvider(this, factory).get(PurchaseViewModel.class);
        getLifecycle().addObserver(purchaseViewModel.getBillingLifecycleObserver());


        int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (identifier > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(identifier);
        }
        Log.d("statusBarHeight", "->" + statusBarHeight);
        // Hides the status bar only when it is at most 24dp tall. A missing dimension leaves the
        // height at 0, which also qualifies.
        if (statusBarHeight <= BitmapUtils.dpToPx(24.0f)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_splash);


        splashVideo = findViewById(R.id.splashVideoID);
        splashVideo.setBackgroundColor(Color.parseColor("#01141c"));
        Uri loopVideoUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash_loop);


        videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash_intro);
        splashVideo.setOnPreparedListener(mp -> {
            onVideoPrepared(mp);
        });

        splashVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp) {
                try {

                    // The intro's completion arrives here while videoUri still holds the intro
                    // URI, so it only switches to the loop. After that, videoUri holds the same
                    // loopVideoUri object, the reference comparison matches, and the first loop
                    // completion sets videoCompleted. Each completion restarts the loop, so it
                    // repeats until the activity leaves.
                    if (videoUri == loopVideoUri && !videoCompleted) {
                        videoCompleted = true;

                        // With no network there is no fetch answer to wait for, so the launch
                        // happens now rather than at the timeout.
                        if (!navigated && (fetchSucceeded || !Utils.haveNetworkConnection(SplashActivity.this))) {
                            scheduleLaunch(0);
                            navigated = true;
                        }
                    }

                    videoUri = loopVideoUri;

                    splashVideo.setVideoURI(videoUri);

                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        try {
            splashVideo.setVideoURI(videoUri);

        }
        catch(Exception e){
            e.printStackTrace();
        }
        AppInfo.initialize();
        AppInfo.preload();

    }


    @Override
    protected void onPause() {
        super.onPause();

        // Pausing and stopping playback are posted with no delay, so they run after onPause has
        // returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                splashVideo.pause();
                splashVideo.stopPlayback();
            }
        }, 0);
    }


    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;


        // Each onStart posts a new fallback timeout; because navigated is checked when it fires, a
        // repeated start does not launch twice.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                timeoutElapsed = true;
                if (!navigated) {
                    scheduleLaunch(0);
                    navigated = true;
                }
            }
        }, timeoutMillis);


        // The fetch starts only when a network is available. If starting it throws, the exception
        // is printed and the timeout still moves the splash on.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            try {
                RemoteConfigHelper.fetchConfig(isSuccess -> {
                    onFetchResult(isSuccess);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    protected void onStop() {
        super.onStop();
        // launchNext reads this flag, so a launch that runs while the splash is in the background
        // only finishes the splash.
        stopped = true;
    }

}
