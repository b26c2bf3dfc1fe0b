/*
 * Runs a paywall offering three plans (annual, monthly and a one-time unlock), with a looping demo
 * video and price and free-trial labels fed by LiveData from PurchaseViewModel. onCreate builds
 * the view model from the application's billing repository, ties its billing observer to this
 * lifecycle, then observes purchase state, owned SKUs, prices and trial periods. Tapping a plan
 * stores it in selectedSku and refreshes the labels, and the purchase button launches the store
 * flow for that SKU. When the owned-SKU set becomes non-empty the screen finishes with a success
 * extra. The restoreRequested and freeTrialRequested flags record a pending user action, so
 * billing-unavailable events raise a dialog only when the user asked for something.
 */
package com.braderia.collagemaker.collage.billings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.billing.model.BillingState;
import app.billing.core.repository.BillingRepository;

import com.braderia.collagemaker.collage.CollageApplication;
import com.braderia.collagemaker.collage.DialogFactory;
import com.braderia.collagemaker.collage.PurchaseViewModel;
import com.braderia.collagemaker.collage.drawer.AppActions;
import com.braderia.collagemaker.collage.purchase.PurchaseBinding;
import com.braderia.collagemaker.collage.utils.BitmapUtils;
import com.braderia.collagemaker.collage.utils.NoInternetDialog;
import com.braderia.collagemaker.collage.view.TextureVideoView;
import com.kitegames.collagemaker.R;

import java.util.Locale;

