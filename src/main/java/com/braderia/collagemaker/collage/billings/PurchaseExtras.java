/*
 * Defines the intent extra key under which PurchaseActivity returns whether a purchase succeeded.
 */
package com.braderia.collagemaker.collage.billings;

class PurchaseExtras {
    public static String PURCHASE_SUCCESS_KEY ="isPurchaseSuccess";
}
