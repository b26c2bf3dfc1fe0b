/*
 * Records a SKU as acknowledged by storing true under a boolean preferences key named after that
 * SKU, inside a DataStore edit block.
 */
package com.cyvitix.billing.api.datasource

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey

internal fun MutablePreferences.setSkuAcknowledged(
    sku: String
) {
    set(booleanPreferencesKey(sku), true)
}
