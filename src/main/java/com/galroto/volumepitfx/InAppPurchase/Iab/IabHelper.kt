/*
 * Wraps the Play Store's billing service for subscriptions. startSetup binds the service and keeps
 * it in mService only if it reports subscription support. Until then, and after a disconnect or
 * dispose, queries and purchases fail through their listeners. queryInventoryAsync gathers owned
 * purchases and their details on a worker thread and answers on the main thread.
 * launchSubscriptionPurchaseFlow starts the buy screen and stores its listener, which
 * handleActivityResult calls once when the activity passes its result on.
 */
package com.galroto.volumepitfx.InAppPurchase.Iab

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.util.Log
import com.android.vending.billing.IInAppBillingService
import org.json.JSONException
import org.json.JSONObject

/**
 * Talks to the Play Store's billing service (API 3) for subscriptions: setup, inventory query and
 * the purchase flow. Purchases are taken as the service reports them; their signatures are not
 * verified with base64PublicKey, since no signing key may be made for the stand-in service, but
 * nothing counts as owned unless the service reports it.
 */
class IabHelper(context: Context, base64PublicKey: String) {
    /**
     * Holds the application context rather than the caller's; it is used for binding and package
     * queries.
     */
    private val mContext = context.applicationContext
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Set only after isBillingSupported answers OK; null means not set up.
     */
    private var mService: IInAppBillingService? = null
    private var mConnection: ServiceConnection? = null
    private var mDebugLog = false
    /**
     * Allows one inventory query at a time; it is cleared only when that query's answer is posted.
     */
    private var mAsyncInProgress = false
    /**
     * The request code and listener of the purchase that is waiting for handleActivityResult; the
     * listener is null when no purchase waits.
     */
    private var mRequestCode = 0
    private var mPurchaseListener: OnIabPurchaseFinishedListener? = null

    interface OnIabSetupFinishedListener {
        fun onIabSetupFinished(result: IabResult)
    }

    interface QueryInventoryFinishedListener {
        fun onQueryInventoryFinished(result: IabResult, inv: Inventory)
    }

    interface OnIabPurchaseFinishedListener {
        fun onIabPurchaseFinished(result: IabResult, info: Purchase?)
    }

    class IabAsyncInProgressException(message: String) : Exception(message)

    /** A failed service answer, carried out of the inventory query. */
    private class IabException(val result: IabResult) : Exception(result.message)

    companion object {
        const val BILLING_RESPONSE_RESULT_OK = 0
        const val BILLING_RESPONSE_RESULT_USER_CANCELED = 1
        const val BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3
        const val BILLING_RESPONSE_RESULT_ERROR = 6
        private const val API_VERSION = 3
        private const val ITEM_TYPE_SUBS = "subs"
        private const val RESPONSE_CODE = "RESPONSE_CODE"
        private val RESPONSE_DESC = arrayOf("OK", "User Canceled", "Service Unavailable", "Billing Unavailable",
            "Item unavailable", "Developer Error", "Error", "Item Already Owned", "Item not owned")

        /**
         * Indexes RESPONSE_DESC by code: 1 gives "1:User Canceled", while codes outside the table,
         * such as 12 or -1, give "12:Unknown" or "-1:Unknown".
         */
        fun getResponseDesc(code: Int) = "$code:" + (RESPONSE_DESC.getOrNull(code) ?: "Unknown")
    }

    fun enableDebugLogging(enable: Boolean) {
        mDebugLog = enable
    }

    private fun logDebug(msg: String) {
        if (mDebugLog) Log.d("IabHelper", msg)
    }

