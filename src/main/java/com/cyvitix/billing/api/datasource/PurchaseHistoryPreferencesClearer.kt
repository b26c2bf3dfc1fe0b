/*
 * Marks a SKU as not purchased by writing false under the boolean key named by the SKU in a
 * DataStore preferences edit.
 */
package com.cyvitix.billing.api.datasource

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey

@Suppress("unused")
internal class PurchaseHistoryPreferencesClearer(private val sku: String) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences.set(booleanPreferencesKey(sku), false)
    }
}
