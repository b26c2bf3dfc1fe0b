/*
 * Connects to Play Billing on construction and keeps one ownership state flow and one details flow
 * per configured product id. A successful setup queries details for both product types and then
 * syncs purchases; syncs also run on resume and on restore. Owned flags sit in a DataStore shared
 * per application context, and the init coroutine applies them only until the first full sync sets
 * storeAnswered. Every state change goes through setSkuState, which also emits it on
 * billingStateFlow.
 */
package com.cyvitix.billing.api.datasource

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.billing.model.BillingState
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import java.util.WeakHashMap
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref

internal const val TAG = "GooglePlayBilling"

/**
 * DataStore allows only one active instance per file in a process, so instances are cached by
 * application context, and the lookup is synchronized because getOrPut on this map is not atomic.
 */
private val dataStores = WeakHashMap<Context, DataStore<Preferences>>()

/** One boolean per product id: true while the store reports it owned. */
internal val Context.dataStore: DataStore<Preferences>
    get() = synchronized(dataStores) {
        dataStores.getOrPut(applicationContext) {
            PreferenceDataStoreFactory.create { applicationContext.preferencesDataStoreFile("billing_purchases") }
        }
    }

/**
 * Play Billing behind the app: it connects, reads the product details and the purchases, keeps a
 * state per product, runs the purchase flow and restores. Owned products are remembered in a
 * Preferences DataStore, so they count as owned until the store answers.
 */
