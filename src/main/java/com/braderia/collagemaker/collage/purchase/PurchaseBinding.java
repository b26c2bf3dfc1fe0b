/*
 * Holds typed references to the views of the activity_purchase layout, including a nested
 * PurchaseOptionsBinding for the included options block. Both inflate overloads inflate the layout
 * detached, attach it by hand only when asked, and then pass the root to bind. bind looks up each
 * required view by id in a fixed order and throws on the first one it cannot find. Instances come
 * only from bind, because the constructor is private.
 */
package com.braderia.collagemaker.collage.purchase;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.braderia.collagemaker.collage.view.TextureVideoView;
import com.kitegames.collagemaker.R;

/**
 * Binding class for layout: activity_purchase.xml
 */
public final class PurchaseBinding implements ViewBinding {
  /**
   * The layout root returned by getRoot; bind casts the view it is given, so that view must be a
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView crossButton;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final Guideline guideline;

  /**
   * Built by PurchaseOptionsBinding.bind on the view with id purchaseOptionsID, so its fields come
   * from that subtree.
   */
  @NonNull
  public final PurchaseOptionsBinding purchaseOptions;

  @NonNull
  public final TextureVideoView purchaseVideoView;

  @NonNull
  public final ImageView purchaseVideoPlaceholder;

  @NonNull
  public final ImageView shapeBehindText;

  @NonNull
  public final TextView subtitleText;

  private PurchaseBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView crossButton,
      @NonNull FrameLayout frameLayout, @NonNull Guideline guideline,
      @NonNull PurchaseOptionsBinding purchaseOptions,
      @NonNull TextureVideoView purchaseVideoView,
      @NonNull ImageView purchaseVideoPlaceholder, @NonNull ImageView shapeBehindText,
      @NonNull TextView subtitleText) {
    this.rootView = rootView;
    this.crossButton = crossButton;
    this.frameLayout = frameLayout;
    this.guideline = guideline;
    this.purchaseOptions = purchaseOptions;
    this.purchaseVideoView = purchaseVideoView;
    this.purchaseVideoPlaceholder = purchaseVideoPlaceholder;
    this.shapeBehindText = shapeBehindText;
    this.subtitleText = subtitleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root is not attached to anything, and no parent layout params are used
    // while inflating.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PurchaseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with false returns the layout root itself rather than the parent, which is what
    // bind needs; a true attachToParent therefore requires a non-null parent, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_purchase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PurchaseBinding bind(@NonNull View rootView) {
    // Keeps the last id tried, so after a break it names exactly the view that was not found.
    int id;
    // Every failed lookup breaks out of this labelled block, while success returns from inside it,
    // so the code after the block runs only for a missing view.
    missingId: {
      id = R.id.cross_button;
      ImageView crossButton = rootView.findViewById(id);
      if (crossButton == null) {
        break missingId;
      }

      id = R.id.frameLayout2;
      FrameLayout frameLayout = rootView.findViewById(id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.guideline4;
      Guideline guideline = rootView.findViewById(id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.purchaseOptionsID;
      View purchaseOptions = rootView.findViewById(id);
      if (purchaseOptions == null) {
        break missingId;
      }
      // The nested binding is built at once, so a view missing inside the options layout throws
      // from its own bind before the remaining lookups here run.
      PurchaseOptionsBinding binding_purchaseOptions = PurchaseOptionsBinding.bind(purchaseOptions);

      id = R.id.purchase_video_view;
      TextureVideoView purchaseVideoView = rootView.findViewById(id);
      if (purchaseVideoView == null) {
        break missingId;
      }

      id = R.id.purchase_video_view_placeholder;
      ImageView purchaseVideoPlaceholder = rootView.findViewById(id);
      if (purchaseVideoPlaceholder == null) {
        break missingId;
      }

      id = R.id.shape_behind_text;
      ImageView shapeBehindText = rootView.findViewById(id);
      if (shapeBehindText == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView subtitleText = rootView.findViewById(id);
      if (subtitleText == null) {
        break missingId;
      }

      return new PurchaseBinding((ConstraintLayout) rootView, crossButton, frameLayout, guideline,
          binding_purchaseOptions, purchaseVideoView, purchaseVideoPlaceholder, shapeBehindText,
          subtitleText);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the exception
    // message shows a readable id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
