/*
 * Reads promotion banners from Firebase Realtime Database under Promotion/Promotions and hands the
 * decoded list to one registered listener. The singleton is created eagerly and holds the database
 * root reference. Each fetchPromotions call builds a fresh ValueEventListener. For every banner it
 * decodes, it also asks PromoBannerAdManager to fetch a native ad.
 */
package kgs.com.promobannerlibrary;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class PromotionsFetcher {


    /**
     * Created eagerly when the class loads, so FirebaseDatabase.getInstance runs at that point.
     */
    private static PromotionsFetcher instance = new PromotionsFetcher();
    private final DatabaseReference mDatabase;
    /**
     * A single slot; setPromotionFetchedListener replaces any earlier listener.
     */
    private PromotionFetchListener promotionFetchListener;
    private static final String TAG = PromotionsFetcher.class.getCanonicalName();


    public interface PromotionFetchListener {
        void onPromotionsFetched(List<PromotionBanner> promotionBannerList);
    }

    public static PromotionsFetcher getInstance() {
        return instance;
    }


    private PromotionsFetcher() {
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }


    public void fetchPromotions(Context context) {

        ValueEventListener eventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                Log.d("promotionAD 2", dataSnapshot.e()+"");



                Log.d(TAG, "onDataChange: " + dataSnapshot.toString());

                List<PromotionBanner> retrievedBanners = new ArrayList<>();

                for (DataSnapshot object : dataSnapshot.getChildren()) {

                    // A child that fails to decode is skipped, along with its native ad fetch, and
                    // the remaining children are still collected.
                    try {
                        PromotionBanner banner = object.getValue(PromotionBanner.class);
                        retrievedBanners.add(banner);

                        // Runs once for each decoded banner, after that banner is added.
                        PromoBannerAdManager.getInstance().fetchNativeAd(context);

                    } catch (Exception e) {

                    }


                }



                // Without a listener the decoded list is dropped; onCancelled never calls the
                // listener.
                if (promotionFetchListener != null) {
                    promotionFetchListener.onPromotionsFetched(retrievedBanners);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // getting a DatabaseError
                Log.d(TAG, "onCancelled: ");
            }
        };

        mDatabase.child("Promotion").child("Promotions").b(eventListener);

    }

    public void setPromotionFetchedListener(PromotionFetchListener promotionFetchListener) {
        this.promotionFetchListener = promotionFetchListener;
    }
}