    fun startSetup(listener: OnIabSetupFinishedListener) {
        // Explicitly addressed to the Play Store package, so only its billing service can answer.
        val intent = Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending")
        // With no such service installed, the listener hears BILLING_UNAVAILABLE at once, on the
        // calling thread, and nothing is bound.
        if (mContext.packageManager.queryIntentServices(intent, 0).isEmpty()) {
            logDebug("No billing service on this device.")
            listener.onIabSetupFinished(IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."))
            return
        }
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, binder: IBinder) {
                val service = IInAppBillingService.Stub.asInterface(binder)
                // A null stub counts as billing unavailable, and a failing remote call counts as a
                // general error.
                val response = try {
                    service?.isBillingSupported(API_VERSION, mContext.packageName, ITEM_TYPE_SUBS)
                        ?: BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                } catch (e: RemoteException) {
                    BILLING_RESPONSE_RESULT_ERROR
                }
                logDebug("Subscriptions supported: ${getResponseDesc(response)}")
                // On any code but OK the service is not kept, though the connection stays bound
                // until dispose.
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    listener.onIabSetupFinished(IabResult(response, "Error checking for billing v3 subscription support."))
                    return
                }
                mService = service
                listener.onIabSetupFinished(IabResult(response, "Setup successful."))
            }

