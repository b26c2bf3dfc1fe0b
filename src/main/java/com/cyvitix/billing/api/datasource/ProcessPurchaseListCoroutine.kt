/*
 * Handles one Play Billing purchase. Pending purchases are skipped, and consumable ones are
 * consumed and reported as owned. Non-consumable ones are acknowledged with the billing client,
 * marked acknowledged in SKU state and in DataStore, then reported as owned. isConsumable is a
 * flag owned by the caller that this function both reads and writes, so its starting value affects
 * the outcome. The function suspends while acknowledging and while writing preferences.
 */
package com.cyvitix.billing.api.datasource

import android.util.Log
import androidx.datastore.preferences.core.edit
import app.billing.model.BillingState
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.acknowledgePurchase
import kotlin.jvm.internal.Ref

internal suspend fun GooglePlayBillingDataSource.processPurchaseList(
    purchase: Purchase,
    isConsumable: Ref.BooleanRef
) {
    // Only completed purchases are consumed, acknowledged or reported as owned
    if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
        Log.d(TAG, "Purchase not completed yet: ${purchase.products}")
        return
    }

    // A SKU in consumableSkus sets the flag, while a non-consumable SKU seen with the flag already
    // true clears it and stops the loop. With coins consumable and the flag starting false, the
    // order [coins, premium] ends false, and [premium, coins] ends true.
    for (sku in purchase.products) {
        if (consumableSkus.contains(sku)) {
            isConsumable.element = true
        } else if (isConsumable.element) {
            Log.e(
                TAG,
                "Purchase cannot contain a mixture of consumableand non-consumable items: ${purchase.products}"
            )
            isConsumable.element = false
            break
        }
    }

    if (isConsumable.element) {
        // Consumable purchase
        consumePurchase(purchase)
        ownedSkusFlow.tryEmit(purchase.products)
        return
    }

    // Non-consumable purchase
    if (purchase.isAcknowledged) {
        // An already acknowledged purchase returns here without emitting its SKUs to
        // ownedSkusFlow.
        return
    }

    val billingClient = this.billingClient

    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
        .setPurchaseToken(purchase.purchaseToken)
        .build()
    // This suspending extension waits for the billing client's answer before the code goes on.
    val acknowledgePurchaseResult = billingClient.acknowledgePurchase(acknowledgePurchaseParams)

    if (acknowledgePurchaseResult.responseCode != BillingClient.BillingResponseCode.OK) {
        Log.e(TAG, "Error acknowledging purchase: ${purchase.products}")
    } else {
        purchase.products.forEach {
            // Each product gets the purchased-and-acknowledged state plus a true flag stored under
            // its SKU key in DataStore.
            setSkuState(it, BillingState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED)
            context.dataStore.edit { skusToInsert ->
                skusToInsert.setSkuAcknowledged(it)
            }
        }
    }

    Log.d(TAG, "processPurchaseList: ${purchase.products}")
    // Reached both when acknowledgement succeeds and when it fails.
    ownedSkusFlow.tryEmit(purchase.skus)
}
