package com.android.billingclient.api;

import java.util.Collections;

/** Test-only: delivers a purchase the store has made, as Play would after a finished purchase flow. */
public final class StoreGrant {
    private StoreGrant() {
    }

    public static void purchased(PurchasesUpdatedListener listener, String productId) throws Exception {
        Purchase purchase = new Purchase("{\"productIds\":[\"" + productId + "\"],\"purchaseState\":0,"
                + "\"acknowledged\":true,\"purchaseToken\":\"token-" + productId + "\"}", "signature");
        listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK), Collections.singletonList(purchase));
    }

    /** A subscription as the store describes it: an offer of pricing phases (formatted price, micros, period). */
    public static ProductDetails subscription(String productId, Object[]... phases) {
        java.util.List<ProductDetails.PricingPhase> list = new java.util.ArrayList<>();
        for (Object[] phase : phases) {
            list.add(new ProductDetails.PricingPhase((String) phase[0], (Long) phase[1], (String) phase[2]));
        }
        ProductDetails.SubscriptionOfferDetails offer = new ProductDetails.SubscriptionOfferDetails("offer", new ProductDetails.PricingPhases(list));
        return new ProductDetails(productId, BillingClient.ProductType.SUBS, Collections.singletonList(offer), null);
    }

    /** A one-time product as the store describes it. */
    public static ProductDetails oneTime(String productId, String formattedPrice, long micros) {
        return new ProductDetails(productId, BillingClient.ProductType.INAPP, null, new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, micros));
    }
}
