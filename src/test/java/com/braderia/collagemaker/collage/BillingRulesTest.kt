/*
 * Checks how the billing flow collectors turn store product details into trial and price labels.
 * StoreGrant builds a subscription with a free 14-day phase followed by a monthly $4.99 phase.
 */
package com.braderia.collagemaker.collage

import com.android.billingclient.api.StoreGrant
import com.braderia.collagemaker.collage.billings.ProductIds
import com.cyvitix.billing.api.datasource.SkuPriceFlowCollector
import com.cyvitix.billing.api.datasource.SkuTrialDayFlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BillingRulesTest {
    @Before
    fun setUp() = TestDevice.reset()

    /**
     * Amounts are in micros: 4_990_000 is 4.99 in the currency's units.
     */
    private val trialThenMonthly = StoreGrant.subscription(
        ProductIds.SUBSCRIPTION_SKUS[0], arrayOf("Free", 0L, "P14D"), arrayOf("$4.99", 4_990_000L, "P1M")
    )

    @Test
    fun trialLabelReadsTheFirstPhaseAndPriceTheAmount() = runBlocking {
        assertEquals("P14D", SkuTrialDayFlowCollector(flowOf(trialThenMonthly), 0).first())
        val noTrial = StoreGrant.subscription(ProductIds.SUBSCRIPTION_SKUS[0], arrayOf("$4.99", 4_990_000L, "P1M"))
        assertEquals("", SkuTrialDayFlowCollector(flowOf(noTrial), 0).first())
        // The product carries a single offer, so index 1 finds none and gives the empty label.
        assertEquals("no offer at the index has no trial", "", SkuTrialDayFlowCollector(flowOf(trialThenMonthly), 1).first())
        // The price label joins the formatted price with the micros turned into units: 4_990_000
        // becomes 4.99.
        assertEquals("$4.99 4.99", SkuPriceFlowCollector(flowOf(noTrial), 0).first())
        // A null product from the flow gives an empty price, not an error.
        assertEquals("", SkuPriceFlowCollector(flowOf(null), 0).first())
    }
}
