package com.galroto.volumepitfx

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.widget.Button
import com.android.vending.billing.PlayStoreBillingService
import com.galroto.volumepitfx.Activity.HomeScreen
import com.galroto.volumepitfx.Activity.PurchaseSubscription
import com.galroto.volumepitfx.Splash.Splash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** The subscription check at start and the purchase screen. */
@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun startSplash(): Splash {
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        // The broadcast runs the splash's connectivity check. When offline, it shows the first
        // toast.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        return splash
    }

    /** Runs the main looper and the clock (the inventory query answers from its own thread) until done or 5 s. */
    private fun runUntil(done: () -> Boolean) {
        // 50 rounds of 100 ms give at most 5 s of looper clock.
        repeat(50) {
            if (done()) return
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            // The real sleep lets the inventory query's thread answer.
            Thread.sleep(10)
        }
    }

    @Test
    fun unpaidUserGoesToPurchaseWhereTheRefusedBuyIsShown() {
        // The billing service is installed again in each test, because every test gets a new
        // application.
        PlayStoreBillingService.install(app)
        val splash = startSplash()
        runUntil { shadowOf(splash).peekNextStartedActivity() != null }
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(PurchaseSubscription::class.java.name, next.component?.className)
        assertTrue(splash.isFinishing)

        val purchase = Robolectric.buildActivity(PurchaseSubscription::class.java, next).setup().get()
        // Idling lets the subscription details load before the buy button is pressed.
        shadowOf(Looper.getMainLooper()).idle()
        purchase.findViewById<Button>(R.id.btn_monthly).performClick()
        // The toast carries the refused buy's response code.
        assertEquals("Unable to buy item. (response: 4:Item unavailable)", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(purchase).nextStartedActivity)
    }

    @Test
    fun subscriberGoesToHomeScreen() {
        // markOwned makes the yearly subscription appear as an owned purchase.
        PlayStoreBillingService.install(app).markOwned("volumepitfx_yearly")
        val splash = startSplash()
        runUntil { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(HomeScreen::class.java.name, shadowOf(splash).nextStartedActivity?.component?.className)
    }

    @Test
    fun offlineShowsToastAndStaysUntilTheNetworkReturns() {
        PlayStoreBillingService.install(app)
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        val splash = startSplash()
        // One toast from the broadcast, one from the delayed navigation that found no connection.
        runUntil { ShadowToast.shownToastCount() == 2 }
        // Exactly two toasts are expected, never a third.
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals("Connect your device to internet", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(splash.isFinishing)

        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        runUntil { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(PurchaseSubscription::class.java.name, shadowOf(splash).nextStartedActivity?.component?.className)
    }

    @Test
    fun withoutBillingServiceSplashStays() {
        // No billing service is installed, so nothing answers the bind.
        val splash = startSplash()
        // A condition that is never met runs the full 5 s.
        runUntil { false }
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(splash.isFinishing)
    }
}
