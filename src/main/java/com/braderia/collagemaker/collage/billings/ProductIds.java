/*
 * Holds the store product IDs: one one-time unlock, then two subscriptions with index 0 monthly
 * and index 1 annual.
 */
package com.braderia.collagemaker.collage.billings;

/**
 * Centralized product IDs.
 */
public class ProductIds {
    public static final String[] UNLOCK_ALL_SKUS = {"com.kitegames.collagemaker.unlockall"};
    public static final String[] SUBSCRIPTION_SKUS = {"com.kitegames.collagemaker.sub.monthly", "com.kitegames.collagemaker.sub.annually"};

}
