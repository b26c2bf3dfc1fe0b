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
import billing.library.core.repository.BillingRepository;

import com.braderia.collagemaker.collage.BillingViewModel;
import com.braderia.collagemaker.collage.CollageApplication;
import com.braderia.collagemaker.collage.DialogFactory;
import com.braderia.collagemaker.collage.drawer.DrawerActions;
import com.braderia.collagemaker.collage.purchase.PurchaseBinding;
import com.braderia.collagemaker.collage.utils.BitmapUtils;
import com.braderia.collagemaker.collage.utils.InfoDialog;
import com.braderia.collagemaker.collage.view.TextureVideoView;
import com.kitegames.collagemaker.R;

import java.util.Locale;

import kgs.com.promobannerlibrary.Utils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Paywall screen offering an annual or monthly subscription and a one-time unlock. Any purchase
 * reported by the view model closes it with a success result.
 */
public class PurchaseActivity extends AppCompatActivity implements View.OnClickListener {

    private Float perMonthPrice;
    private Float monthlyPrice;
    private Float savingPercentage;
    private PurchaseBinding binding;
    /**
     * Annual is the default, and onCreate ends with selectAnnually() so the UI matches this value.
     */
    private String selectedSku = ProductIds.SUBSCRIPTION_SKUS[1]; // default annual
    private String selectedSkuType = "subs";
    private String TAG = "PurchaseActivity";
    /**
     * These flags are raised by user actions and limit which billing-state events show a dialog.
     * Each is cleared once handled.
     */
    private boolean restoreRequested = false;
    private boolean freeTrialRequested = false;
    private BillingViewModel billingViewModel;


