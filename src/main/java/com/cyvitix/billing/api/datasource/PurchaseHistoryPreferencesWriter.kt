/*
 * Sets the boolean key named by the SKU to true in a DataStore preferences edit; the class is
 * private to this file.
 */
package com.cyvitix.billing.api.datasource

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey

@Suppress("unused")
private class PurchaseHistoryPreferencesWriter(private val sku: String) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences.set(booleanPreferencesKey(sku), true)
    }
}
