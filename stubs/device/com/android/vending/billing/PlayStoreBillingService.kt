package com.android.vending.billing

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

/**
 * A stand-in of the Play Store's billing service (package com.android.vending) for tries and tests on
 * the Robolectric device. It answers as for a user who has paid nothing: subscriptions are supported,
 * nothing is owned, the two subscriptions have details, and a buy request is refused with
 * RESPONSE_CODE 4 (Item unavailable), since there is no store here that could sell anything. Only a
 * test's own call to markOwned makes a subscription owned.
 */
class PlayStoreBillingService : IInAppBillingService.Stub() {
    private val owned = mutableListOf<String>()

    /** For a test's own use only: the service reports the subscription as bought. */
    fun markOwned(sku: String) {
        owned += sku
    }

    override fun isBillingSupported(apiVersion: Int, packageName: String, type: String) = if (type == "subs") 0 else 3

    override fun getPurchases(apiVersion: Int, packageName: String, type: String, continuationToken: String?) = Bundle().apply {
        val skus = if (type == "subs") owned else emptyList()
        putInt("RESPONSE_CODE", 0)
        putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ArrayList(skus))
        putStringArrayList("INAPP_PURCHASE_DATA_LIST", skus.mapTo(ArrayList()) {
            JSONObject().put("packageName", packageName).put("productId", it).put("purchaseState", 0)
                .put("purchaseToken", "stand-in-$it").toString()
        })
    }

    override fun getSkuDetails(apiVersion: Int, packageName: String, type: String, skusBundle: Bundle) = Bundle().apply {
        putInt("RESPONSE_CODE", 0)
        putStringArrayList("DETAILS_LIST", skusBundle.getStringArrayList("ITEM_ID_LIST").orEmpty()
            .filter { it in PRICES && type == "subs" }.mapTo(ArrayList()) {
                JSONObject().put("productId", it).put("type", "subs").put("title", TITLES[it]).put("price", PRICES[it]).toString()
            })
    }

    /**
     * Every buy is refused with RESPONSE_CODE 4 in this stub, even for a listed subscription. The
     * Play Store's service answers an available item with 0 and a BUY_INTENT.
     */
    override fun getBuyIntent(apiVersion: Int, packageName: String, sku: String, type: String, developerPayload: String?) =
        Bundle().apply { putInt("RESPONSE_CODE", 4) }

    companion object {
        private const val BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND"
        private val TITLES = mapOf("volumepitfx_monthly" to "Volume Pit FX monthly", "volumepitfx_yearly" to "Volume Pit FX yearly")
        private val PRICES = mapOf("volumepitfx_monthly" to "$9.99", "volumepitfx_yearly" to "$99.99")

        /** Installs a new stand-in as the Play Store's billing service of the Robolectric device. */
        fun install(app: Application): PlayStoreBillingService {
            val service = PlayStoreBillingService()
            val component = ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService")
            shadowOf(app.packageManager).addServiceIfNotPresent(component)
            shadowOf(app.packageManager).addIntentFilterForService(component, IntentFilter(BIND_ACTION))
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                Intent(BIND_ACTION).setPackage("com.android.vending"), component, service)
            return service
        }
    }
}
