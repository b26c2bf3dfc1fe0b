package com.cyvitix.billing.api.datasource

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferencesKeys

@Suppress("unused")
private class PurchaseHistoryPreferencesClearer(private val sku: String) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        // Stores false rather than removing the key, so the entry stays present.
        preferences.set(PreferencesKeys.booleanKey(sku), false)
    }
}
