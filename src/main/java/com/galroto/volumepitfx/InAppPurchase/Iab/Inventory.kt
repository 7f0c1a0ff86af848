package com.galroto.volumepitfx.InAppPurchase.Iab

/**
 * The subscriptions the billing service reported: their details and the purchases it holds.
 */
class Inventory {
    internal val skuDetails = HashMap<String, String>()
    internal val purchases = HashMap<String, Purchase>()

    /**
     * Details are only queried for owned skus, so this is true only for those.
     */
    fun hasDetails(sku: String) = skuDetails.containsKey(sku)

    /** Owned only while the service reports the purchase as purchased (not canceled or refunded). */
    fun hasPurchase(sku: String) = purchases[sku]?.purchaseState == 0

    /**
     * Returns the purchase in any state, canceled or refunded included; null if the service did
     * not report it.
     */
    fun getPurchase(sku: String) = purchases[sku]
}
