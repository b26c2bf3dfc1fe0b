/*
 * Forwards the purchase's product list into the data source's productsFlow, suspending for as long
 * as that flow's emit does.
 */
package com.cyvitix.billing.api.datasource

import com.android.billingclient.api.Purchase

@Suppress("unused")
internal class ConsumePurchaseContinuation(
    private val source: GooglePlayBillingDataSource,
    private val purchase: Purchase,
) {
    suspend operator fun invoke() {
        val products = purchase.products
        source.productsFlow.emit(products)
    }
}
