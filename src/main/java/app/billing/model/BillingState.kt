package app.billing.model

/**
 * A product's purchase state, and the billing events the screens react to (a finished restore, or
 * no connection to the store).
 */
enum class BillingState {
    SKU_STATE_UNPURCHASED,
    SKU_STATE_PURCHASED,
    SKU_STATE_PURCHASED_AND_ACKNOWLEDGED,
    PURCHASE_RESTORED,
    BILLING_UNAVAILABLE
}