    /**
     * Called by both price observers. Until both prices have arrived, unboxing a null field throws
     * and the catch leaves the label unchanged. A monthly price that parsed to 0 shows the
     * placeholder "n".
     */
    void updateSavingText(){
        try {
            String savingText = "n";
            if (monthlyPrice > 0) {
                // Example: monthly 7.99 and yearly 59.99 give perMonthPrice 4.999, so (7.99 -
                // 4.999) / 7.99 * 100 ≈ 37.4, shown as "Save 37%".
                savingPercentage=((float) (monthlyPrice - (perMonthPrice)) / monthlyPrice) * 100;

                Log.d(TAG, "monthlyPriceFloat: " + monthlyPrice);
                Log.d(TAG, "perMonthPrice: " + perMonthPrice);
                Log.d(TAG, "savingPercentage: " + savingPercentage);
                Log.d("purchase", "setPrice: $monthlyPriceFloat $perMonthPrice$savingPercentage");
                // Locale.ENGLISH keeps ASCII digits on any device locale; "%.0f" rounds to a whole
                // percent.
                savingText = String.format(Locale.ENGLISH, "%.0f", savingPercentage);
            }
            binding.purchaseContent.tvSaving.setText("Save\n" + savingText + "%");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the subscription info and annual badge for the given product, then labels and enables
     * the buy button by purchase state. An unknown id leaves both views as they were.
     */
    private void updateSelectionUi(String sku) {
        if (sku.equals(ProductIds.UNLOCK_ALL_SKUS[0])) {
                // INVISIBLE rather than GONE keeps the space, so the layout does not shift between
                // options.
                binding.purchaseContent.subscriptionInfo.setVisibility(View.INVISIBLE);
                binding.purchaseContent.annualBadge.setVisibility(View.GONE);
        }
        else if (sku.equals(ProductIds.SUBSCRIPTION_SKUS[0])) {
                binding.purchaseContent.subscriptionInfo.setVisibility(View.VISIBLE);
                binding.purchaseContent.annualBadge.setVisibility(View.GONE);
        }
        else if (sku.equals(ProductIds.SUBSCRIPTION_SKUS[1])) {
                binding.purchaseContent.subscriptionInfo.setVisibility(View.VISIBLE);
                binding.purchaseContent.annualBadge.setVisibility(View.VISIBLE);
        }

        // A purchased product disables the button so it cannot be bought twice from here.
        boolean purchased = billingViewModel.getPurchasedSkus().contains(sku);
        if (purchased) {
            if (sku == ProductIds.UNLOCK_ALL_SKUS[0]) {
                binding.purchaseContent.tvPurchaseButtonText.setText("Purchased");
            } else {
                binding.purchaseContent.tvPurchaseButtonText.setText("Subscribed");
            }
            binding.purchaseContent.btnPurchase.setEnabled(false);
        } else {
            if (sku == ProductIds.UNLOCK_ALL_SKUS[0]) {
                binding.purchaseContent.tvPurchaseButtonText.setText("Purchase");
            } else {
                binding.purchaseContent.tvPurchaseButtonText.setText("Subscribe");
            }
            binding.purchaseContent.btnPurchase.setEnabled(true);
        }

    }

    /**
     * Sums an ISO 8601 duration into days, with a week as 7 and a month as 30. "P3D" gives "3",
     * "P1W" gives "7", "P1M" gives "30". Each digit is read on its own and counts only when the
     * next character is W, D or M. Returns "n" when nothing counts, including for an empty string.
     */
    private String extractFreeTrialDays(String periodIso) {
        int acc = 0;
        // P[n]W  or P[n]D  or P[n]M  => extract [n]
        for (int i = 0; i < periodIso.length(); i++) {
            try {
                int currentNumber = Integer.parseInt(periodIso.charAt(i) + "");
                // The last character has no unit after it, so it cannot add anything.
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
                    // A digit followed by another digit or an unknown letter adds nothing.
                    continue;
                }
                acc += currentNumber;
            } catch (NumberFormatException nfe) {
                // Letters such as P throw here and are only logged.
                Log.d("parse_debug", "extractFreeTrial: " + periodIso.charAt(i));
            } // iso has other characters like P, W, D, M . We can skip them.
        }
        if (acc > 0) {
            return "" + acc;
        }
        return "n";
    }

    /**
     * "$5.99" keeps "5.99" and gives 5.99. Text with no digits, or with several dots, fails to
     * parse and gives 0.
     */
    private Float parsePrice(String priceStr) {
        // Keep only digits and dot
        StringBuilder sb = new StringBuilder();
        for (char c : priceStr.toCharArray()) {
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
        // Pins fontScale to 1.0 so the user's text-size setting cannot overflow this layout. The
        // override must be applied before resources are first used, so it comes before
        // super.attachBaseContext.
        Configuration newConfig = new Configuration((newBase.getResources().getConfiguration()));
        newConfig.fontScale = 1.0f;
        applyOverrideConfiguration(newConfig);
        super.attachBaseContext(newBase);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PurchaseBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // A missing dimen gives 0. Fullscreen is applied whenever the status bar is at most 24 dp,
        // which includes that 0 case.
        final int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
        final int statusBarHeight = identifier > 0 ? getResources().getDimensionPixelSize(identifier) : 0;
        Log.d("statusBarHeight", "->"+statusBarHeight);
        if (statusBarHeight <= BitmapUtils.dpToPx(24)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        binding.purchaseContent.layoutPurchaseItem1.setOnClickListener(PurchaseActivity.this);
        binding.purchaseContent.layoutPurchaseItem2.setOnClickListener(PurchaseActivity.this);
        binding.purchaseContent.layoutPurchaseItem3.setOnClickListener(PurchaseActivity.this);
        binding.purchaseContent.tvTermsOfUse.setOnClickListener(PurchaseActivity.this);
        binding.purchaseContent.tvPrivacyPolicy.setOnClickListener(PurchaseActivity.this);
        binding.purchaseContent.tvRestorePurchase.setOnClickListener(PurchaseActivity.this);

        setupVideo();

        // Create ViewModelFactory with your application
        com.braderia.collagemaker.collage.CollageApplication app =
                (com.braderia.collagemaker.collage.CollageApplication) getApplication();
        // The repository comes from the application container, so it is shared beyond this
        // activity.
        BillingRepository billingRepository = app.appContainer.getBillingRepository();
        BillingViewModel.Factory factory =
                new BillingViewModel.Factory(billingRepository);

        // Initialize ViewModel
        billingViewModel = new ViewModelProvider(this, factory)
                .get(BillingViewModel.class);

        // Register the billing lifecycle observer
        getLifecycle().addObserver(billingViewModel.getLifecycleObserver());


        // Observe state events
        billingViewModel.getBillingState().observe(this, state -> {
            // Restore dialogs appear only after a restore the user started. Restore events from
            // other causes are ignored.
            if (state == BillingState.PURCHASE_RESTORED && restoreRequested) {
                if (billingViewModel.isPremium()) {
                    // Show success
                    new AlertDialog.Builder(PurchaseActivity.this)
                            .setMessage("Successfully restored.")
                            .setPositiveButton("Ok", (dialog, which) -> dialog.dismiss())
                            .show();
                } else {
                    final AlertDialog dialog = new AlertDialog.Builder(PurchaseActivity.this)
                            .setMessage("Successfully restored, but you are not a premium member yet!")
                            .setPositiveButton("Ok", (dialog1, which) -> dialog1.dismiss())
                            .create();

                    // AlertDialog buttons exist only once the dialog is shown, so the bold style
                    // is applied in the show listener.
                    dialog.setOnShowListener(dialogInterface -> {
                        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        if (positiveButton != null) {
                            positiveButton.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                        }
                    });

                    dialog.show();
                }
                restoreRequested = false;
            } else if (state == BillingState.BILLING_UNAVAILABLE) {
                Log.d("purchase", "onBillingUnavailable: ");
                // The unavailable dialog appears only after a user action, but both flags are
                // cleared in either case.
                if (restoreRequested || freeTrialRequested) {
                    showBillingUnavailableDialog();
                }
                restoreRequested = false;
                freeTrialRequested = false;
            }

        });

        // Observe purchases
        billingViewModel.getPurchases().observe(this, purchases -> {

            // Any non-empty purchase list closes the screen as a success.
            if(purchases.size()>0) {
                finishWithResult(true);
            }
        });
        billingViewModel.getBillingState().observe(this, state -> billingViewModel.isPremium());

        // Observe Prices
        observePrices();

        updateSelectionUi(selectedSku);

        // Purchase button
        binding.purchaseContent.btnPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFreeTrialButtonClicked(view);
            }
        });

        selectAnnually(); // annual plan is selected by default

    }

