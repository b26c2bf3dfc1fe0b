// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (see BillingClient in this folder).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
