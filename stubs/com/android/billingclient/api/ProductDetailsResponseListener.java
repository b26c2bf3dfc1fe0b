// Stand-in for Google Play Billing's ProductDetailsResponseListener (see BillingClient in this folder).
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, java.util.List<ProductDetails> details);
}
