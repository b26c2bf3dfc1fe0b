/*
 * Formats product details into a price string that pairs the store's formatted price with a plain
 * two-decimal amount, then emits it downstream. Every incoming value yields exactly one emission,
 * with an empty string as the fallback.
 */
package com.cyvitix.billing.api.datasource

import android.util.Log
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.ProductDetails
import kotlinx.coroutines.flow.FlowCollector
import java.util.Locale

class SkuPriceMapper(
    private val collector: FlowCollector<String>,
    private val index: Int
) : FlowCollector<ProductDetails?> {
    override suspend fun emit(value: ProductDetails?) {
        // Any exception, such as null subscriptionOfferDetails, an index past the offer list or an
        // empty phase list, becomes an empty string instead of failing the flow.
        val skuPrice = try {
            // Subscriptions use the last pricing phase of the offer at index, the recurring price
            // that follows any free trial. Locale.ENGLISH keeps a dot as the decimal separator on
            // any device locale.
            val result = if (value?.productType == ProductType.SUBS) value.subscriptionOfferDetails!!.get(
                index
            ).pricingPhases.pricingPhaseList.let {
                // For example, priceAmountMicros 4990000 divided by 1_000_000f gives 4.99, so the
                // result is the formatted price followed by "4.99".
                Log.d("purchase_test", "getSkuPrice: ${it.last().priceAmountMicros}")
                "${it.last().formattedPrice} ${
                    String.format(
                        Locale.ENGLISH,
                        "%.2f",
                        (it.last().priceAmountMicros / 1_000_000f)
                    )
                }"
            }
            else {
                // Non-subscriptions and null details take this branch; a null value or a missing
                // one-time offer gives an empty string through orEmpty.
                value?.oneTimePurchaseOfferDetails?.let {
                    Log.d("purchase_test", "getSkuPrice: ${it.priceAmountMicros}")
                    "${it.formattedPrice} ${
                        String.format(
                            Locale.ENGLISH,
                            "%.2f",
                            (it.priceAmountMicros / 1_000_000f)
                        )
                    }"
                }.orEmpty()
            }
            Log.d("purchase_test", "getSkuPrice: $result")
            result
        } catch (ex: Exception) {
            ""
        }
        // The emit sits outside the try, so exceptions thrown by the downstream collector are not
        // swallowed.
        collector.emit(skuPrice)
    }

}
