/*
 * Holds typed references to the views of the purchase options layout: the free-trial button, three
 * purchase items with image radio marks, and their price, billing and legal texts. This class has
 * no inflate method, so bind is reached from an already inflated view, such as the included block
 * that PurchaseBinding.bind passes in. bind looks up every required view by id in a fixed order
 * and throws on the first one missing. Instances come only from bind, because the constructor is
 * private.
 */
package com.braderia.collagemaker.collage.purchase;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.kitegames.collagemaker.R;

/**
 * Binding class for the purchase options layout.
 */
public final class PurchaseOptionsBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to ConstraintLayout, so the included layout's root must be of
   * that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Looked up by id btn_free_trial; it is a ConstraintLayout, not a Button, so any click handling
   * has to be set on it directly.
   */
  @NonNull
  public final ConstraintLayout freeTrialButton;

  /**
   * Comes from id guideline5, and endGuideline below from guideline7; the field names do not
   * follow the ids.
   */
  @NonNull
  public final Guideline startGuideline;

  @NonNull
  public final Guideline endGuideline;

  /**
   * Each of the three purchase items is a RelativeLayout found by layout_purchase_item1 to
   * layout_purchase_item3, in the same order as radioButton1 to radioButton3.
   */
  @NonNull
  public final RelativeLayout purchaseItem1;

  @NonNull
  public final RelativeLayout purchaseItem2;

  @NonNull
  public final RelativeLayout purchaseItem3;

  @NonNull
  public final RelativeLayout savingLayout;

  /**
   * Comes from id linearLayout2, and optionsLayout2 from linearLayout9.
   */
  @NonNull
  public final LinearLayout optionsLayout;

  @NonNull
  public final LinearLayout optionsLayout2;

  /**
   * Found by ids radio1 to radio3; these are plain ImageViews, so they have no checked state of
   * their own and any selection must be shown by changing them in code.
   */
  @NonNull
  public final ImageView radioButton1;

  @NonNull
  public final ImageView radioButton2;

  @NonNull
  public final ImageView radioButton3;

  /**
   * Each TextView field below comes from the tv_ id with the matching snake_case name, for example
   * monthlyFreeTrialText from tv_monthly_free_trial.
   */
  @NonNull
  public final TextView monthlyText;

  @NonNull
  public final TextView monthlyFreeTrialText;

  @NonNull
  public final TextView oneTimeText;

  @NonNull
  public final TextView privacyPolicyText;

  @NonNull
  public final TextView recurringBillingText;

  @NonNull
  public final TextView restorePurchaseText;

  @NonNull
  public final TextView savingPercentageText;

  @NonNull
  public final TextView subscribeText;

  @NonNull
  public final TextView termsOfUseText;

  @NonNull
  public final TextView yearlyFreeTrialText;

  @NonNull
  public final TextView yearlyTotalText;

  /**
   * Private, so every instance is produced by bind with all 23 views already found, and each field
   * is non-null.
   */
  private PurchaseOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout freeTrialButton, @NonNull Guideline startGuideline,
      @NonNull Guideline endGuideline, @NonNull RelativeLayout purchaseItem1,
      @NonNull RelativeLayout purchaseItem2, @NonNull RelativeLayout purchaseItem3,
      @NonNull RelativeLayout savingLayout, @NonNull LinearLayout optionsLayout,
      @NonNull LinearLayout optionsLayout2, @NonNull ImageView radioButton1,
      @NonNull ImageView radioButton2, @NonNull ImageView radioButton3,
      @NonNull TextView monthlyText, @NonNull TextView monthlyFreeTrialText,
      @NonNull TextView oneTimeText, @NonNull TextView privacyPolicyText,
      @NonNull TextView recurringBillingText, @NonNull TextView restorePurchaseText,
      @NonNull TextView savingPercentageText, @NonNull TextView subscribeText,
      @NonNull TextView termsOfUseText, @NonNull TextView yearlyFreeTrialText,
      @NonNull TextView yearlyTotalText) {
    this.rootView = rootView;
    this.freeTrialButton = freeTrialButton;
    this.startGuideline = startGuideline;
    this.endGuideline = endGuideline;
    this.purchaseItem1 = purchaseItem1;
    this.purchaseItem2 = purchaseItem2;
    this.purchaseItem3 = purchaseItem3;
    this.savingLayout = savingLayout;
    this.optionsLayout = optionsLayout;
    this.optionsLayout2 = optionsLayout2;
    this.radioButton1 = radioButton1;
    this.radioButton2 = radioButton2;
    this.radioButton3 = radioButton3;
    this.monthlyText = monthlyText;
    this.monthlyFreeTrialText = monthlyFreeTrialText;
    this.oneTimeText = oneTimeText;
    this.privacyPolicyText = privacyPolicyText;
    this.recurringBillingText = recurringBillingText;
    this.restorePurchaseText = restorePurchaseText;
    this.savingPercentageText = savingPercentageText;
    this.subscribeText = subscribeText;
    this.termsOfUseText = termsOfUseText;
    this.yearlyFreeTrialText = yearlyFreeTrialText;
    this.yearlyTotalText = yearlyTotalText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PurchaseOptionsBinding bind(@NonNull View rootView) {
    // Keeps the last id tried, so after a break it names the view that caused the failure.
    int id;
    // A lookup that returns null breaks out of this labelled block; success returns from inside
    // it, so the code after the block runs only when a view is missing.
    missingId: {
      // Views are checked in this order, and only the first missing one is reported even if
      // several are absent.
      id = R.id.btn_free_trial;
      ConstraintLayout freeTrialButton = rootView.findViewById(id);
      if (freeTrialButton == null) {
        break missingId;
      }

      id = R.id.guideline5;
      Guideline startGuideline = rootView.findViewById(id);
      if (startGuideline == null) {
        break missingId;
      }

      id = R.id.guideline7;
      Guideline endGuideline = rootView.findViewById(id);
      if (endGuideline == null) {
        break missingId;
      }

      id = R.id.layout_purchase_item1;
      RelativeLayout purchaseItem1 = rootView.findViewById(id);
      if (purchaseItem1 == null) {
        break missingId;
      }

      id = R.id.layout_purchase_item2;
      RelativeLayout purchaseItem2 = rootView.findViewById(id);
      if (purchaseItem2 == null) {
        break missingId;
      }

      id = R.id.layout_purchase_item3;
      RelativeLayout purchaseItem3 = rootView.findViewById(id);
      if (purchaseItem3 == null) {
        break missingId;
      }

      id = R.id.layout_saving;
      RelativeLayout savingLayout = rootView.findViewById(id);
      if (savingLayout == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout optionsLayout = rootView.findViewById(id);
      if (optionsLayout == null) {
        break missingId;
      }

      id = R.id.linearLayout9;
      LinearLayout optionsLayout2 = rootView.findViewById(id);
      if (optionsLayout2 == null) {
        break missingId;
      }

      id = R.id.radio1;
      ImageView radioButton1 = rootView.findViewById(id);
      if (radioButton1 == null) {
        break missingId;
      }

      id = R.id.radio2;
      ImageView radioButton2 = rootView.findViewById(id);
      if (radioButton2 == null) {
        break missingId;
      }

      id = R.id.radio3;
      ImageView radioButton3 = rootView.findViewById(id);
      if (radioButton3 == null) {
        break missingId;
      }

      id = R.id.tv_monthly;
      TextView monthlyText = rootView.findViewById(id);
      if (monthlyText == null) {
        break missingId;
      }

      id = R.id.tv_monthly_free_trial;
      TextView monthlyFreeTrialText = rootView.findViewById(id);
      if (monthlyFreeTrialText == null) {
        break missingId;
      }

      id = R.id.tv_one_time;
      TextView oneTimeText = rootView.findViewById(id);
      if (oneTimeText == null) {
        break missingId;
      }

      id = R.id.tv_privacy_policy;
      TextView privacyPolicyText = rootView.findViewById(id);
      if (privacyPolicyText == null) {
        break missingId;
      }

      id = R.id.tv_recurring_billing;
      TextView recurringBillingText = rootView.findViewById(id);
      if (recurringBillingText == null) {
        break missingId;
      }

      id = R.id.tv_restore_purchase;
      TextView restorePurchaseText = rootView.findViewById(id);
      if (restorePurchaseText == null) {
        break missingId;
      }

      id = R.id.tv_saving_percentage;
      TextView savingPercentageText = rootView.findViewById(id);
      if (savingPercentageText == null) {
        break missingId;
      }

      id = R.id.tv_subscribe;
      TextView subscribeText = rootView.findViewById(id);
      if (subscribeText == null) {
        break missingId;
      }

      id = R.id.tv_terms_of_use;
      TextView termsOfUseText = rootView.findViewById(id);
      if (termsOfUseText == null) {
        break missingId;
      }

      id = R.id.tv_yearly_free_trial;
      TextView yearlyFreeTrialText = rootView.findViewById(id);
      if (yearlyFreeTrialText == null) {
        break missingId;
      }

      id = R.id.tv_yearly_total;
      TextView yearlyTotalText = rootView.findViewById(id);
      if (yearlyTotalText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the passed root is not a ConstraintLayout.
      return new PurchaseOptionsBinding((ConstraintLayout) rootView, freeTrialButton, startGuideline,
          endGuideline, purchaseItem1, purchaseItem2, purchaseItem3, savingLayout, optionsLayout,
          optionsLayout2, radioButton1, radioButton2, radioButton3, monthlyText,
          monthlyFreeTrialText, oneTimeText, privacyPolicyText, recurringBillingText,
          restorePurchaseText, savingPercentageText, subscribeText, termsOfUseText,
          yearlyFreeTrialText, yearlyTotalText);
    }
    // Converts the numeric id into its package:type/name resource name for a readable exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
