/*
 * Sets the boolean key named by the SKU to true in a DataStore edit, the same key the clearer sets
 * to false.
 */
package com.cyvitix.billing.api.datasource

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey

@Suppress("unused")
internal class PurchaseListPreferencesWriter(private val sku: String) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences.set(booleanPreferencesKey(sku), true)
    }
}
