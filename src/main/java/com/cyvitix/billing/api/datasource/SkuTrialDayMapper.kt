package com.cyvitix.billing.api.datasource

import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.ProductDetails
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the first (trial) pricing phase's billingPeriod only for subscriptions whose offer at index has
 * more than one phase. Otherwise, including null details or no offer at index, it emits an empty string.
 */
class SkuTrialDayMapper(
    private val collector: FlowCollector<String>,
    private val index: Int
) : FlowCollector<ProductDetails?> {
    override suspend fun emit(value: ProductDetails?) {
        val skuPrice = if (value?.productType == ProductType.SUBS && (value.subscriptionOfferDetails!!.getOrNull(
                index
            )?.pricingPhases?.pricingPhaseList?.size ?: 0) > 1
        ) {value.subscriptionOfferDetails!!.get(index).pricingPhases.pricingPhaseList.first().billingPeriod } else ""
        collector.emit(skuPrice)
    }

}