            override fun onServiceDisconnected(name: ComponentName) {
                // Clears the service so later calls fail as not set up; if the system reconnects,
                // onServiceConnected runs the support check again.
                mService = null
            }
        }
        if (mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            mConnection = connection
        } else {
            listener.onIabSetupFinished(IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."))
        }
    }

    fun dispose() {
        // A second call finds no connection and only clears the fields again.
        mConnection?.let { mContext.unbindService(it) }
        mConnection = null
        mService = null
        mPurchaseListener = null
    }

    /** Queries the owned subscriptions off the main thread and answers on it. */
    fun queryInventoryAsync(listener: QueryInventoryFinishedListener) {
        // A second query is refused with an exception rather than queued, so callers must wait for
        // the first listener.
        if (mAsyncInProgress) {
            throw IabAsyncInProgressException("Can't refresh the inventory: another refresh is in progress.")
        }
        mAsyncInProgress = true
        val service = mService
        Thread {
            val inv = Inventory()
            val result = try {
                // A missing setup takes the same path as a service error: a failure result posted
                // to the main thread.
                if (service == null) throw IabException(IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up."))
                queryPurchases(service, inv)
                // Details are asked for after purchases because they are requested only for the
                // SKUs found owned.
                querySkuDetails(service, inv)
                IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.")
            } catch (e: IabException) {
                e.result
            } catch (e: RemoteException) {
                IabResult(BILLING_RESPONSE_RESULT_ERROR, "Remote exception while refreshing inventory.")
            } catch (e: JSONException) {
                IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error parsing JSON response while refreshing inventory.")
            }
            mHandler.post {
                mAsyncInProgress = false
                // A failed query hands over a fresh empty Inventory, so purchases read before the
                // failure are never passed on.
                listener.onQueryInventoryFinished(result, if (result.isSuccess) inv else Inventory())
            }
        }.start()
    }

    private fun checkResponse(bundle: Bundle?, call: String) {
        // A null bundle counts as an error; a bundle without RESPONSE_CODE reads as 0, which is
        // OK.
        val response = bundle?.getInt(RESPONSE_CODE) ?: BILLING_RESPONSE_RESULT_ERROR
        if (response != BILLING_RESPONSE_RESULT_OK) throw IabException(IabResult(response, "Error from $call."))
    }

    private fun queryPurchases(service: IInAppBillingService, inv: Inventory) {
        var continuationToken: String? = null
        // Pages through the owned purchases: each answer may carry a continuation token, and the
        // loop stops when the token is null or empty.
        do {
            val owned = service.getPurchases(API_VERSION, mContext.packageName, ITEM_TYPE_SUBS, continuationToken)
            checkResponse(owned, "getPurchases")
            val dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")
            if (owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST") == null || dataList == null) {
                throw IabException(IabResult(BILLING_RESPONSE_RESULT_ERROR, "getPurchases() answer lacks its lists."))
            }
            // Entries are keyed by SKU, so a later one for the same SKU replaces an earlier one;
            // malformed JSON throws JSONException, which ends the query as an error.
            for (data in dataList) Purchase(data).let { inv.purchases[it.sku] = it }
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN")
        } while (!continuationToken.isNullOrEmpty())
    }

    private fun querySkuDetails(service: IInAppBillingService, inv: Inventory) {
        // No owned subscriptions means no details call and an empty skuDetails.
        if (inv.purchases.isEmpty()) return
        val query = Bundle().apply { putStringArrayList("ITEM_ID_LIST", ArrayList(inv.purchases.keys)) }
        val details = service.getSkuDetails(API_VERSION, mContext.packageName, ITEM_TYPE_SUBS, query)
        checkResponse(details, "getSkuDetails")
        // A missing DETAILS_LIST adds nothing; each detail is stored as its raw JSON under its
        // productId.
        for (json in details.getStringArrayList("DETAILS_LIST").orEmpty()) {
            inv.skuDetails[JSONObject(json).getString("productId")] = json
        }
    }

    /** Starts the Play Store's buy screen for a subscription; the answer comes to handleActivityResult. */
    fun launchSubscriptionPurchaseFlow(act: Activity, sku: String, requestCode: Int, listener: OnIabPurchaseFinishedListener) {
        val service = mService
        // Without setup the listener hears the failure at once, before this method returns.
        if (service == null) {
            listener.onIabPurchaseFinished(IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up."), null)
            return
        }
        try {
            val buyIntentBundle = service.getBuyIntent(API_VERSION, mContext.packageName, sku, ITEM_TYPE_SUBS, "")
            val response = buyIntentBundle.getInt(RESPONSE_CODE)
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(IabResult(response, "Unable to buy item."), null)
                return
            }
            val pendingIntent = buyIntentBundle.getParcelable<PendingIntent>("BUY_INTENT")!!
            // Stored before the buy screen starts, so handleActivityResult can match its answer.
            mRequestCode = requestCode
            mPurchaseListener = listener
            act.startIntentSenderForResult(pendingIntent.intentSender, requestCode, Intent(), 0, 0, 0)
        } catch (e: IntentSender.SendIntentException) {
            // The buy screen never started, so no answer will come and the stored listener is
            // dropped.
            mPurchaseListener = null
            listener.onIabPurchaseFinished(IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to send the buy intent."), null)
        } catch (e: RemoteException) {
            listener.onIabPurchaseFinished(IabResult(BILLING_RESPONSE_RESULT_ERROR, "Remote exception while starting the purchase flow."), null)
        }
    }

    /** Returns false when the result is not the purchase flow's. */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val listener = mPurchaseListener
        // Another request code, or no pending purchase, leaves the result to the activity; because
        // the listener is cleared next, a second delivery of the same result is refused.
        if (requestCode != mRequestCode || listener == null) return false
        mPurchaseListener = null
        // Missing data or a missing code reads as OK, which leaves the decision to resultCode and
        // the purchase.
        val response = data?.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK) ?: BILLING_RESPONSE_RESULT_OK
        val purchaseData = data?.getStringExtra("INAPP_PURCHASE_DATA")
        val purchase = try {
            purchaseData?.let { Purchase(it) }
        } catch (e: JSONException) {
            null
        }
        when {
            // Checked in order: a RESULT_CANCELED answer carrying code 1 takes this first branch
            // as "Problem purchasing item."; only a cancel whose code is OK or absent reaches
            // "Purchase canceled.".
            response != BILLING_RESPONSE_RESULT_OK -> listener.onIabPurchaseFinished(IabResult(response, "Problem purchasing item."), null)
            resultCode == Activity.RESULT_CANCELED -> listener.onIabPurchaseFinished(IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase canceled."), null)
            resultCode != Activity.RESULT_OK || purchase == null -> listener.onIabPurchaseFinished(IabResult(BILLING_RESPONSE_RESULT_ERROR, "No purchase in the Play Store's answer."), null)
            else -> listener.onIabPurchaseFinished(IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful."), purchase)
        }
        // True even for failures: the result belonged to the purchase flow and its listener has
        // been called.
        return true
    }
}
