/*
 * Turns a RecyclerView into a horizontal, snapping promotion carousel. init must run first: it
 * creates the auto scroller and reads the device width. It then calls initRecyclerView, which
 * builds the layout manager and snap helper, loads cached banners from shared preferences, creates
 * the PromotionAdapter and reports the item count. PromoBannerCountListener must be set before
 * init, and SnapSelectListener before the first snap, because both are called without null checks.
 * Afterwards, update and addAd change the adapter's list and report the new count, and a lifecycle
 * pause pauses auto scrolling.
 */
package kgs.com.promobannerlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class PromotionRecyclerViewManager implements LifecycleObserver, CustomPagerSnapHelper.SnapListener {
    private static final String TAG = PromotionRecyclerViewManager.class.getCanonicalName();


    public static final int TARGET_POSITION = 0;
    private CustomPagerSnapHelper snapHelper;
    private boolean isFirstUpdate = true;
    private int currentPosition;
    private RecyclerView recyclerView;
    private PromotionAdapter promotionAdapter;
    private String deviderDrawableName;
    private float itemWidth;
    private float dividerWidth;
    /**
     * Filled from the cached JSON in initRecyclerView and passed by reference to the adapter,
     * which inserts ad placeholders into it.
     */
    private ArrayList<PromotionBanner> promotionBannerArrayList = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private OrientationHelper orientationHelper;
    private AutoRecyclerScroller autoRecyclerScroller;


    private Activity activity;

    private boolean isPurchased;
    private boolean shouldShownativeAd;

    /**
     * Screen width from ViewUtils, used by startAutoScrolling to center an item.
     */
    private int deviceWidth;
    SnapSelectListener snapSelectListener;

    PromoBannerCountListener promoBannerCountListener;

    /**
     * Only stores the view. init must run before any other method, because the adapter, layout
     * manager and scroller are created there.
     */
    public PromotionRecyclerViewManager(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * The divider is a blank rectangle dividerWidth pixels wide, added only on tablets.
     */
    private void addDeviderItemDecoration(String deviderDrawableName) {
        Timber.d("addDivider");

        GradientDrawable drawablegd = new GradientDrawable();
        drawablegd.setShape(GradientDrawable.RECTANGLE);
        drawablegd.setSize((int) dividerWidth, ViewGroup.LayoutParams.MATCH_PARENT);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.HORIZONTAL);
        dividerItemDecoration.setDrawable(drawablegd);

        if (ViewUtils.isDeviceisTablet(activity)) {
            recyclerView.addItemDecoration(dividerItemDecoration);
        }

    }

    /**
     * getIdentifier returns 0 when no drawable with that name exists in this package.
     */
    private int getDrawableId(Context context, String deviderDrawableName) {

        return context.getResources().getIdentifier(deviderDrawableName, "drawable", context.getPackageName());

    }

    /**
     * The order matters. The layout manager comes before the orientation helper and the snap
     * helper built on it. The adapter is built on the cached list, its count is reported, then it
     * is set on the view, and finally the divider is added.
     */
    private void initRecyclerView(int itemWidth, int totalWidthRecycler, String deviderDrawableName, boolean isLayoutSquare) {

        layoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        orientationHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        snapHelper = new CustomPagerSnapHelper(orientationHelper, totalWidthRecycler, itemWidth, this);


        snapHelper.setSnapListener(this);
        // The snap helper reports each snapped position back to onSnapped.
        snapHelper.attachToRecyclerView(recyclerView);


        // Cached banners are read as JSON from the BANNER_PREF preferences under the key
        // PROMOTIONS; when nothing is stored, the list stays empty.
        String bannerFetched = recyclerView.getContext().getSharedPreferences("BANNER_PREF", Context.MODE_PRIVATE).getString("PROMOTIONS", "");
        if (!bannerFetched.equals("")) {
            promotionBannerArrayList = new Gson().fromJson(bannerFetched, new TypeToken<List<PromotionBanner>>() {
            }.getType());
        }

        promotionAdapter = new PromotionAdapter(recyclerView.getContext(), promotionBannerArrayList, totalWidthRecycler, itemWidth, (int) this.dividerWidth, isPurchased, shouldShownativeAd, isLayoutSquare);


        // Called without a null check, so setPromoBannerCountListener must run before init.
        promoBannerCountListener.promobannercount(promotionAdapter.getItemCount());

        recyclerView.setAdapter(promotionAdapter);
        addDeviderItemDecoration(deviderDrawableName);
    }


    private void pauseAutoScrolling() {
        autoRecyclerScroller.pauseAutoScrolling();
    }

    /**
     * Puts targetPosition at the left edge and passes it to the scroller. After 50 ms, through a
     * Handler on the calling thread, it centers the item and makes the list visible.
     */
    private void setInitialPositionAndStartAutoScroll(int size, int targetPosition) {

        layoutManager.scrollToPositionWithOffset(targetPosition, 0);
        autoRecyclerScroller.setCurrentPosition(targetPosition);

        new Handler().postDelayed(() -> startAutoScrolling(size), 50);

    }

    private void startAutoScrolling() {
        autoRecyclerScroller.startAutoScroll();
    }

    /**
     * Scrolls by minus half the leftover width, so an item at the left edge ends up centered;
     * deviceWidth 1080 and itemWidth 600 give -240. Then the list is made opaque. With more than
     * one item the view fills the parent's width; otherwise it wraps its content.
     */
    private void startAutoScrolling(int size) {
        if (size > 1) {
            float scrollPosistion = -(float) (deviceWidth - itemWidth) / 2.0f;
            recyclerView.scrollBy((int) scrollPosistion, 0);
            recyclerView.setAlpha(1);

            recyclerView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            recyclerView.requestLayout();
        } else {
            float scrollPosistion = -(float) (deviceWidth - itemWidth) / 2.0f;
            recyclerView.scrollBy((int) scrollPosistion, 0);
            recyclerView.setAlpha(1);

            recyclerView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            recyclerView.requestLayout();


        }
    }

    /**
     * The RecyclerView's context is cast to FragmentActivity to read the device width, so it must
     * be one. itemWidth is truncated to int for the adapter and the snap helper.
     */
    public void init(float itemWidth,
                     float dividerWidth, int totalWidthRecycler,
                     String deviderDrawableName, Activity activity, boolean isPurchased, boolean shouldShownativeAd, boolean isLayoutSquare) {
        autoRecyclerScroller = new AutoRecyclerScroller(recyclerView);

        this.deviderDrawableName = deviderDrawableName;
        this.itemWidth = itemWidth;
        this.dividerWidth = dividerWidth;

        this.activity = activity;
        this.isPurchased = isPurchased;
        this.shouldShownativeAd = shouldShownativeAd;

        deviceWidth = ViewUtils.getDeviceWidth((FragmentActivity) recyclerView.getContext());

        initRecyclerView((int) itemWidth, totalWidthRecycler, deviderDrawableName, isLayoutSquare);

    }

    /**
     * False when deviderDrawableName names no drawable in the app package; init must already have
     * set that name.
     */
    public boolean isDeviderDrawableIdValid() {
        int deviderDrawableId = getDrawableId(recyclerView.getContext(), deviderDrawableName);
        return deviderDrawableId != 0;

    }

    /**
     * Runs only once this object is registered as an observer on a lifecycle. Pause stops auto
     * scrolling; resume only logs.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPauseManager() {
        Log.d(TAG, "onPauseManager: ");
        pauseAutoScrolling();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResumeManager() {
        Log.d(TAG, "onResumeManager: ");

    }


    /**
     * snapSelectListener is called without a null check, so it must be set before the first snap.
     */
    @Override
    public void onSnapped(int position) {
        Log.d(TAG, "onSnapped: ");
        currentPosition = position;

        snapSelectListener.setnappostion(position);

    }

    /**
     * Replaces the adapter's list, which rebinds every item, then reports the new count.
     */
    public void update(List<PromotionBanner> promotionBannerList) {
        promotionAdapter.setPromotionBannerList(promotionBannerList);
        promoBannerCountListener.promobannercount(promotionAdapter.getItemCount());
        Log.d(TAG, "update: ");
    }


    /**
     * promotionList is the adapter's live list, so it reflects any placeholder that setNativeAd
     * inserted. A full update follows when the list now has exactly one entry, or when it grew
     * from one. One banner plus an ad goes from 1 to 2 and updates; three banners plus an ad go
     * from 3 to 4 and rely on notifyItemInserted alone.
     */
    public void addAd(UnifiedNativeAd mNativeAd) {
        List<PromotionBanner> promotionList = promotionAdapter.getPromotionBannerList();
        int size = promotionList.size();
        Log.d("Istiak", size + "1");
        promotionAdapter.setNativeAd(mNativeAd, isPurchased, shouldShownativeAd);

        Log.d("Istiak", promotionList.size() + "2");
        promoBannerCountListener.promobannercount(promotionAdapter.getItemCount());

        Log.d("Istiak", promotionList.size() + "3");
        if (promotionList.size() == 1) {
            update(promotionList);
        } else if (size == 1 && promotionList.size() > 1) {
            update(promotionList);
        }
    }

    public boolean hasAd() {
        return promotionAdapter.doesAdObjectExist();
    }

    public List<PromotionBanner> getPromotionList() {
        return promotionAdapter.getPromotionBannerList();
    }

    public void setPromoBannerCountListener(PromoBannerCountListener promoBannerCountListener) {
        this.promoBannerCountListener = promoBannerCountListener;
    }

    /**
     * Same value as the adapter's item count, ad placeholders included.
     */
    public int getCurrentShowingItemCount() {
        return promotionAdapter.getPromotionBannerList().size();
    }

    /**
     * Receives the adapter's item count after init, update and addAd.
     */
    public interface PromoBannerCountListener {
        void promobannercount(int count);
    }

    public static interface SnapSelectListener {
        void setnappostion(int position);
    }

    public void setSnapSelectListener(SnapSelectListener snapSelectListener) {
        this.snapSelectListener = snapSelectListener;
    }
}
