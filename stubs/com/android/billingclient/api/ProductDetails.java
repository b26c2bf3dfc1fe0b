// Stand-in for Google Play Billing's ProductDetails (see BillingClient in this folder); this store sells
// nothing, so none is ever made.
package com.android.billingclient.api;

import java.util.List;

public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

    /**
     * Fields are taken exactly as given, whereas Play Billing builds this object by parsing the
     * store's JSON response.
     */
    ProductDetails(String productId, String productType, List<SubscriptionOfferDetails> offers,
                   OneTimePurchaseOfferDetails oneTime) {
        this.productId = productId;
        this.productType = productType;
        this.subscriptionOfferDetails = offers;
        this.oneTimePurchaseOfferDetails = oneTime;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> phases;

        PricingPhases(List<PricingPhase> phases) {
            this.phases = phases;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return phases;
        }
    }

    public static final class PricingPhase {
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String billingPeriod;

        PricingPhase(String formattedPrice, long priceAmountMicros, String billingPeriod) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
            this.billingPeriod = billingPeriod;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getBillingPeriod() {
            return billingPeriod;
        }
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final long priceAmountMicros;

        OneTimePurchaseOfferDetails(String formattedPrice, long priceAmountMicros) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }
    }
}
