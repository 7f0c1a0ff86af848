/*
 * Device harness: plays the Android device on Robolectric, since no device or emulator can be had
 * here. It installs the Play Store billing stand-in, starts the manifest's launcher activity, sends
 * the connectivity broadcast, lets the clock run, follows each activity that is started, prints the
 * screen reached with its texts and saves a PNG of it under target/screens/.
 *   start:          mvn -q test -Dtest=DeviceHarness#start
 *   pages (a try behind the subscription check, against the market-data stand-in):
 *                   mvn -q test -Dtest=DeviceHarness#pages [-Dmarketdata.file=FILE]
 *   notifications (a try against the OneSignal REST stand-in):
 *                   mvn -q test -Dtest=DeviceHarness#notifications [-Dnotifications.file=FILE]
 */
package com.galroto.volumepitfx.device

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.android.vending.billing.PlayStoreBillingService
import com.galroto.volumepitfx.Activity.HomeScreen
import com.galroto.volumepitfx.Activity.NotificationList
import com.galroto.volumepitfx.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import stubs.MarketDataServer
import stubs.OneSignalServer
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Paths
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
class DeviceHarness {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        PlayStoreBillingService.install(app)
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(launcher, 0).first().activityInfo
        launcher.setClassName(app, info.name)
        show(follow(launcher), "start")
    }

    @Test
    fun pages() {
        val server = MarketDataServer.start(Paths.get(System.getProperty("marketdata.file", "stubs/servers/market-data.json")), 0)
        System.setProperty("marketdata.url", "http://127.0.0.1:${server.address.port}/")
        try {
            val activity = follow(Intent(app, HomeScreen::class.java))
            val pager = activity.findViewById<ViewPager>(R.id.viewpager)
            for (page in 0 until HomeScreen.NUM_ITEMS) {
                pager.currentItem = page
                run(Duration.ofSeconds(6))
                show(activity, "page$page")
            }
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun notifications() {
        val server = OneSignalServer.start(Paths.get(System.getProperty("notifications.file", "stubs/servers/notifications.json")),
            app.getString(R.string.onesignal_app_id), app.getString(R.string.onesignal_rest_key), 10, 0)
        System.setProperty("onesignal.url", "http://127.0.0.1:${server.address.port}/")
        try {
            show(follow(Intent(app, NotificationList::class.java)), "notifications")
        } finally {
            server.stop(0)
        }
    }

    /** Starts the activity, then each activity it starts in turn, until one stays. */
    private fun follow(first: Intent): Activity {
        var intent: Intent? = first
        lateinit var activity: Activity
        while (intent != null) {
            val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(cls, intent).setup().get()
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            run(Duration.ofSeconds(4))
            intent = shadowOf(activity).nextStartedActivity
        }
        return activity
    }

    /** Lets the device clock run, giving background threads time to answer. */
    private fun run(time: Duration) {
        val steps = time.toMillis() / 100
        for (i in 0 until steps) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    private fun show(activity: Activity, name: String) {
        val root = activity.window.decorView
        println("Screen reached: ${activity.javaClass.name}")
        texts(root).forEach { println("  text: $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.absolutePath}")
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
