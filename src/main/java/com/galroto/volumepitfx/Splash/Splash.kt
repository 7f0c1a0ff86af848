/*
 * Shows the splash screen, checks the user's subscriptions through IabHelper, and then opens
 * either the home screen or the subscription purchase screen. onCreate starts the billing setup.
 * When setup succeeds, an inventory query runs, and its callback picks StartApplication or
 * PurchaseApplication. Both of these wait 2000 ms and then check the shared connection flag. If
 * the device is offline at that moment, they store themselves in mPendingMove, and
 * onNetworkConnectionChanged runs that move again once the connection returns.
 */
package com.galroto.volumepitfx.Splash

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.Toast
import com.galroto.volumepitfx.Activity.HomeScreen
import com.galroto.volumepitfx.Activity.PurchaseSubscription
import com.galroto.volumepitfx.Application.AppClass
import com.galroto.volumepitfx.Connectivity.BaseConnectionActivity
import com.galroto.volumepitfx.InAppPurchase.Iab.IabHelper
import com.galroto.volumepitfx.InAppPurchase.Iab.IabResult
import com.galroto.volumepitfx.InAppPurchase.Iab.Inventory
import com.galroto.volumepitfx.R

class Splash : BaseConnectionActivity() {
    /**
     * Set from the inventory query. If either this or mIsPremiumYearly is true, the query callback
     * opens the home screen instead of the purchase screen.
     */
    internal var mIsPremiumMonthly = false
    internal var mIsPremiumYearly = false
    /**
     * Starts false and changes only in onNetworkConnectionChanged. The delayed moves read it when
     * they fire, not when they are posted, so a connection that arrives during the 2000 ms wait
     * still counts.
     */
    internal var mIsInternetConnection = false
    /**
     * The move that found no connection; run again when the connection returns.
     */
    private var mPendingMove: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        AppClass.StatusBarTransparent(this)
        SubsVersionApp()
    }

    /**
     * Each report updates the flag. A report of no connection only shows a toast, while a report
     * of a connection replays the stored move, if there is one.
     */
    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        super.onNetworkConnectionChanged(isConnected)

        mIsInternetConnection = isConnected
        if (!isConnected) {
            Toast.makeText(this, "Connect your device to internet", Toast.LENGTH_SHORT).show()
        } else {
            // The move is invoked before the field is cleared. That is safe because invoking only
            // posts a new delayed runnable, and that runnable sets mPendingMove again only if it
            // still finds no connection 2000 ms later. For example, if the connection returns at 5
            // s, the screen changes at about 7 s.
            mPendingMove?.invoke()
            mPendingMove = null
        }
    }

    private fun checkPlayService(year: Int) {}

    private fun SubsVersionApp() {
        try {
            val mHelper: IabHelper
            var base64EncodedPublicKey =
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAprL6VEiBump+UocHWwW7QnU/MrNwrYLbo4Q3wrJOfFFBu+h5oxjUADK1nSZFlyFtGsZ6bFNuvkCjg6o3qSIX2G1HIyOc2F8qH3AYhy3RN3Hsj5hMsRkjI3lJwflt9cAWnzr++r91veSZI1yt3usPH4xmWjYFiOwL2DhXHEZ5PKyAa4CVLLCj9WTmRYA+kLE8pPA6cJ2buiZq7yE1lNBv3Kl4xLr0eCKSHEpvxeO+Hy3S0Bz3uQy4to3OLEHRdj30Ft8WMP7JSZhiiIjzSMJ156wi9HgH0rZNXH0An1PI8gxVZ6kaqSkUgSyzROnPy56glTWIch/DXJY/wQCkA8tjJQIDAQAB"

            // The key string is passed to the helper as it stands, and startSetup reports back
            // through the listener below.
            mHelper = IabHelper(this, base64EncodedPublicKey)
            mHelper.enableDebugLogging(true)
            mHelper.startSetup(object : IabHelper.OnIabSetupFinishedListener {
                override fun onIabSetupFinished(result: IabResult) {
                    Log.d("IAB", "SETUP FINISHED")
                    // A failed setup returns without choosing a screen, so the splash stays open
                    // and no inventory is queried.
                    if (!result.isSuccess) {
                        // Oh noes, there was a problem.
                        Log.d("IAB", "SETUP NOT OK")
                        return
                    }
                    Log.d("IAB", "SETUP OK")
                    try {
                        // The query can start only after setup succeeds. If another helper
                        // operation is still running, IabAsyncInProgressException is caught and
                        // only printed, and no screen is chosen.
                        mHelper.queryInventoryAsync(object : IabHelper.QueryInventoryFinishedListener {
                            override fun onQueryInventoryFinished(result: IabResult, inv: Inventory) {
                                Log.d("IAB", "Query inventory finished.")
                                if (result.isFailure) {
                                    Log.d("IAB", "Failed to query inventory: $result")
                                    // A failed query also leaves the splash open with neither flag
                                    // changed.
                                    return
                                }
                                Log.d("IAB", "Query inventory was successful.$inv")

                                Log.e("Price", " : " + inv.hasDetails("volumepitfx_monthly"))
                                // The monthly and yearly product ids are checked separately.
                                // Owning either one makes the user premium.
                                mIsPremiumMonthly = inv.hasPurchase("volumepitfx_monthly")
                                mIsPremiumYearly = inv.hasPurchase("volumepitfx_yearly")
                                val purchaseProdMonth = inv.getPurchase("volumepitfx_monthly")
                                val purchaseProdYear = inv.getPurchase("volumepitfx_yearly")
                                if (purchaseProdMonth != null) {
                                    Log.d("IAB PURCHASE STATE", IabHelper.getResponseDesc(purchaseProdMonth.purchaseState))
                                } else {
                                    Log.d("IAB PURCHASE STATE", "Purchase is null")
                                }

                                if (purchaseProdYear != null) {
                                    Log.d("IAB PURCHASE STATE", IabHelper.getResponseDesc(purchaseProdYear.purchaseState))
                                } else {
                                    Log.d("IAB PURCHASE STATE", "Purchase is null")
                                }
                                Log.d("IAB", "Volume_pit_FX User is " + if (mIsPremiumMonthly || mIsPremiumYearly) "PREMIUM" else "NOT PREMIUM")
                                if (mIsPremiumMonthly || mIsPremiumYearly) {
                                    StartApplication()
                                } else {
                                    PurchaseApplication()
                                }
                            }
                        })
                    } catch (e: IabHelper.IabAsyncInProgressException) {
                        e.printStackTrace()
                    }

                }
            })
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun FreeVersionApp() {
        StartApplication()
    }

    internal fun StartApplication() {
        try {
            // Every path to the next screen waits 2000 ms after the inventory result.
            Handler().postDelayed({
                // Without a connection the splash stays open with a toast until the network
                // returns.
                if (mIsInternetConnection) {
                    val mainIntent = Intent(this@Splash, HomeScreen::class.java)
                    // finish() removes the splash from the back stack, so pressing back from the
                    // home screen does not return to it.
                    this@Splash.startActivity(mainIntent)
                    this@Splash.finish()
                    this@Splash.overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
                } else {
                    Toast.makeText(this@Splash, "Connect your device to internet", Toast.LENGTH_SHORT).show()
                    // The method reference stores this same method, so a later reconnect repeats
                    // both the delay and the connection check.
                    mPendingMove = ::StartApplication
                }
            }, 2000)
        } catch (e: Exception) {
            System.out.print(e)
        }

    }

    /**
     * Works the same way as StartApplication but opens PurchaseSubscription. The query callback
     * calls it when neither subscription is owned.
     */
    internal fun PurchaseApplication() {
        try {
            Handler().postDelayed({
                if (mIsInternetConnection) {
                    val mainIntent = Intent(this@Splash, PurchaseSubscription::class.java)
                    this@Splash.startActivity(mainIntent)
                    this@Splash.finish()
                    this@Splash.overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
                } else {
                    Toast.makeText(this@Splash, "Connect your device to internet", Toast.LENGTH_SHORT).show()
                    // Only one move is stored at a time. A later failed move replaces an earlier
                    // one.
                    mPendingMove = ::PurchaseApplication
                }
            }, 2000)
        } catch (e: Exception) {
            System.out.print(e)
        }

    }

}
