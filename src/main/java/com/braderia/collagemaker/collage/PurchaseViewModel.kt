/*
 * Exposes the billing repository to the UI by forwarding each property and call to it, turning its
 * flows into LiveData so views can observe purchase state, owned SKUs, and per-SKU state and
 * price. Purchases start from an Activity, and restores run in a coroutine. The nested Factory
 * supplies the repository, because this view model has no no-argument constructor.
 */
package com.braderia.collagemaker.collage

import android.app.Activity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import app.billing.model.BillingState
import app.billing.core.repository.BillingRepository
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PurchaseViewModel constructor(private val billingRepository: BillingRepository) : ViewModel() {

    /**
     * Application logic to be used when observing lifecycle methods/callbacks.
     */
    val billingLifecycleObserver: LifecycleObserver
        get() = billingRepository.billingLifecycleObserver

    // Billing variables
    val purchaseState: LiveData<BillingState>
        get() = billingRepository.purchaseState.asLiveData()
    /**
     * Each read of a getter like this calls asLiveData again and returns a new LiveData, so keep
     * and observe the returned object instead of re-reading the property.
     */
    val ownedSkusLiveData: LiveData<List<String>>
        get() = billingRepository.ownedSkusFlow.asLiveData()
    fun observeSkuState(sku: String): LiveData<String> = billingRepository.skuStateFlow(sku, 0).asLiveData()

    /**
     * This is a one-off snapshot taken from the repository, unlike ownedSkusLiveData, so it does
     * not notify anyone when ownership changes.
     */
    val ownedSkus: List<String>
        get() = billingRepository.ownedSkus

    fun observeSkuPrice(sku: String): LiveData<String> = billingRepository.skuPriceFlow(sku, 0).asLiveData()

    val isPurchased: Boolean
        get() = billingRepository.isPurchased

    fun launchPurchaseFlow(
        activity: Activity?,
        sku: String,
        vararg upgradeSkusVarargs: String
    ) {
        billingRepository.launchPurchaseFlow(activity, sku, 0, *upgradeSkusVarargs)
    }

    fun restorePurchase() {
        // The restore is launched in a coroutine, so this call returns before the restore
        // finishes.
        GlobalScope.launch {
            billingRepository.restorePurchase()
        }
    }

    class Factory(private val billingRepository: BillingRepository) :
        ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // isAssignableFrom is true for PurchaseViewModel or any supertype such as ViewModel,
            // and every other requested class falls through to the exception.
            if (modelClass.isAssignableFrom(PurchaseViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return PurchaseViewModel(billingRepository) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
