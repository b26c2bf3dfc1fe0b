/*
 * Shows promotional banners in a horizontally snapping RecyclerView run by
 * PromotionRecyclerViewManager, with up to ten indicator dots below it. onCreate copies the
 * argument flags into fields and into static ConstantVariables, and registers with EventBus.
 * onCreateView wires the views, starts observing PromotionViewModel and builds the manager with
 * sizes taken from the screen. Fetched lists pass through onPromotionFetched, which caches them as
 * JSON in shared preferences and pushes one to the manager only when no cache existed yet. A
 * native ad held by PromoBannerAdManager is inserted either when the view is created or when its
 * EventBus event arrives, and connectivity receivers are registered in onResume and removed in
 * onPause.
 */
package kgs.com.promobannerlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import debug.log.DebugLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BannerFragment extends Fragment implements PromotionRecyclerViewManager.PromoBannerCountListener, PromotionRecyclerViewManager.SnapSelectListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static String ARG_PARAM3 = "param3";
    private static String isSquare = "isQuare";
    private static String showDotStr = "showDot";
    RecyclerView recycler_banner;
    LinearLayout snap_view_ll;
    View snapper_view1, snapper_view2, snapper_view3, snapper_view4, snapper_view5, snapper_view6, snapper_view7, snapper_view8, snapper_view9, snapper_view10;
    private String reload_banner;

    private PromotionViewModel promotionViewModel;

    /**
     * Counts received AdLoadedMessageEvents; the value is only written to the log.
     */
    public int adEventCount = 0;
    public boolean isPurchased = false;
    public boolean isLayoutSquare = false;
    private boolean showDot;
    private boolean shouldShowNativeAdRemoteConfig = true;

    private NetworkChangeReceiver networkChangeReceiver;
    private PromotionRecyclerViewManager promotionRecyclerViewManager;
    public LoadNativeAd loadNativeAd;
    /**
     * Number of dots made visible by the last promobannercount call; setnappostion only highlights
     * positions below it.
     */
    int count;
    private boolean mParam1;
    /**
     * Dots in on-screen order, filled by initializeSnapper, so index i is the dot for banner
     * position i.
     */
    public ArrayList<View> snapperList = new ArrayList<>();
    /**
     * Logs the status broadcasts that networkChangeReceiver re-sends; it is registered in onResume
     * and removed in onPause.
     */
    InternalNetworkChangeReceiver internalNetworkChangeReceiver = new InternalNetworkChangeReceiver();

    public BannerFragment() {
        // Required empty public constructor
    }

    /**
     * Receives the app-internal broadcast sent by NetworkChangeReceiver and logs its "status"
     * extra, which is "Internet Connected" or "Internet Not Connected".
     */
    class InternalNetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.log("network123: " + intent.getStringExtra("status"));
        }
    }

    private void initializeSnapper(View mView) {
        snapper_view1 = mView.findViewById(R.id.snapper_view1);
        snapper_view2 = mView.findViewById(R.id.snapper_view2);
        snapper_view3 = mView.findViewById(R.id.snapper_view3);
        snapper_view4 = mView.findViewById(R.id.snapper_view4);
        snapper_view5 = mView.findViewById(R.id.snapper_view5);
        snapper_view6 = mView.findViewById(R.id.snapper_view6);
        snapper_view7 = mView.findViewById(R.id.snapper_view7);
        snapper_view8 = mView.findViewById(R.id.snapper_view8);
        snapper_view9 = mView.findViewById(R.id.snapper_view9);
        snapper_view10 = mView.findViewById(R.id.snapper_view10);

        // Cleared first so that a recreated view replaces the ten dots instead of appending ten
        // more after the old ones.
        snapperList.clear();
        snapperList.add(snapper_view1);
        snapperList.add(snapper_view2);
        snapperList.add(snapper_view3);
        snapperList.add(snapper_view4);
        snapperList.add(snapper_view5);
        snapperList.add(snapper_view6);
        snapperList.add(snapper_view7);
        snapperList.add(snapper_view8);
        snapperList.add(snapper_view9);
        snapperList.add(snapper_view10);
    }

    /**
     * The booleans and the reload string go into the arguments bundle, not fields, so they are
     * restored with the fragment. A reloadBanner value of "reload_banner" makes
     * updatePromotionList push every fetched list.
     */
    public static BannerFragment newInstance(boolean isPurchased, String reloadBanner, boolean shouldShowNativeAdRemoteConfig, boolean isSquare, boolean showDot) {
        BannerFragment fragment = new BannerFragment();

        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, isPurchased);
        args.putBoolean(ARG_PARAM3, shouldShowNativeAdRemoteConfig);
        args.putString(ARG_PARAM2, reloadBanner);
        args.putBoolean(BannerFragment.isSquare, isSquare);
        args.putBoolean(BannerFragment.showDotStr, showDot);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Only a list fetched while the "PROMOTIONS" preference is still empty reaches
     * processUpdatedPromotions; every list, that one included, then overwrites the cached JSON.
     * For example, with no stored value the first fetch is shown and stored, and a later fetch
     * finds the stored JSON and is only saved. getActivity() must be non-null when this runs.
     */
    private void onPromotionFetched(List<PromotionBanner> promotionBannerList) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("BANNER_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String pref = sharedPreferences.getString("PROMOTIONS", "");

        if (pref.equals("")) {
            processUpdatedPromotions(promotionBannerList);
        }

        Gson gson = new Gson();
        String json = gson.toJson(promotionBannerList);
        editor.putString("PROMOTIONS", json).apply();
    }

    private void processUpdatedPromotions(List<PromotionBanner> promotionBannerList) {
        // The list is stored in the AppDataController singleton even when the fragment is no
        // longer added; only the UI push below depends on isAdded().
        AppDataController.getInstance().setPromotionBanners(promotionBannerList);

        List<PromotionBanner> promotionList = new ArrayList<>();

        if (promotionBannerList.size() > 0) {
            promotionList.add(promotionBannerList.get(0));
        }

        if (isAdded()) {
            updatePromotionList(promotionBannerList);
        }
    }

    /**
     * Hands the list to the manager when reload_banner equals "reload_banner" or when
     * AppDataController reports a promotions update. A null list or a missing activity does
     * nothing. reload_banner comes from the arguments and must be non-null here.
     */
    private void updatePromotionList(List<PromotionBanner> updatedPromotionList) {
        if (updatedPromotionList != null && getActivity() != null) {
            if (reload_banner.equals("reload_banner")) {
                promotionRecyclerViewManager.update(updatedPromotionList);
            }
            if (AppDataController.getInstance().hasPromotionsUpdate()) {
                promotionRecyclerViewManager.update(updatedPromotionList);
            }
        }

    }

    public void fetchpromobanner() {
        BannerFragment temp = this;

        // The view model is scoped to this fragment, and the observer stops when the fragment's
        // view is destroyed.
        promotionViewModel = ViewModelProviders.of(this).get(PromotionViewModel.class);
        // LiveData delivers to this observer only once the view lifecycle is started, which is
        // after onCreateView has assigned promotionRecyclerViewManager.
        promotionViewModel.getPromotionList().observe(getViewLifecycleOwner(), promotionBannerList -> temp.onPromotionFetched(promotionBannerList));
    }


    /**
     * EventBus calls this on the main thread for each AdLoadedMessageEvent posted by
     * PromoBannerAdManager.fetchNativeAd. The ad is read from getNativeAd(), not from the event,
     * and it is added only while no list entry has action type 101, so an event is skipped once
     * such an entry is present.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdreceived(PromoBannerAdManager.AdLoadedMessageEvent adLoadedMessageEvent) {
        adEventCount++;
        Log.d("testAd", "nativeAd in Eventbus" + adLoadedMessageEvent + " " + doesAdObjectExist() + " " + adEventCount);
        if (!doesAdObjectExist()) {
            promotionRecyclerViewManager.addAd(PromoBannerAdManager.getInstance().getNativeAd());
            // Handler() binds to the main looper here, because the subscriber runs on the main
            // thread; the scroll to position 0 runs 2000 ms later.
            new Handler().postDelayed(() -> {
                recycler_banner.smoothScrollToPosition(0);
            }, 2000);
        }
    }

    /**
     * Registers networkChangeReceiver for the system CONNECTIVITY_ACTION broadcast on API level M
     * and above; on older levels nothing is registered here.
     */
    private void registerBroadcastReceiverForNougat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getActivity().registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getActivity().registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything below, including the EventBus registration, runs only when arguments are set,
        // as newInstance always does.
        if (getArguments() != null) {
            isPurchased = getArguments().getBoolean(ARG_PARAM1);
            reload_banner = getArguments().getString(ARG_PARAM2);
            shouldShowNativeAdRemoteConfig = getArguments().getBoolean(ARG_PARAM3);
            isLayoutSquare = getArguments().getBoolean(BannerFragment.isSquare);
            showDot = getArguments().getBoolean(BannerFragment.showDotStr);
            EventBus.getDefault().register(this);
            // These static copies are global; PromoBannerAdManager.fetchNativeAd reads
            // shouldShowNativeAdRemoteConfig to decide whether to load an ad at all.
            ConstantVariables.isPurchasedUser = isPurchased;
            ConstantVariables.shouldShowNativeAdRemoteConfig = shouldShowNativeAdRemoteConfig;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_banner, container, false);
        DebugLog.log("banner_fragment");
        ButterKnife.bind(this, view);

        recycler_banner = view.findViewById(R.id.recycler_banner);
        snap_view_ll = view.findViewById(R.id.snap_view_ll);
        // Dots stay hidden on tablets whatever showDot is; on phones they show only when showDot
        // is true.
        if (ViewUtils.isDeviceisTablet(getActivity())) {
            snap_view_ll.setVisibility(View.GONE);
        } else {
            if (!showDot) {
                snap_view_ll.setVisibility(View.GONE);
            }
        }

        initializeSnapper(view);


        this.networkChangeReceiver = new NetworkChangeReceiver();
        fetchpromobanner();
        // The item is 92 percent wide and the divider is 1 percent on tablets or 2 percent on
        // phones, each converted to pixels by ViewUtils.getPixelForPercentage.
        int itemWidth = (int) ViewUtils.getPixelForPercentage(92, getActivity());
        int divider = (int) (ViewUtils.isDeviceisTablet(getActivity()) ? ViewUtils.getPixelForPercentage(1, getActivity()) : ViewUtils.getPixelForPercentage(2, getActivity()));
        int screenSize = (int) (ViewUtils.getDeviceWidth(getActivity()) - ViewUtils.dpToPx(0));
        Log.d("screen_size", ": " + screenSize + "itemwidth: " + itemWidth + "devider: " + divider);
        // This fragment serves as both listeners: it receives promobannercount to size the dots
        // and setnappostion to highlight the current one.
        promotionRecyclerViewManager = new PromotionRecyclerViewManager(recycler_banner);
        promotionRecyclerViewManager.setPromoBannerCountListener(this);
        promotionRecyclerViewManager.setSnapSelectListener(this);
        promotionRecyclerViewManager.init(itemWidth, divider, screenSize, "promo_divider", getActivity(), isPurchased, shouldShowNativeAdRemoteConfig, isLayoutSquare);

        // Added to the fragment's lifecycle, not to the view lifecycle that the LiveData observer
        // uses.
        getLifecycle().addObserver(promotionRecyclerViewManager);

        new BannerItemEvent(0);


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch keeps onPause from crashing, and super.onPause() always runs.
        try {
            getActivity().unregisterReceiver(internalNetworkChangeReceiver);
            getActivity().unregisterReceiver(networkChangeReceiver);
            promotionRecyclerViewManager.onPauseManager();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }


    /**
     * Scans the manager's current list; an entry with action type 101 is what onAdreceived treats
     * as an ad already present. An empty list returns false.
     */
    public boolean doesAdObjectExist() {

        List<PromotionBanner> promotionBanners = promotionRecyclerViewManager.getPromotionList();
        for (PromotionBanner pb : promotionBanners) {
            if (pb.getActionType() == 101) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the static flag changes; the isPurchased field keeps the value it got from the
     * arguments.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPuchasedEventFire(PurchaseEvents purchaseEvents) {
        ConstantVariables.isPurchasedUser = true;
    }

    public interface LoadNativeAd {
        void shownativeadAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume, as onPause unregisters them.
        registerReceiver();
        registerBroadcastReceiverForNougat();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("BannerFragment", "mira--> onViewCreated: ");

        // Picks up an ad that PromoBannerAdManager already holds when the view is created; ads
        // that finish loading later arrive through onAdreceived.
        if (PromoBannerAdManager.getInstance().getNativeAd() != null) {
            Log.d("BannerFragment", "mira-->  if (PromoBannerAdManager.getInstance().getNativeAd() != null) {");
            promotionRecyclerViewManager.addAd(PromoBannerAdManager.getInstance().getNativeAd());
            new Handler().postDelayed(() -> {
                recycler_banner.smoothScrollToPosition(0);
            }, 1000);
        }
    }

    /**
     * Adds the ad the manager already holds, if any, and scrolls to the first item after 1000 ms;
     * it starts no load and does not use context.
     */
    public void setOrFetchAdToPromotionBanner(Context context) {
        DebugLog.log("nativeAd in fragment 1");
        if (PromoBannerAdManager.getInstance().getNativeAd() != null) {
            Log.d("tomasmmm", "" + PromoBannerAdManager.getInstance().getNativeAd());
            promotionRecyclerViewManager.addAd(PromoBannerAdManager.getInstance().getNativeAd());
            new Handler().postDelayed(() -> {
                recycler_banner.smoothScrollToPosition(0);
            }, 1000);
        }
    }

    public void setLoadNativeAd(LoadNativeAd loadNativeAd) {
        this.loadNativeAd = loadNativeAd;
    }

    /**
     * Runs on phones only; tablets keep their dots hidden, so the count is ignored there.
     */
    @Override
    public void promobannercount(int nativeBannerCount) {
        Log.d("nativeban", nativeBannerCount + " ");
        if (!ViewUtils.isDeviceisTablet(getActivity())) {
            updateUIforsnapper(nativeBannerCount);
        }
    }

    /**
     * Makes the first nativeBannerCount dots visible and keeps the count for setnappostion. The
     * count must not exceed 10, the size of snapperList. For example, a count of 3 shows dots 0 to
     * 2.
     */
    private void updateUIforsnapper(int nativeBannerCount) {
        if (!ViewUtils.isDeviceisTablet(getActivity())) {
            count = nativeBannerCount;
            for (int i = 0; i < count; i++) {
                if (snapperList.size() > 0) {
                    snapperList.get(i).setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Listens for NetworkChangeReceiver.NETWORK_CHANGE_ACTION, the action NetworkChangeReceiver
     * re-broadcasts with; any exception from registering is printed and swallowed.
     */
    private void registerReceiver() {

        try {
            IntentFilter homeIntentFilter = new IntentFilter();
            homeIntentFilter.addAction(NetworkChangeReceiver.NETWORK_CHANGE_ACTION);
            getActivity().registerReceiver(internalNetworkChangeReceiver, homeIntentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Sets the dot at currentposition active and every other visible dot inactive, but only when
     * currentposition + 1 <= count. For example, with count 4, position 2 makes dot 2 active and
     * dots 0, 1 and 3 inactive, while position 4 is ignored because 5 > 4. A position of -1 passes
     * the check and leaves every dot inactive.
     */
    @Override
    public void setnappostion(int currentposition) {
        if (!ViewUtils.isDeviceisTablet(getActivity())) {
            if (currentposition + 1 <= count) {
                if (snapperList.size() != 0) {
                    for (int i = 0; i < count; i++) {
                        if (i == currentposition) {
                            snapperList.get(i).setBackground(getActivity().getResources().getDrawable(R.drawable.dot_active));
                        } else {
                            snapperList.get(i).setBackground(getActivity().getResources().getDrawable(R.drawable.dot_inactive));
                        }
                    }
                }
            }
        }
    }
}