import kgs.com.promobannerlibrary.Utils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PurchaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Annual price divided by 12, written by the annual price observer; it stays null until that
     * observer fires.
     */
    private Float perMonthPrice;
    /**
     * Monthly price parsed from the store label; it stays null until the monthly price observer
     * fires.
     */
    private Float monthlyPrice;
    private Float savingPercentage;
    private PurchaseBinding binding;
    /**
     * The SKU the purchase button buys; each select method replaces it with an element of a
     * ProductIds array.
     */
    private String selectedSku = ProductIds.SUBSCRIPTION_SKUS[1]; // default annual
    /**
     * Kept in step with selectedSku: "subs" for both subscriptions, "inapp" for the unlock.
     */
    private String selectedSkuType = "subs";
    private String TAG = "PurchaseActivity";
    /**
     * Set once a restore is sent, and cleared when the restored or billing-unavailable state
     * arrives.
     */
    private boolean restoreRequested = false;
    /**
     * Set by the purchase button and by restore, and read by both billing-unavailable paths to
     * decide whether to show a dialog.
     */
    private boolean freeTrialRequested = false;
    private PurchaseViewModel billingViewModel;


    /**
     * Computes the annual plan's saving over paying monthly. With a monthly price of 7.99 and an
     * annual price of 47.88 (3.99 a month), (7.99 - 3.99) / 7.99 * 100 gives 50.06, shown as
     * "Save\n50%". If either price is still null, unboxing throws, the catch swallows it and the
     * label keeps its old text.
     */
    void updateSavingText(){
        try {
            String savingText = "n";
            // A monthly price of 0, which parsePrice returns for unreadable text, leaves the text
            // at "n", so the label reads "Save\nn%".
            if (monthlyPrice > 0) {
                savingPercentage=((monthlyPrice - perMonthPrice) / monthlyPrice) * 100;

                Log.d(TAG, "monthlyPriceFloat: " + monthlyPrice);
                Log.d(TAG, "perMonthPrice: " + perMonthPrice);
                Log.d(TAG, "savingPercentage: " + savingPercentage);
                Log.d("purchase", "setPrice: $monthlyPriceFloat $perMonthPrice$savingPercentage");
                savingText = String.format(Locale.ENGLISH, "%.0f", savingPercentage);
            }
            binding.purchaseOptions.savingPercentageText.setText("Save\n" + savingText + "%");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the recurring-billing note for both subscriptions and the saving badge only for the
     * annual plan. For the unlock, the note turns INVISIBLE, keeping its space, while the badge
     * turns GONE.
     */
    private void updateSelectionUi(String sku) {
        if (sku.equals(ProductIds.UNLOCK_ALL_SKUS[0])) {
                binding.purchaseOptions.recurringBillingText.setVisibility(View.INVISIBLE);
                binding.purchaseOptions.savingLayout.setVisibility(View.GONE);
        }
        else if (sku.equals(ProductIds.SUBSCRIPTION_SKUS[0])) {
                binding.purchaseOptions.recurringBillingText.setVisibility(View.VISIBLE);
                binding.purchaseOptions.savingLayout.setVisibility(View.GONE);
        }
        else if (sku.equals(ProductIds.SUBSCRIPTION_SKUS[1])) {
                binding.purchaseOptions.recurringBillingText.setVisibility(View.VISIBLE);
                binding.purchaseOptions.savingLayout.setVisibility(View.VISIBLE);
        }

        // An owned SKU gets a "Purchased" or "Subscribed" label and a disabled button.
        boolean purchased = billingViewModel.getOwnedSkus().contains(sku);
        if (purchased) {
            // This identity comparison matches because every caller passes the ProductIds array
            // element itself, either directly or through selectedSku.
            if (sku == ProductIds.UNLOCK_ALL_SKUS[0]) {
                binding.purchaseOptions.subscribeText.setText("Purchased");
            } else {
                binding.purchaseOptions.subscribeText.setText("Subscribed");
            }
            binding.purchaseOptions.freeTrialButton.setEnabled(false);
        } else {
            if (sku == ProductIds.UNLOCK_ALL_SKUS[0]) {
                binding.purchaseOptions.subscribeText.setText("Purchase");
            } else {
                binding.purchaseOptions.subscribeText.setText("Subscribe");
            }
            binding.purchaseOptions.freeTrialButton.setEnabled(true);
        }

    }

    /**
     * Sums an ISO 8601 duration into days, with a week as 7 and a month as 30. "P3D" gives "3",
     * "P14D" gives "14", "P1W" gives "7", "P1M" gives "30". A number counts only when the next
     * character is W, D or M. Returns "n" when nothing counts, including for an empty string.
     */
    private String extractFreeTrialDays(String periodIso) {
        // Running total of days across all units. A combined period such as "P1W3D" sums to 7 + 3
        // = 10.
        int acc = 0;
        int number = 0;
        // P[n]W  or P[n]D  or P[n]M  => extract [n]
        for (int i = 0; i < periodIso.length(); i++) {
            try {
                // Each character is parsed alone, so a non-digit such as 'P' throws and is handled
                // by the catch.
                number = number * 10 + Integer.parseInt(periodIso.charAt(i) + "");
                int currentNumber = number;
                // Digits at the very end have no unit after them and are dropped.
                if (i == periodIso.length() - 1) {
                    //if end reached
                    break;
                }
                if (periodIso.charAt(i + 1) == 'W') {
                    // mult by 7 for week
                    currentNumber *= 7;
                } else if (periodIso.charAt(i + 1) == 'D') {
                    // mult by 1 for day mul
                    currentNumber *= 1;
                } else if (periodIso.charAt(i + 1) == 'M') {
                    // mult by 30 for month
                    currentNumber *= 30;
                } else {
                    // A digit followed by another digit goes on into it; a number followed by an
                    // unknown letter adds nothing (the letter throws below and clears it).
                    continue;
                }
                acc += currentNumber;
                number = 0;
            } catch (NumberFormatException nfe) {
                // Clearing here stops digits after a letter from joining the number before it.
                number = 0;
                Log.d("parse_debug", "extractFreeTrial: " + periodIso.charAt(i));
            } // iso has other characters like P, W, D, M . We can skip them.
        }
        if (acc > 0) {
            return "" + acc;
        }
        return "n";
    }

    /**
     * Reads the amount after the last space of a price label: "$5.99 5.99" gives 5.99, as does
     * "$5.99". Text with no digits, or with several dots, fails to parse and gives 0.
     */
    private Float parsePrice(String priceStr) {
        // Keep only digits and dot
        StringBuilder sb = new StringBuilder();
        // With no space, lastIndexOf gives -1 and the whole string is scanned.
        for (char c : priceStr.substring(priceStr.lastIndexOf(' ') + 1).toCharArray()) {
            // Commas and currency signs are dropped, so "1,299.00" parses as 1299.0.
            if (Character.isDigit(c) || c == '.') sb.append(c);
        }
        try {
            return Float.parseFloat(sb.toString());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Copies the current configuration with font scale forced to 1.0, so text sizes on this
        // screen ignore the system font-size setting.
        Configuration newConfig = new Configuration(newBase.getResources().getConfiguration());
        newConfig.fontScale = 1.0f;
        applyOverrideConfiguration(newConfig);
        super.attachBaseContext(newBase);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PurchaseBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Reads the system status bar height, using 0 if the platform has no such dimension. A bar
        // of 24 dp or less puts the window in full screen, and a taller bar stays visible.
        final int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
        final int statusBarHeight = identifier > 0 ? getResources().getDimensionPixelSize(identifier) : 0;
        Log.d("statusBarHeight", "->"+statusBarHeight);
        if (statusBarHeight <= BitmapUtils.dpToPx(24)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The three plan rows and three links all route through onClick.
        binding.purchaseOptions.purchaseItem1.setOnClickListener(PurchaseActivity.this);
        binding.purchaseOptions.purchaseItem2.setOnClickListener(PurchaseActivity.this);
        binding.purchaseOptions.purchaseItem3.setOnClickListener(PurchaseActivity.this);
        binding.purchaseOptions.termsOfUseText.setOnClickListener(PurchaseActivity.this);
        binding.purchaseOptions.privacyPolicyText.setOnClickListener(PurchaseActivity.this);
        binding.purchaseOptions.restorePurchaseText.setOnClickListener(PurchaseActivity.this);

        setupVideo();

        // Create ViewModelFactory with your application
        CollageApplication app = (CollageApplication) getApplication();
        BillingRepository billingRepository = app.appContainer.getBillingRepository();
        // The factory injects the shared repository, and ViewModelProvider keeps the same view
        // model across configuration changes.
        PurchaseViewModel.Factory factory =
                new PurchaseViewModel.Factory(billingRepository);

        // Initialize ViewModel
        billingViewModel = new ViewModelProvider(this, factory)
                .get(PurchaseViewModel.class);

        // Register the billing lifecycle observer
        getLifecycle().addObserver(billingViewModel.getBillingLifecycleObserver());


        // Observe state events
        billingViewModel.getPurchaseState().observe(this, state -> {
            // Reacts only to a restore this screen requested, choosing the message by whether the
            // restore left the user with a purchase.
            if (state == BillingState.PURCHASE_RESTORED && restoreRequested) {
                if (billingViewModel.isPurchased()) {
                    // Show success
                    new AlertDialog.Builder(PurchaseActivity.this)
                            .setMessage("Successfully restored.")
                            .setPositiveButton("Ok", (dialog, which) -> dialog.dismiss())
                            .show();
                } else {
                    final AlertDialog dialog = new AlertDialog.Builder(PurchaseActivity.this)
                            .setMessage("Successfully restored, but you are not a premium member yet!")
                            .setPositiveButton("Ok", (dialogInterface, which) -> dialogInterface.dismiss())
                            .create();

                    // The positive button exists only once the dialog is shown, so it is made bold
                    // in the show listener.
                    dialog.setOnShowListener(dialogInterface -> {
                        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        if (positiveButton != null) {
                            positiveButton.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                        }
                    });

                    dialog.show();
                }
                // Clearing the flag means a later restored state with no new request shows no
                // dialog.
                restoreRequested = false;
            } else if (state == BillingState.BILLING_UNAVAILABLE) {
                Log.d("purchase", "onBillingUnavailable: ");
                // Both flags are cleared whether or not a dialog appears, so one unavailable event
                // answers at most one request.
                if (restoreRequested || freeTrialRequested) {
                    showBillingUnavailableDialog();
                }
                restoreRequested = false;
                freeTrialRequested = false;
            }

        });

        // Observe purchases
        billingViewModel.getOwnedSkusLiveData().observe(this, purchases -> {

            // Any owned SKU closes the screen with success. If the LiveData already holds a
            // non-empty set when observing starts, the screen closes at once.
            if(purchases.size()>0) {
                finishWithResult(true);
            }
        });
        billingViewModel.getPurchaseState().observe(this, state -> billingViewModel.isPurchased());

        // Observe Prices
        observePrices();

        // Sets the labels for the default annual plan before any price arrives.
        updateSelectionUi(selectedSku);

        // Purchase button
        binding.purchaseOptions.freeTrialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFreeTrialButtonClicked(view);
            }
        });

        // Marks the annual row's radio button, which updateSelectionUi alone does not do.
        selectAnnually(); // annual plan is selected by default

    }

    /**
     * The result code is RESULT_OK in both cases, so callers must read PURCHASE_SUCCESS_KEY to
     * tell success from a plain close. The exit uses a slide-down animation.
     */
    private void finishWithResult(boolean success) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(PurchaseExtras.PURCHASE_SUCCESS_KEY, success);
        setResult(RESULT_OK, resultIntent);
        finish();
        overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
    }

    /**
     * Returns the store's formatted price, the text before the amount after the last space, if its
     * digits form a positive int. "$4.99 4.99" gives "$4.99", whose "499" is kept. "$0.00", text
     * with no digits, or more digits than an int holds yields "$$".
     */
    private String sanitizePrice(String priceText) {
        // Drops the amount after the last space, so "$4.99 4.99" becomes "$4.99".
        if (priceText.contains(" ")) {
            priceText = priceText.substring(0, priceText.lastIndexOf(' '));
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < priceText.length(); i++) {
            if (Character.isDigit(priceText.charAt(i))) {
                sb.append(priceText.charAt(i));
            }
        }

        try {
            if (Integer.parseInt(sb.toString()) > 0) {
                return priceText;
            }

        } catch (NumberFormatException e) {
        }
        // The fallback then shows as, for example, "$$ / Year".
        return "$$";
    }

    /**
     * Plays a raw resource through an android.resource URI on a loop. The placeholder view stays
     * until onVideoPrepared swaps the two views.
     */
    private void setupVideo() {
        String path = "android.resource://" + getPackageName() + "/" + R.raw.demo_purchase_2;
        Uri uri = Uri.parse(path);

        binding.purchaseVideoView.setDataSource(this, uri);

        binding.purchaseVideoView.play();
        binding.purchaseVideoView.setLooping(true);
        binding.purchaseVideoView.setListener(new TextureVideoView.MediaPlayerListener() {
            @Override
            public void onVideoPrepared() {
                binding.purchaseVideoView.setVisibility(View.VISIBLE);
                binding.purchaseVideoPlaceholder.setVisibility(View.GONE);

            }

            @Override
            public void onVideoEnd() {

            }
        });
    }

    /**
     * EventBus delivers the String event on the main thread. The no-billing dialog appears only
     * while a purchase or restore request is pending.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingUnavailable(String message) {
        Log.d(TAG, "onBillingUnavailable: " + message);
        if (freeTrialRequested) {
            showNoBillingDialog();
        }
        freeTrialRequested = false;
    }
    @Override
    public void onClick(View v) {
        // Row 1 selects annual, row 2 monthly and row 3 the one-time unlock.
        switch (v.getId()) {
            case R.id.tv_terms_of_use:
                AppActions.openTermsAndConditions(PurchaseActivity.this);
                break;
            case R.id.tv_privacy_policy:
                AppActions.openPrivacyPolicy(PurchaseActivity.this);
                break;
            case R.id.tv_restore_purchase:
                restorePurchases();
                break;
            case R.id.layout_purchase_item1:
                selectAnnually();
                break;
            case R.id.layout_purchase_item2:
                selectMonthly();
                break;
            case R.id.layout_purchase_item3:
                selectUnlockAll();
                break;

        }
    }

    /**
     * Each select method updates the SKU and labels, then clears all three rows before marking its
     * own. Reversing that order would undo the mark.
     */
    private void selectMonthly() {
        selectedSku = ProductIds.SUBSCRIPTION_SKUS[0];
        selectedSkuType = "subs";
        updateSelectionUi(ProductIds.SUBSCRIPTION_SKUS[0]);

        resetRadioButtons();

        binding.purchaseOptions.radioButton2.setImageDrawable(getResources().getDrawable(R.drawable.radio_on));
        binding.purchaseOptions.purchaseItem2.setActivated(true);
    }

    private void selectAnnually() {
        selectedSku = ProductIds.SUBSCRIPTION_SKUS[1];
        selectedSkuType = "subs";
        updateSelectionUi(ProductIds.SUBSCRIPTION_SKUS[1]);

        resetRadioButtons();
        binding.purchaseOptions.radioButton1.setImageDrawable(getResources().getDrawable(R.drawable.radio_on));
        binding.purchaseOptions.purchaseItem1.setActivated(true);
    }

    private void selectUnlockAll() {
        selectedSku = ProductIds.UNLOCK_ALL_SKUS[0];
        selectedSkuType = "inapp";
        updateSelectionUi(ProductIds.UNLOCK_ALL_SKUS[0]);

        resetRadioButtons();
        binding.purchaseOptions.radioButton3.setImageDrawable(getResources().getDrawable(R.drawable.radio_on));
        binding.purchaseOptions.purchaseItem3.setActivated(true);
    }

    private void resetRadioButtons() {
        binding.purchaseOptions.purchaseItem1.setActivated(false);
        binding.purchaseOptions.purchaseItem2.setActivated(false);
        binding.purchaseOptions.purchaseItem3.setActivated(false);

        binding.purchaseOptions.radioButton1.setImageDrawable(getResources().getDrawable(R.drawable.radio_off));
        binding.purchaseOptions.radioButton2.setImageDrawable(getResources().getDrawable(R.drawable.radio_off));
        binding.purchaseOptions.radioButton3.setImageDrawable(getResources().getDrawable(R.drawable.radio_off));
    }

    /**
     * Setting freeTrialRequested here lets the billing-unavailable paths show their dialogs for a
     * restore too. With no network, a toast is shown and no restore is sent.
     */
    private void restorePurchases() {
        freeTrialRequested = true;
        Log.d("clicklocation", "restore purchase clicked");
        if (!Utils.haveNetworkConnection(this)) {
            Toast.makeText(this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            return;
        }
        billingViewModel.restorePurchase();
        restoreRequested = true;
    }

    private void observePrices() {
        billingViewModel.observeSkuPrice(ProductIds.SUBSCRIPTION_SKUS[1]).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Trimming matters: with a trailing space, parsePrice would read the empty text
                // after it and return 0.
                s = s.trim();
                Float yearlyPriceFloat = parsePrice(s); // for prices like $5.99 -> 5.99
                // An annual price of "$47.88" gives 3.99 a month.
                perMonthPrice =yearlyPriceFloat/12; // for example 12$ / 12 = 1$

                // Whichever price arrives second yields the real saving, because the first call
                // meets a null price and its exception is caught.
                updateSavingText();

                s = sanitizePrice(s);
                binding.purchaseOptions.yearlyTotalText.setText(s + " / Year");
            }
        });
        billingViewModel.observeSkuPrice(ProductIds.SUBSCRIPTION_SKUS[0]).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                s = s.trim();
                monthlyPrice = parsePrice(s); // for prices like $7.99 -> 7.99

                // Replaced inside updateSavingText whenever the monthly price is positive.
                savingPercentage = 50f;

                updateSavingText();

                s = sanitizePrice(s);
                binding.purchaseOptions.monthlyText.setText(s + " / Month");
            }
        });
        billingViewModel.observeSkuPrice(ProductIds.UNLOCK_ALL_SKUS[0]).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                s = s.trim();

                s = sanitizePrice(s);
                binding.purchaseOptions.oneTimeText.setText(s + " / One-Time Purchase");


            }
        });
        // Observe Free Trials
        observeFreeTrial(ProductIds.SUBSCRIPTION_SKUS[0], binding.purchaseOptions.monthlyFreeTrialText);
        observeFreeTrial(ProductIds.SUBSCRIPTION_SKUS[1], binding.purchaseOptions.yearlyFreeTrialText);

    }

    /**
     * Treats the emitted string as an ISO 8601 period. A null or blank value hides the label
     * before extractFreeTrialDays can see it, and "P1M" shows "30 days free trial".
     */
    private void observeFreeTrial(String sku, TextView tv) {
        billingViewModel.observeSkuState(sku).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // show description/label only if a trial/intro offer exists
                if (s == null || s.isEmpty() || s.trim().isEmpty()) {
                    tv.setVisibility(View.GONE);
                    return;
                } else {
                    tv.setVisibility(View.VISIBLE);
                }

                String freeTrialDays = extractFreeTrialDays(s);
                // An unparsed period shows "n days free trial".
                tv.setText(freeTrialDays + " days free trial");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Uses the same exit animation as finishWithResult but sets no result, so the caller
        // receives RESULT_CANCELED.
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
    }

    /**
     * Closes with the success extra set to false.
     */
    public void onCrossButtonClicked(View view) {
        finishWithResult(false);

    }

    @Override
    protected void onDestroy() {
        // Stops video playback before the activity is torn down.
        binding.purchaseVideoView.stop();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, " onStart");
    }

    /**
     * The outcome comes back through the owned-SKU LiveData, which finishes the screen once a
     * purchase appears.
     */
    public void onFreeTrialButtonClicked(View view) {
        freeTrialRequested = true;


        // Pass selected SKU to ViewModel
        billingViewModel.launchPurchaseFlow(this, selectedSku);
    }

    private void showNoBillingDialog() {
        new NoInternetDialog(PurchaseActivity.this, "no_billing_available").show();
    }

    private void showBillingUnavailableDialog() {
        DialogFactory dialogFactory = new DialogFactory();
        // Only the neutral button does anything here, and it dismisses the dialog.
        dialogFactory.createDialog(PurchaseActivity.this,
                DialogFactory.DialogType.BILLING_UNAVAILABLE, new DialogFactory.DialogListener() {
                    @Override
                    public void onPositive(@NonNull DialogInterface dialog, int which) {

                    }

                    @Override
                    public void onNeutral(@NonNull DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(@NonNull DialogInterface dialog, int which) {

                    }
                }).show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, " onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disables the purchase button while the screen is paused. onResume re-enables it through
        // updateSelectionUi unless the selected SKU is owned.
        binding.purchaseOptions.freeTrialButton.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Show purchase state for currently selected SKU
        updateSelectionUi(selectedSku);

    }
}