class GooglePlayBillingDataSource(
    val context: Context,
    private val scope: CoroutineScope,
    private val inappSkus: List<String>,
    private val subsSkus: List<String>,
    val consumableSkus: Set<String>,
) : LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Every product starts unpurchased; an id listed as both in-app and subscription ends up with
     * a single entry.
     */
    private val skuStates = (inappSkus + subsSkus).associateWith { MutableStateFlow(BillingState.SKU_STATE_UNPURCHASED) }
    private val skuDetails = (inappSkus + subsSkus).associateWith { MutableStateFlow<ProductDetails?>(null) }
    val ownedSkusFlow = MutableSharedFlow<List<String>>(extraBufferCapacity = 1)
    val productsFlow = MutableSharedFlow<List<String>>(extraBufferCapacity = 1)
    /**
     * With no collector a tryEmit value is simply dropped; with collectors, up to four unread
     * states are buffered and a further tryEmit fails and loses its value.
     */
    val billingStateFlow = MutableSharedFlow<BillingState>(extraBufferCapacity = 4)
    val billingClient: BillingClient =
        BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build()

    /** Once the store has answered, remembered purchases no longer count. */
    private var storeAnswered = false

    /**
     * The stored flags are read once. A product is marked owned only if no sync has finished yet
     * and it is still unpurchased, so an earlier answer from the store wins over them.
     */
    init {
        scope.launch {
            val stored = context.dataStore.data.first()
            skuStates.forEach { (sku, state) ->
                if (!storeAnswered && stored[booleanPreferencesKey(sku)] == true && state.value == BillingState.SKU_STATE_UNPURCHASED) {
                    state.value = BillingState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED
                }
            }
        }
        billingClient.startConnection(this)
    }

    /**
     * On success, two detail queries start and then one purchase sync runs in the scope; on
     * failure, nothing is queried and collectors see BILLING_UNAVAILABLE.
     */
    override fun onBillingSetupFinished(result: BillingResult) {
        if (result.responseCode != BillingResponseCode.OK) {
            Log.e(TAG, "billing setup failed: ${result.responseCode}")
            billingStateFlow.tryEmit(BillingState.BILLING_UNAVAILABLE)
            return
        }
        queryProductDetails(ProductType.INAPP, inappSkus)
        queryProductDetails(ProductType.SUBS, subsSkus)
        scope.launch { syncPurchases() }
    }

    override fun onBillingServiceDisconnected() {
        Log.d(TAG, "billing service disconnected")
    }

    /**
     * Runs only after the object is registered as an observer of a Lifecycle, and only when the
     * client is connected; before setup finishes, onBillingSetupFinished does the first sync.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        if (billingClient.isReady) scope.launch { syncPurchases() }
    }

    /**
     * A cancelled or failed flow leaves all states unchanged.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        if (result.responseCode == BillingResponseCode.OK && purchases != null) {
            processPurchaseList(purchases)
        } else {
            Log.d(TAG, "purchase flow ended without a purchase: ${result.responseCode}")
        }
    }

    /**
     * The callback's result code is ignored; an id the store does not know is absent from the
     * details, so its flow stays null and launchBillingFlow later refuses it.
     */
    private fun queryProductDetails(type: String, skus: List<String>) {
        val products = skus.map { QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(type).build() }
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build()) { _, details ->
            details.forEach { skuDetails[it.productId]?.value = it }
        }
    }

    /**
     * Resumes exactly once: with the list when the code is OK, otherwise with null.
     */
    private suspend fun queryPurchases(type: String): List<Purchase>? = suspendCoroutine { continuation ->
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build()) { result, purchases ->
            continuation.resume(if (result.responseCode == BillingResponseCode.OK) purchases else null)
        }
    }

    /** Takes the store's purchases as the truth; returns false when the store could not answer. */
    private suspend fun syncPurchases(): Boolean {
        // Both types must answer, and either null returns false before any state changes. Example:
        // products a, b and c with only a purchased give notOwned = {b, c}.
        val purchases = (queryPurchases(ProductType.INAPP) ?: return false) + (queryPurchases(ProductType.SUBS) ?: return false)
        // Set before any state changes, so the init coroutine can no longer mark stored flags as
        // owned after this point.
        storeAnswered = true
        // expired, refunded or never bought; states change at once, before anything else can happen
        val notOwned = skuStates.keys - purchases.flatMap { it.products }.toSet()
        notOwned.forEach { setSkuState(it, BillingState.SKU_STATE_UNPURCHASED) }
        // Products of a pending purchase are not in notOwned and are not marked here, so they keep
        // their earlier state.
        processPurchaseList(purchases)
        // edit suspends, so the flags are cleared in order within this coroutine after the
        // in-memory states have changed.
        notOwned.forEach { sku -> context.dataStore.edit { PurchaseHistoryPreferencesClearer(sku)(it) } }
        return true
    }

    /**
     * Only PURCHASED purchases change state, becoming acknowledged or plain purchased, and each of
     * their products is written to the DataStore in its own coroutine.
     */
    private fun processPurchaseList(purchases: List<Purchase>) {
        for (purchase in purchases) {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                for (sku in purchase.products) {
                    setSkuState(sku, if (purchase.isAcknowledged) BillingState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED else BillingState.SKU_STATE_PURCHASED)
                    scope.launch { context.dataStore.edit { PurchaseListPreferencesWriter(sku)(it) } }
                }
            }
            // Every purchase, whatever its state, is handed on in a separate coroutine to the
            // two-argument overload with a fresh BooleanRef.
            scope.launch { processPurchaseList(purchase, Ref.BooleanRef()) }
        }
    }

    suspend fun restorePurchases() {
        // The && short-circuits, so when the client is not ready no query is made and the result
        // is BILLING_UNAVAILABLE; emit suspends until there is buffer space.
        val restored = billingClient.isReady && syncPurchases()
        billingStateFlow.emit(if (restored) BillingState.PURCHASE_RESTORED else BillingState.BILLING_UNAVAILABLE)
    }

    /**
     * Ids not configured are ignored, and only an actual change is emitted, so repeated syncs do
     * not resend the same states.
     */
    fun setSkuState(sku: String, state: BillingState) {
        val skuState = skuStates[sku] ?: return
        if (skuState.value != state) {
            skuState.value = state
            billingStateFlow.tryEmit(state)
        }
    }

    suspend fun consumePurchase(purchase: Purchase) {
        val params = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        val result = suspendCoroutine<BillingResult> { continuation ->
            billingClient.consumeAsync(params) { consumeResult, _ -> continuation.resume(consumeResult) }
        }
        // On failure the purchase stays in its previous state and is only logged.
        if (result.responseCode == BillingResponseCode.OK) {
            purchase.products.forEach { setSkuState(it, BillingState.SKU_STATE_UNPURCHASED) }
            ConsumePurchaseContinuation(this, purchase)()
        } else {
            Log.e(TAG, "consume failed: ${result.responseCode}")
        }
    }

    /**
     * Returns a snapshot of the current values, where both purchased states count as owned.
     */
    fun ownedSkus(): List<String> = skuStates.filterValues {
        it.value == BillingState.SKU_STATE_PURCHASED || it.value == BillingState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED
    }.keys.toList()

    /**
     * An id that is not configured gets a flow holding a single null.
     */
    fun productDetailsFlow(sku: String): Flow<ProductDetails?> = skuDetails[sku] ?: flowOf(null)

    /**
     * Opens Play's purchase sheet; a product the store does not sell, or a sheet that can't open,
     * reports BILLING_UNAVAILABLE. upgradeSkus are accepted for the caller's sake; no subscription
     * upgrade is offered.
     */
    fun launchBillingFlow(activity: Activity?, sku: String, offerIndex: Int, vararg upgradeSkus: String) {
        val details = skuDetails[sku]?.value
        if (activity == null || details == null) {
            Log.e(TAG, "no product details for $sku: the store does not sell it")
            billingStateFlow.tryEmit(BillingState.BILLING_UNAVAILABLE)
            return
        }
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
        // For a subscription, offerIndex picks the offer; an in-app product has no offer list, and
        // an index out of range sets no token.
        details.subscriptionOfferDetails?.getOrNull(offerIndex)?.let { productParams.setOfferToken(it.offerToken) }
        val result = billingClient.launchBillingFlow(
            activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productParams.build())).build()
        )
        // OK only means the sheet opened; the outcome of the purchase arrives later in
        // onPurchasesUpdated.
        if (result.responseCode != BillingResponseCode.OK) {
            billingStateFlow.tryEmit(BillingState.BILLING_UNAVAILABLE)
        }
    }
}
