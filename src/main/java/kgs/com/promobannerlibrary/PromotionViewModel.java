/*
 * Exposes fetched promotion banners as LiveData. Constructing it registers this object as the
 * fetcher singleton's listener and starts a fetch, and each result then replaces the LiveData
 * value.
 */
package kgs.com.promobannerlibrary;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

public class PromotionViewModel extends AndroidViewModel {


    private Context context;
    private MutableLiveData<List<PromotionBanner>> promotionList = new MutableLiveData<>();

    public PromotionViewModel(@NonNull Application context) {
        super(context);
        this.context = context;
        // The fetcher keeps a single listener, so the most recently constructed PromotionViewModel
        // receives all later results.
        PromotionsFetcher.getInstance().setPromotionFetchedListener(promotionBanners -> this.onPromotionFetched(promotionBanners));
        fetchPromotions();
    }

    private void onPromotionFetched(List<PromotionBanner> promotionBannerList) {
        // setValue must run on the main thread, which is where Firebase Realtime Database delivers
        // its callbacks.
        promotionList.setValue(promotionBannerList);
    }

    public void fetchPromotions() {
        PromotionsFetcher.getInstance().fetchPromotions(context);
    }

    public MutableLiveData<List<PromotionBanner>> getPromotionList() {
        return promotionList;
    }
}