    /**
     * The result code is always RESULT_OK, so callers must read the boolean extra to learn the
     * outcome.
     */
    private void finishWithResult(boolean success) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(PurchaseExtras.PURCHASE_SUCCESS_KEY, success);
        setResult(RESULT_OK, resultIntent);
        finish();
        // Must follow finish() to replace the default exit animation with the slide-down, as
        // onBackPressed does.
        overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
    }

    /**
     * Returns the text unchanged if its digits form a positive int. "$4.99" gives "499", so the
     * text is kept. "$0.00", text with no digits, or more digits than an int holds yields "$$".
     */
    private String sanitizePrice(String priceText) {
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
        return "$$";
    }

    private void setupVideo() {
        // An android.resource URI lets the player read the raw video bundled in the package.
        String path = "android.resource://" + getPackageName() + "/" + R.raw.demo_purchase_2;
        Uri uri = Uri.parse(path);

        binding.videoView.setDataSource(this, uri);

        binding.videoView.play();
        binding.videoView.setLooping(true);
        binding.videoView.setListener(new TextureVideoView.MediaPlayerListener() {
            @Override
            public void onVideoPrepared() {
                // The placeholder stays visible until the player is prepared, so no blank frame is
                // shown.
                binding.videoView.setVisibility(View.VISIBLE);
                binding.videoPlaceholder.setVisibility(View.GONE);

            }

            @Override
            public void onVideoEnd() {

            }
        });
    }

    /**
     * Delivered on the main thread, so the dialog can be shown directly.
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
        switch (v.getId()) {
            case R.id.tv_terms_of_use:
                DrawerActions.openTermsOfUse(PurchaseActivity.this);
                break;
            case R.id.tv_privacy_policy:
                DrawerActions.openPrivacyPolicy(PurchaseActivity.this);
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
     * The product id and its type ("subs" or "inapp") must change together, because both go to
     * launchPurchase.
     */
    private void selectMonthly() {
        selectedSku = ProductIds.SUBSCRIPTION_SKUS[0];
        selectedSkuType = "subs";
        updateSelectionUi(ProductIds.SUBSCRIPTION_SKUS[0]);

        resetRadioButtons();

        binding.purchaseContent.rbPurchaseItem2.setImageDrawable(getResources().getDrawable(R.drawable.radio_on));
        binding.purchaseContent.layoutPurchaseItem2.setActivated(true);
    }

    private void selectAnnually() {
        selectedSku = ProductIds.SUBSCRIPTION_SKUS[1];
        selectedSkuType = "subs";
        updateSelectionUi(ProductIds.SUBSCRIPTION_SKUS[1]);

        resetRadioButtons();
        binding.purchaseContent.rbPurchaseItem1.setImageDrawable(getResources().getDrawable(R.drawable.radio_on));
        binding.purchaseContent.layoutPurchaseItem1.setActivated(true);
    }

    private void selectUnlockAll() {
        selectedSku = ProductIds.UNLOCK_ALL_SKUS[0];
        selectedSkuType = "inapp";
        updateSelectionUi(ProductIds.UNLOCK_ALL_SKUS[0]);

        resetRadioButtons();
        binding.purchaseContent.rbPurchaseItem3.setImageDrawable(getResources().getDrawable(R.drawable.radio_on));
        binding.purchaseContent.layoutPurchaseItem3.setActivated(true);
    }

    private void resetRadioButtons() {
        binding.purchaseContent.layoutPurchaseItem1.setActivated(false);
        binding.purchaseContent.layoutPurchaseItem2.setActivated(false);
        binding.purchaseContent.layoutPurchaseItem3.setActivated(false);

        binding.purchaseContent.rbPurchaseItem1.setImageDrawable(getResources().getDrawable(R.drawable.radio_off));
        binding.purchaseContent.rbPurchaseItem2.setImageDrawable(getResources().getDrawable(R.drawable.radio_off));
        binding.purchaseContent.rbPurchaseItem3.setImageDrawable(getResources().getDrawable(R.drawable.radio_off));
    }

    /**
     * freeTrialRequested is raised before the connectivity check. A later billing-unavailable
     * event therefore shows a dialog even when the offline branch returned early.
     */
    private void restorePurchases() {
        freeTrialRequested = true;
        Log.d("clicklocation", "restore purchase clicked");
        if (!Utils.haveNetworkConnection(this)) {
            Toast.makeText(this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            return;
        }
        billingViewModel.restorePurchases();
        // Raised only after a restore was actually started, so the offline path never triggers
        // restore dialogs.
        restoreRequested = true;
    }

    private void observePrices() {
        billingViewModel.getPrice(ProductIds.SUBSCRIPTION_SKUS[1]).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                s = s.trim();
                Float yearlyPriceFloat = parsePrice(s); // for prices like $5.99 -> 5.99
                // Example: 12.00 / 12 = 1.00 per month, compared against the monthly price for the
                // saving.
                perMonthPrice =yearlyPriceFloat/12; // for example 12$ / 12 = 1$
                String s1 = String.format("%.2f", perMonthPrice);

                updateSavingText();

                s = sanitizePrice(s);
                // The label shows the store's price text, not the parsed number.
                binding.purchaseContent.tvYearlyPrice.setText(s + " / Year");
            }
        });
        billingViewModel.getPrice(ProductIds.SUBSCRIPTION_SKUS[0]).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                s = s.trim();
                monthlyPrice = parsePrice(s); // for prices like $7.99 -> 7.99

                savingPercentage = 50f;
                String savingsPercentageString = String.format("%.0f", savingPercentage);


                updateSavingText();

                s = sanitizePrice(s);
                binding.purchaseContent.tvMonthlyPrice.setText(s + " / Month");
            }
        });
        billingViewModel.getPrice(ProductIds.UNLOCK_ALL_SKUS[0]).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                s = s.trim();

                s = sanitizePrice(s);
                binding.purchaseContent.tvUnlockAllPrice.setText(s + " / One-Time Purchase");


            }
        });
        // Observe Free Trials
        observeFreeTrial(ProductIds.SUBSCRIPTION_SKUS[0], binding.purchaseContent.tvMonthlyFreeTrial);
        observeFreeTrial(ProductIds.SUBSCRIPTION_SKUS[1], binding.purchaseContent.tvYearlyFreeTrial);

    }

    /**
     * Hides the label when the product has no trial. Otherwise "P3D" reads "3 days free trial",
     * and an unparsable period reads "n days free trial".
     */
    private void observeFreeTrial(String sku, TextView tv) {
        billingViewModel.getFreeTrialPeriod(sku).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // show description/label only if a trial/intro offer exists
                if (s == null || s.isEmpty() || s.trim().isEmpty()) {
                    tv.setVisibility(View.GONE);
                } else {
                    tv.setVisibility(View.VISIBLE);
                }

                String freeTrialDays = extractFreeTrialDays(s);
                tv.setText(freeTrialDays + " days free trial");
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
    }

    public void onCrossButtonClicked(View view) {
        finishWithResult(false);

    }

    @Override
    protected void onDestroy() {
        // The video is stopped before the activity tears down.
        binding.videoView.stop();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, " onStart");
    }

    /**
     * Raising the flag lets a billing-unavailable event after this click show a dialog.
     */
    public void onFreeTrialButtonClicked(View view) {
        freeTrialRequested = true;


        // Pass selected SKU to ViewModel
        billingViewModel.launchPurchase(this,selectedSku,selectedSkuType);
    }

    private void showNoBillingDialog() {
        new InfoDialog(PurchaseActivity.this, "no_billing_available").show();
    }

    /**
     * Only the neutral button dismisses; the positive and negative handlers do nothing.
     */
    private void showBillingUnavailableDialog() {
        DialogFactory dialogFactory = new DialogFactory();
        dialogFactory.createDialog(PurchaseActivity.this,
                DialogFactory.DialogType.BILLING_UNAVAILABLE, new DialogFactory.DialogButtonListener() {
                    @Override
                    public void onPositiveClick(@NonNull DialogInterface dialog, int which) {

                    }

                    @Override
                    public void onNeutralClick(@NonNull DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(@NonNull DialogInterface dialog, int which) {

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
        // The button stays disabled while paused. onResume re-evaluates it, so a purchase
        // completed in the billing flow shows as purchased.
        binding.purchaseContent.btnPurchase.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Show purchase state for currently selected SKU
        updateSelectionUi(selectedSku);

    }
}
