package com.cyvitix.billing.api.datasource

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferencesKeys

@Suppress("unused")
private class PurchaseListPreferencesWriter(private val sku: String) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        // Uses the same key scheme as PurchaseHistoryPreferencesWriter: the sku string, set to
        // true.
        preferences.set(PreferencesKeys.booleanKey(sku), true)
    }
}
