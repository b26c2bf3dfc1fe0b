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
}
