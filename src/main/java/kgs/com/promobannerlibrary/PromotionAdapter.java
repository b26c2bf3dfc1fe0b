/*
 * RecyclerView adapter for a horizontal strip of promotion banners that can also hold native ad
 * slots. Entries with action type 101 are ad placeholders. getItemViewType maps them to view type
 * 1, onCreateViewHolder inflates an ad layout for them, and onBindViewHolder fills that layout
 * from the single UnifiedNativeAd supplied through setNativeAd. Every other entry is bound as a
 * banner, and a click on it is dispatched by its action type. The banner list is held by
 * reference, so placeholders that addAdToList inserts appear in the caller's own list. Item size
 * is set at bind time from itemWidth, dividerWidth, the tablet check and isLayoutSquare.
 */
package kgs.com.promobannerlibrary;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class PromotionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int FADE_DURATION = 2000; //FADE_DURATION in milliseconds
    /**
     * Read only by onBindViewHolder, together with itemWidth, to size each item.
     */
    private final int dividerWidth;
    private final int itemWidth;
    private Activity activity;
    private boolean isPurchased;
    private boolean shouldShowNativead;
    /**
     * Held by reference: the constructor and setPromotionBannerList replace it with the caller's
     * list, and addAdToList inserts into that same list object.
     */
    private List<PromotionBanner> promotionBannerList = new ArrayList<>();
    /**
     * The one native ad bound into every ad placeholder; while it is null, ad holders keep their
     * inflated content.
     */
    private UnifiedNativeAd ad;
    private Context context;
    private boolean isLayoutSquare;
    public int totalwidth;

    /**
     * context is cast to Activity, so it must be an Activity or construction throws
     * ClassCastException. The list is stored, not copied.
     */
    public PromotionAdapter(Context context, List<PromotionBanner> promotionBannerList, int totalWidthRecycler, int itemWidth, int dividerWidth, boolean isPurchased, boolean shouldShownativeAd, boolean isLayoutSquare) {
        this.promotionBannerList = promotionBannerList;
        this.context = context;
        this.totalwidth = totalWidthRecycler;
        activity = (Activity) context;
        this.itemWidth = itemWidth;
        this.dividerWidth = dividerWidth;
        this.isPurchased = isPurchased;
        this.shouldShowNativead = shouldShownativeAd;
        this.isLayoutSquare = isLayoutSquare;
    }

    /**
     * Inserts one placeholder with action type 101 at index 0, but only when it is eligible, not
     * purchased and shouldShowNativead all hold. notifyItemInserted(0) shifts the existing items
     * right without a full rebind; for example, [A, B] becomes [ad, A, B].
     */
    private void addAdToList() {
        if (isEligbileToAddAd() && isPurchased != true && shouldShowNativead) {
            PromotionBanner AdObject = new PromotionBanner();
            AdObject.setActionType(101);
            promotionBannerList.add(0, AdObject);

            Log.d("sajib1", promotionBannerList.size() + " size");

            notifyItemInserted(0);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 1000);

        }
    }


    /**
     * Fades the view from fully transparent to opaque over FADE_DURATION, which is 2000 ms.
     */
    private void setFadeAnimation(View view) {
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(PromotionAdapter.FADE_DURATION);
        view.startAnimation(animation);
    }

    /**
     * When ad is null the holder keeps its inflated content. Otherwise the texts, media view and
     * icon are filled first and setNativeAd comes last, once the asset views hold their values.
     * The icon stays as inflated when the ad has none.
     */
    private void bindAdToViewHolder(@NonNull final AdViewHolder holder) {
        if (ad != null) {
            Log.d("native_ad", "adapter" + ad.toString());
            holder.titleAdText.setText(ad.getHeadline());
            holder.actionAdText.setText(ad.getCallToAction());
            holder.subTitleAdText.setText(ad.getBody());

            holder.unifiedNativeAdView.setMediaView(holder.media_shop_ad);
            NativeAd.Image icon = ad.getIcon();
            if (icon != null) {
                holder.icon.setImageDrawable(icon.getDrawable());
            }

            List<NativeAd.Image> images = ad.getImages();
            int imageCount = images.size();

            //This is it, we have custom layout that displays the ad!
            holder.unifiedNativeAdView.setNativeAd(ad);

        }
    }


    /**
     * Each property is set in its own try block, so a color that Color.parseColor cannot read, or
     * any other failing setter, skips only that step and the rest of the banner still binds.
     */
    private void bindPromotionToViewHolder(@NonNull final ViewHolder holder, final Context context, final PromotionBanner promotionBanner, int position) {

        Log.d("ContentERoorCheck", "getBgContentLink " + promotionBanner.getBgContentLink());
        Glide.with(context).load(promotionBanner.getBgContentLink()).into(holder.shopImageview);


        try {
            holder.titleTextView.setTextColor(Color.parseColor(promotionBanner.getTitleColor()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            holder.titleTextView.setText(promotionBanner.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            holder.subTitleTextView.setText(promotionBanner.getSubtitle());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            holder.buyTextView.setText(promotionBanner.getActionTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The rounded background is tinted in MULTIPLY mode with the banner's action
            // background color.
            Drawable background = context.getResources().getDrawable(R.drawable.rounded_default_background);
            background.setColorFilter(new PorterDuffColorFilter(Color.parseColor(promotionBanner.getActionBgColor()), PorterDuff.Mode.MULTIPLY));
            holder.buyTextView.setBackground(background);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {

            holder.buyTextView.setTextColor(Color.parseColor(promotionBanner.getActionTitleColor()));
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // The click goes to handlePromotionClick with this holder's banner. The listener is
            // set again on every bind, so a recycled holder acts on the banner it currently shows.
            holder.itemView.setOnClickListener(new OnSingleClickListenerBanner() {
                @Override
                public void onSingleClick(View v) {
                    handlePromotionClick(promotionBanner, context, holder);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dispatches on action type: 1 opens the app or its link, 2 opens the store page, and 6 opens
     * Facebook with the app store link. Any other type, including the ad marker 101, does nothing.
     * isSamePackage is true when the banner's package name equals this app's package name.
     */
    private void handlePromotionClick(PromotionBanner promotionObject, Context context, @NonNull ViewHolder holder) {

        int type = promotionObject.getActionType();
        Boolean isSamePackage = false;
        if (context.getPackageName().contentEquals(promotionObject.getPackageName()))
            isSamePackage = true;

        switch (type) {

            case 1:

                try {

                    if (isSamePackage) {
                        // For this app's own package, the action link is opened as an ACTION_VIEW
                        // intent; any other package is handed to ViewUtils.launchAnApp.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(promotionObject.getActionLink())));
                    } else {
                        ViewUtils.launchAnApp(holder.itemView.getContext(), promotionObject.getPackageName());
                    }

                } catch (ActivityNotFoundException anfe) {
                    // When no activity can handle the link, it falls back to launching by package
                    // name.
                    anfe.printStackTrace();

                    ViewUtils.launchAnApp(holder.itemView.getContext(), promotionObject.getPackageName());

                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;

            case 2:

                try {
                    ViewUtils.openAppInPlaystore(holder.itemView.getContext(), promotionObject.getPackageName());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case 6:
                try {
                    ViewUtils.openFacebook(holder.itemView.getContext(), promotionObject.getAppStoreLink());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }


    }

    @Override
    public int getItemCount() {
        return promotionBannerList.size();
    }

    /**
     * Marker 101 maps to view type 1 (ad) and every other action type maps to 0 (banner).
     * RecyclerView asks only for positions below getItemCount, so the modulo leaves them
     * unchanged; with 5 entries, position 3 stays 3.
     */
    @Override
    public int getItemViewType(int position) {
        position = position % promotionBannerList.size();

        return (promotionBannerList.get(position).getActionType() != 101) ? 0 : 1;

    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // On tablets the width is half the item width plus two half dividers, and the height is
        // half the item width. For example, itemWidth 600 and dividerWidth 20 give 300+10+10 = 320
        // wide and 300 high. Integer division drops odd halves: dividerWidth 21 still adds 10+10.
        if (ViewUtils.isDeviceisTablet(activity)) {
            holder.itemView.getLayoutParams().width = (itemWidth / 2) + (dividerWidth / 2) + (dividerWidth / 2);
            holder.itemView.getLayoutParams().height = itemWidth / 2;

        } else {

            // Phones keep the inflated width. The rectangle height is itemWidth/1.2 truncated (600
            // gives 500); the square height equals itemWidth.
            if (!isLayoutSquare) {
                holder.itemView.getLayoutParams().height = (int)(itemWidth/1.2);
            } else {
                holder.itemView.getLayoutParams().height = itemWidth;
            }

        }


        // The sizing above runs before these guards, so a holder that is skipped here is still
        // resized. Positions past the end of the list are left unbound.
        if (promotionBannerList.isEmpty())
            return;

        if (position > promotionBannerList.size() - 1)
            return;

        final Context context = holder.itemView.getContext();
        final PromotionBanner promotionBanner = promotionBannerList.get(position);

        Log.d("===>", "Position: " + position + " onBindViewHolder: " + promotionBannerList.size() + " viewtype: " + holder.getItemViewType());
        // The holder's view type was fixed when it was created, so this cast matches the class
        // that onCreateViewHolder built.
        if (holder.getItemViewType() == 1) {

            bindAdToViewHolder((AdViewHolder) holder);


        } else {

            bindPromotionToViewHolder((ViewHolder) holder, context, promotionBanner, position);
        }
    }


    /**
     * View type 0 builds banner holders and any other type builds ad holders. Each uses the square
     * or rectangle layout according to isLayoutSquare.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == 0) {
            Timber.d("viewtype0");

            View view;

            if (isLayoutSquare) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_promotion, parent, false);
            }
            else {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_promotion_rectangle, parent, false);
            }

            return new PromotionAdapter.ViewHolder(view);

        } else {

            Timber.d("viewtype1");

            View view;

            if (isLayoutSquare) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.new_native_ad_layout, parent, false);
            }
            else {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.new_native_ad_layout_rectangle, parent, false);
            }


            return new PromotionAdapter.AdViewHolder(view);
        }


    }


    /**
     * Returns the live list, not a copy; PromotionRecyclerViewManager reads its size after
     * setNativeAd to see whether a placeholder was inserted.
     */
    public List<PromotionBanner> getPromotionBannerList() {
        return promotionBannerList;
    }

    /**
     * Linear scan for any ad placeholder, meaning action type 101.
     */
    public boolean doesAdObjectExist() {
        for (PromotionBanner promotionObject : promotionBannerList) {
            if (promotionObject.getActionType() == 101) {
                return true;
            }
        }
        return false;

    }


    /**
     * True once two or more placeholders are present.
     */
    private boolean doestwoAdObjectExist() {
        int adCount = 0;
        for (PromotionBanner promotionObject : promotionBannerList) {
            if (promotionObject.getActionType() == 101) {
                adCount++;
            }
        }

        return (adCount >= 2);

    }


    /**
     * Phones allow one placeholder and also need Utils.haveNetworkConnection to report a
     * connection. Tablets allow up to two and skip the network check. For example, with one
     * placeholder already present, a tablet is still eligible and a phone is not.
     */
    private boolean isEligbileToAddAd() {
        boolean isTablet = ViewUtils.isDeviceisTablet(activity);


        if (!isTablet) {
            return !doesAdObjectExist() && Utils.haveNetworkConnection(context.getApplicationContext());
        } else {
            return !doestwoAdObjectExist();
        }


    }

    /**
     * The flags and ad are stored before the null check, so a null ad clears the bound ad without
     * inserting anything. Each non-null call may insert another placeholder, and all placeholders
     * show this same ad.
     */
    public void setNativeAd(UnifiedNativeAd ad, boolean isPurchased, boolean shouldShowNativePromoBanner) {
        Log.d("===>", "setNativeAd: " + promotionBannerList.size());
        this.isPurchased = isPurchased;
        this.shouldShowNativead = shouldShowNativePromoBanner;
        this.ad = ad;

        if (this.ad == null)
            return;

        addAdToList();
    }

    /**
     * Collects every entry that is not an ad placeholder and removes those entries, leaving only
     * type 101 entries. removeAll matches by equals, so the outcome depends on how PromotionBanner
     * defines equals.
     */
    private void removeAllExceptAd() {

        List<PromotionBanner> promotionBannerList2 = new ArrayList<>();

        for (PromotionBanner promotionObject : promotionBannerList) {
            if (promotionObject.getActionType() != 101) {
                promotionBannerList2.add(promotionObject);
            }

        }

        promotionBannerList.removeAll(promotionBannerList2);

    }


    /**
     * Swaps the list reference and rebinds every item; later addAdToList inserts go into this new
     * list.
     */
    public void setPromotionBannerList(List<PromotionBanner> promotionBannerList) {
        this.promotionBannerList = promotionBannerList;
        notifyDataSetChanged();
    }

    /**
     * Views are looked up by id after ButterKnife.bind. The title and button are registered as the
     * headline and call-to-action views of the UnifiedNativeAdView.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {

        MediaView media_shop_ad;
        UnifiedNativeAdView unifiedNativeAdView;
        TextView titleAdText, subTitleAdText;
        ImageView icon;
        Button actionAdText;


        public AdViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);


            media_shop_ad = itemView.findViewById(R.id.media_shop_ad);
            titleAdText = itemView.findViewById(R.id.txt_title_ad);
            subTitleAdText = itemView.findViewById(R.id.txt_sub_title_ad);
            actionAdText = itemView.findViewById(R.id.txt_buy_ad);
            icon = itemView.findViewById(R.id.icon);


            unifiedNativeAdView = itemView.findViewById(R.id.unifiedNativeAdView);
            unifiedNativeAdView.setHeadlineView(titleAdText);
            unifiedNativeAdView.setCallToActionView(actionAdText);

        }


    }


    /**
     * Banner holder whose fields are looked up by id in the square or rectangle banner layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {


        RoundedImageView shopImageview;
        TextView titleTextView;
        TextView subTitleTextView;
        TextView buyTextView;
        ConstraintLayout containerLayout;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);


            ButterKnife.bind(this, itemView);


            shopImageview = itemView.findViewById(R.id.img_shop);
            titleTextView = itemView.findViewById(R.id.txt_title);
            subTitleTextView = itemView.findViewById(R.id.txt_sub_title);
            buyTextView = itemView.findViewById(R.id.txt_buy);
            containerLayout = itemView.findViewById(R.id.layout_shop_container);

        }
    }

}
