package app.billing.core.repository

import android.app.Activity
import androidx.lifecycle.LifecycleObserver
import app.billing.model.BillingState
import com.cyvitix.billing.api.datasource.GooglePlayBillingDataSource
import com.cyvitix.billing.api.datasource.SkuPriceFlowCollector
import com.cyvitix.billing.api.datasource.SkuTrialDayFlowCollector
import kotlinx.coroutines.flow.Flow

/**
 * The app's view of billing: one per process, shared by every screen through the application's
 * container. "Purchased" means any of the products is owned.
 */
class BillingRepository(val billingDataSource: GooglePlayBillingDataSource) {

    val billingLifecycleObserver: LifecycleObserver
        get() = billingDataSource

    val purchaseState: Flow<BillingState>
        get() = billingDataSource.billingStateFlow

    val ownedSkusFlow: Flow<List<String>>
        get() = billingDataSource.ownedSkusFlow

    /** The billing period of the offer's trial phase, e.g. "P3D", or "" when it has none. */
    fun skuStateFlow(sku: String, index: Int): Flow<String> =
        SkuTrialDayFlowCollector(billingDataSource.productDetailsFlow(sku), index)

    val ownedSkus: List<String>
        get() = billingDataSource.ownedSkus()

    fun skuPriceFlow(sku: String, index: Int): Flow<String> =
        SkuPriceFlowCollector(billingDataSource.productDetailsFlow(sku), index)

    val isPurchased: Boolean
        get() = ownedSkus.isNotEmpty()

    fun launchPurchaseFlow(activity: Activity?, sku: String, index: Int, vararg upgradeSkus: String) {
        billingDataSource.launchBillingFlow(activity, sku, index, *upgradeSkus)
    }

    suspend fun restorePurchase() {
        billingDataSource.restorePurchases()
    }
}
