// Stand-in for Google Play Billing's PurchasesUpdatedListener (see BillingClient in this folder).
package com.android.billingclient.api;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, java.util.List<Purchase> purchases);
}
