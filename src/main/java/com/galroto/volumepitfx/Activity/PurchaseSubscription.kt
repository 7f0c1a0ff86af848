/*
 * Lets the user buy one of two subscriptions through IabHelper. onCreate binds the billing service
 * and wires both buttons to onClick, which starts the Play Store's buy screen. The Play Store's
 * answer comes back to onActivityResult, which hands it to the helper, and the helper then calls
 * the listener given in onClick. A success replaces this screen with HomeScreen; a failure keeps
 * the screen and shows the result's message in a toast.
 */
package com.galroto.volumepitfx.Activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.galroto.volumepitfx.Application.AppClass
import com.galroto.volumepitfx.InAppPurchase.Iab.IabHelper
import com.galroto.volumepitfx.InAppPurchase.Iab.IabResult
import com.galroto.volumepitfx.InAppPurchase.Iab.Purchase
import com.galroto.volumepitfx.R

/**
 * Offers the monthly and the yearly subscription; a completed purchase opens HomeScreen, a refused
 * one shows why in a toast.
 */
class PurchaseSubscription : AppCompatActivity(), View.OnClickListener {
    /**
     * Created in onCreate and disposed in onDestroy; purchases can only start once its setup has
     * reported success.
     */
    private lateinit var mHelper: IabHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_subscription)
        AppClass.StatusBarTransparent(this)

        // The same key as Splash.
        mHelper = IabHelper(this, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAprL6VEiBump+UocHWwW7QnU/MrNwrYLbo4Q3wrJOfFFBu+h5oxjUADK1nSZFlyFtGsZ6bFNuvkCjg6o3qSIX2G1HIyOc2F8qH3AYhy3RN3Hsj5hMsRkjI3lJwflt9cAWnzr++r91veSZI1yt3usPH4xmWjYFiOwL2DhXHEZ5PKyAa4CVLLCj9WTmRYA+kLE8pPA6cJ2buiZq7yE1lNBv3Kl4xLr0eCKSHEpvxeO+Hy3S0Bz3uQy4to3OLEHRdj30Ft8WMP7JSZhiiIjzSMJ156wi9HgH0rZNXH0An1PI8gxVZ6kaqSkUgSyzROnPy56glTWIch/DXJY/wQCkA8tjJQIDAQAB")
        // Setup is only logged; a tap before it succeeds reaches the purchase listener as a
        // failure and shows in the toast.
        mHelper.startSetup(object : IabHelper.OnIabSetupFinishedListener {
            override fun onIabSetupFinished(result: IabResult) {
                Log.d("IAB", "SETUP FINISHED: $result")
            }
        })
        findViewById<Button>(R.id.btn_monthly).setOnClickListener(this)
        findViewById<Button>(R.id.btn_yearly).setOnClickListener(this)
    }

    override fun onClick(view: View) {
        // Any clicked view other than the monthly button buys the yearly subscription.
        val sku = if (view.id == R.id.btn_monthly) "volumepitfx_monthly" else "volumepitfx_yearly"
        mHelper.launchSubscriptionPurchaseFlow(this, sku, RC_PURCHASE, object : IabHelper.OnIabPurchaseFinishedListener {
            override fun onIabPurchaseFinished(result: IabResult, info: Purchase?) {
                if (result.isFailure) {
                    Toast.makeText(this@PurchaseSubscription, result.message, Toast.LENGTH_LONG).show()
                    return
                }
                // finish() takes this screen off the back stack, so Back from HomeScreen does not
                // return here.
                startActivity(Intent(this@PurchaseSubscription, HomeScreen::class.java))
                finish()
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results the helper does not take as its pending purchase go to the default handling.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mHelper.dispose()
    }

    companion object {
        private const val RC_PURCHASE = 10001
    }
}
