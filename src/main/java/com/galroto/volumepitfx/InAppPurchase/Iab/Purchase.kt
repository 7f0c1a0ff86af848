package com.galroto.volumepitfx.InAppPurchase.Iab

import org.json.JSONObject

/**
 * One purchase as the Play Store's billing service reports it (INAPP_PURCHASE_DATA JSON).
 */
class Purchase(json: String) {
    private val data = JSONObject(json)
    /**
     * Without productId the constructor throws JSONException. A missing purchaseState reads as -1,
     * which never counts as owned.
     */
    val sku: String = data.getString("productId")
    /** 0 purchased, 1 canceled, 2 refunded. */
    val purchaseState = data.optInt("purchaseState", -1)
}
