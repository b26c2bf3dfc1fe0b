/*
 * Menu screen in which each icon and label view triggers an action: the purchase screen, restore
 * purchases, rate, contact support, more apps, terms, privacy or close. onCreate wires every view
 * to onClick and ties a PurchaseViewModel, built from the application's billing repository, to the
 * activity lifecycle. Restore is asynchronous: restorePurchases sets restoreRequested, and the
 * purchase-state observer shows a result dialog only while that flag is set, then clears it.
 * Contact support works in two steps: a progress dialog stays up while DeviceInfoManager works on
 * the parent layout, and its callback closes the dialog and starts the feedback email.
 */
package com.braderia.collagemaker.collage;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.billing.model.BillingState;
import app.billing.core.repository.BillingRepository;

import com.braderia.collagemaker.collage.billings.PurchaseActivity;
import com.braderia.collagemaker.collage.deviceinfo.DeviceInfoManager;
import com.braderia.collagemaker.collage.drawer.AppActions;
import com.braderia.collagemaker.collage.utils.BitmapCache;
import com.braderia.collagemaker.collage.utils.BitmapUtils;
import com.kitegames.collagemaker.R;

import kgs.com.promobannerlibrary.Utils;

public class MenuActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Obtained in onCreate through ViewModelProvider, so the same instance survives configuration
     * changes of this activity.
     */
    private PurchaseViewModel purchaseViewModel;
    /**
     * True from a restore request until the next PURCHASE_RESTORED or BILLING_UNAVAILABLE state,
     * so states that arrive without a request here open no dialog.
     */
    private boolean restoreRequested;

    /**
     * Root view handed to DeviceInfoManager when support is contacted; set in onCreate.
     */
    private ConstraintLayout parentLayout;
    private DeviceInfoManager deviceInfoManager;


    /**
     * Runs once the device info is ready: it closes the progress dialog first, then gives
     * AppActions.sendFeedbackEmail the same support file path that DeviceInfoManager was built
     * with.
     */
    private void finishProcessing(ProgressDialog progressDialog) {
        progressDialog.dismiss();

        AppActions.sendFeedbackEmail(this, BitmapCache.getSupportFilePath(), true);
    }


    /**
     * The progress dialog is shown before the work starts and is dismissed only from the
     * completion callback. It therefore stays up for as long as DeviceInfoManager works on
     * parentLayout.
     */
    private void contactSupport() {
        ProgressDialog progressDialog = AppActions.createProgressDialog(this);

        progressDialog.setMessage("Processing...");

        progressDialog.show();

        deviceInfoManager.createDeviceInfoImage(this.parentLayout, () -> onSupportReady(progressDialog));
    }


    private boolean isNetworkConnected() {
        // No active network counts as offline, as does a network that exists but is not connected.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Completion callback of createDeviceInfoImage; it captures the progress dialog that
     * contactSupport showed.
     */
    private void onSupportReady(ProgressDialog progressDialog) {
        finishProcessing(progressDialog);
    }

    /**
     * Only the neutral "ok" button appears for BILLING_UNAVAILABLE, so onNeutral is the one
     * callback that acts, and it dismisses the dialog. createDialog returns a dialog for this
     * type, which is why show is called on the result directly.
     */
    private void showBillingUnavailableDialog() {
        new DialogFactory().createDialog(this, DialogFactory.DialogType.BILLING_UNAVAILABLE, new DialogFactory.DialogListener() {
            @Override
            public void onPositive(@NonNull DialogInterface dialogInterface, int i) {
            }

            @Override
            public void onNeutral(@NonNull DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }

            @Override
            public void onNegative(@NonNull DialogInterface dialogInterface, int i) {

            }
        }).show();
    }


    /**
     * Offline, this shows a toast and starts nothing. TermsAndServicesActivity loads the "url"
     * extra into its WebView, so the key must match there.
     */
    public void openPrivacyPolicy() {
        if (!isNetworkConnected()) {
            Toast.makeText(this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(this, TermsAndServicesActivity.class);
        intent.putExtra("url", "https://policy.example/privacy-policy");
        intent.putExtra("title", "Privacy Policy");
        startActivity(intent);
    }


    /**
     * Same flow as openPrivacyPolicy, with the terms page address and title.
     */
    public void openTermsAndConditions() {
        if (!isNetworkConnected()) {
            Toast.makeText(this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(this, TermsAndServicesActivity.class);
        intent.putExtra("url", "https://policy.example/terms-conditions");
        intent.putExtra("title", "Terms and Conditions");
        startActivity(intent);
    }


    /**
     * Tries the store app's market URI first. When no installed app handles it, startActivity
     * throws ActivityNotFoundException, and the same package id opens as a web page instead.
     */
    public void rateApp() {
        String packageName = getApplicationContext().getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }


    /**
     * Offline, only a toast is shown and restoreRequested stays as it was. Otherwise the view
     * model starts the restore, and the flag lets the observer in onCreate report the outcome.
     */
    public void restorePurchases() {
        if (!Utils.haveNetworkConnection(this)) {
            Toast.makeText(this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
        } else {
            this.purchaseViewModel.restorePurchase();
            this.restoreRequested = true;
        }
    }


    /**
     * Pins fontScale to 1.0 so the system font-size setting does not scale this screen's text.
     * applyOverrideConfiguration has to run before the activity's resources are first used, so it
     * comes before super.attachBaseContext.
     */
    @Override
    protected void attachBaseContext(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.fontScale = 1.0F;
        applyOverrideConfiguration(configuration);
        super.attachBaseContext(context);
    }


    /**
     * Calling overridePendingTransition right after super.finish gives the exit the same fade that
     * onCreate sets for the entry.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    /**
     * Each action has an icon (iv) view and a label (tv) view that share one case; close has only
     * its icon. Ids without a case are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvContactSupport:
            case R.id.ivContactSupport:
                contactSupport();
                return;
            case R.id.tvMoreApps:
            case R.id.ivMoreApps:
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://developer.example/apps")));
                return;
            case R.id.tvPrivacy:
            case R.id.ivPrivacy:
                openPrivacyPolicy();
                return;
            case R.id.tvPro:
            case R.id.ivPro:
                startActivity(new Intent(this, PurchaseActivity.class));
                return;
            case R.id.tvReview:
            case R.id.ivReview:
                rateApp();
                return;
            case R.id.tvTerms:
            case R.id.ivTerms:
                openTermsAndConditions();
                return;
            case R.id.tvRestorePurchase:
            case R.id.ivRestorePurchase:
                restorePurchases();
                return;
            case R.id.ivClose:
                finish();
                return;
            default:
                return;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // getIdentifier returns 0 when the platform has no status_bar_height dimension. The height
        // then stays 0, which counts as short and turns fullscreen on.
        int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (identifier > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(identifier);
        }
        Log.d("statusBarHeight", "->" + statusBarHeight);
        // The status bar is hidden only when it is at most 24dp tall.
        if (statusBarHeight <= BitmapUtils.dpToPx(24.0f)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // A factory is needed because the view model takes the repository held by the
        // application's appContainer. The lifecycle observer added here is removed in onDestroy.
        BillingRepository repository = ((CollageApplication) getApplication()).appContainer.getBillingRepository();
        PurchaseViewModel.Factory factory = new PurchaseViewModel.Factory(repository);
        this.purchaseViewModel = new ViewModelProvider(this, factory).get(PurchaseViewModel.class);
        getLifecycle().addObserver(purchaseViewModel.getBillingLifecycleObserver());


        this.parentLayout = findViewById(R.id.parent);
        Log.d("check_contact", "onCreate: " + BitmapCache.getSupportFilePath());

        // The support file path and the owned SKUs joined by AppActions.joinLines are both read
        // once, when this manager is built.
        this.deviceInfoManager = new DeviceInfoManager(this, BitmapCache.getSupportFilePath(), AppActions.joinLines(this.purchaseViewModel.getOwnedSkus()));

        findViewById(R.id.ivClose).setOnClickListener(this);

        findViewById(R.id.ivPro).setOnClickListener(this);
        findViewById(R.id.tvPro).setOnClickListener(this);

        findViewById(R.id.ivRestorePurchase).setOnClickListener(this);
        findViewById(R.id.tvRestorePurchase).setOnClickListener(this);
        findViewById(R.id.ivReview).setOnClickListener(this);
        findViewById(R.id.tvReview).setOnClickListener(this);
        findViewById(R.id.ivContactSupport).setOnClickListener(this);
        findViewById(R.id.tvContactSupport).setOnClickListener(this);


        findViewById(R.id.ivMoreApps).setOnClickListener(this);
        findViewById(R.id.tvMoreApps).setOnClickListener(this);

        findViewById(R.id.ivTerms).setOnClickListener(this);
        findViewById(R.id.tvTerms).setOnClickListener(this);

        findViewById(R.id.ivPrivacy).setOnClickListener(this);
        findViewById(R.id.tvPrivacy).setOnClickListener(this);


        // With this activity as owner, updates stop after it is destroyed. Both handled states
        // clear restoreRequested, so each restore request leads to at most one dialog; all other
        // states are ignored.
        purchaseViewModel.getPurchaseState().observe(this, new Observer<BillingState>() {
            @Override
            public void onChanged(BillingState purchaseState) {
                if (purchaseState == BillingState.PURCHASE_RESTORED && restoreRequested) {

                    // isPurchased picks the message: a plain confirmation, or a notice that the
                    // restore worked but no premium purchase was found.
                    if (Boolean.valueOf(purchaseViewModel.isPurchased())) {
                        new AlertDialog.Builder(MenuActivity.this).setMessage("Successfully restored.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        AlertDialog notPremiumDialog = new AlertDialog.Builder(MenuActivity.this).setMessage("Successfully restored, but you are not a premium member yet!").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                        // The positive button exists only once the dialog is shown, so it is
                        // styled in the show listener.
                        notPremiumDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                Button button = notPremiumDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                if (button != null) {
                                    button.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                                }
                            }
                        });
                        notPremiumDialog.show();
                    }
                    restoreRequested = false;
                } else if (purchaseState == BillingState.BILLING_UNAVAILABLE) {
                    Log.d("purchase", "onBillingUnavailable: ");
                    if (restoreRequested) {
                        showBillingUnavailableDialog();
                    }

                    restoreRequested = false;
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addObserver call in onCreate so the billing observer does not stay
        // attached to this lifecycle.
        getLifecycle().removeObserver(purchaseViewModel.getBillingLifecycleObserver());
    }


}
