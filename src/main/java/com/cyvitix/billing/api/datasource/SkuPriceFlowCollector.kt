/*
 * Turns a flow of product details into a flow of price strings; each collection collects upstream
 * anew, and SkuPriceMapper formats each value from the offer at index.
 */
package com.cyvitix.billing.api.datasource

import com.android.billingclient.api.ProductDetails
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SkuPriceFlowCollector(
    private val upstream: Flow<ProductDetails?>,
    private val index: Int
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(SkuPriceMapper(collector, index))
    }
}
