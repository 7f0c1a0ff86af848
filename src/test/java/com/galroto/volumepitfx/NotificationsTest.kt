package com.galroto.volumepitfx

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galroto.volumepitfx.Activity.ManualNotification
import com.galroto.volumepitfx.Activity.NotificationList
import com.galroto.volumepitfx.Adapter.NotifyAdapter
import com.galroto.volumepitfx.Application.AppClass
import com.galroto.volumepitfx.OneSignal.Notification
import com.galroto.volumepitfx.OneSignal.services.OneSignalNetworkService.Factory
import com.galroto.volumepitfx.OneSignal.services.OneSignalNotificationExtender
import com.onesignal.NotificationExtenderService
import com.onesignal.OneSignal
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.OneSignalServer
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    companion object {
        // One server for the class: OneSignalNetworkService.Factory keeps the address it was first built with.
        private var server: HttpServer? = null
        private lateinit var file: Path
        private val timeZone = TimeZone.getDefault()

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop(0)
            TimeZone.setDefault(timeZone)
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    private fun serve(key: String) {
        // The port is reused on restart so the address already set in onesignal.url stays valid.
        // Port 0 on the first start lets the system pick a free one.
        val port = server?.address?.port ?: 0
        // The old server must release the port before the new one binds it.
        server?.stop(0)
        server = OneSignalServer.start(file, app.getString(R.string.onesignal_app_id), key, 2, port)
    }

    @Before
    fun startServer() {
        // UTC keeps the expected times independent of the machine's zone. For example, queued_at
        // 1765557000 falls 59400 s (16 h 30 m) into its UTC day, so the row shows 04:30 PM.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        // Later tests in this class reuse the running server and only reset the zone above.
        if (server != null) return
        assertNull("OneSignalNetworkService.Factory was built before onesignal.url was set", Factory.getRetrofit())
        file = Files.createTempDirectory("onesignal").resolve("notifications.json")
        Files.writeString(file, """[
            {"id": "n1", "headings": {"en": "EURUSD volume spike"}, "contents": {"en": "Buyers took over EURUSD."}, "queued_at": 1765557000},
            {"id": "n2", "headings": {"en": "GOLD candle strength"}, "contents": {"en": "GOLD is above +35."}, "queued_at": 1765440000},
            {"id": "n3", "headings": {"en": "Weekly outlook"}, "contents": {"en": "Trends for the week."}, "queued_at": 1765353600}]""")
        serve(app.getString(R.string.onesignal_rest_key))
        // Set only once the server is up, since its port is known only then. It must happen before
        // any activity builds the Factory.
        System.setProperty("onesignal.url", "http://127.0.0.1:${server!!.address.port}/")
    }

    /** Idles the main looper (letting frames pass) until the condition holds, for at most 10 s. */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // idleFor advances Robolectric's clock, and the sleep gives the HTTP server's own
            // threads real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    /** Heading, content and time of each notification row on screen; "loading" for the loading row. */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
        val texts = listOf(R.id.txt_notification, R.id.txt_notifydetail, R.id.txt_time)
            .map { row.findViewById<TextView>(it)?.text?.toString() }
        // Only the loading row lacks txt_notification.
        if (texts[0] == null) "loading" else texts.joinToString(" | ")
    }

    @Test
    fun listPagesByOffsetAndARowOpensManualNotification() {
        val activity = Robolectric.buildActivity(NotificationList::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rr_notification)
        // The wait ends once the second row is a loaded notification rather than the loading row.
        waitFor { rows(list).size >= 2 && rows(list)[1] != "loading" }
        assertEquals(listOf("EURUSD volume spike | Buyers took over EURUSD. | 12 Dec 2025, 04:30 PM",
            "GOLD candle strength | GOLD is above +35. | 11 Dec 2025, 08:00 AM"), rows(list).take(2))

        // Scrolling to the last item is what the wait below relies on to bring in the third
        // notification.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        waitFor { rows(list).size == 3 && "loading" !in rows(list) }
        assertEquals("Weekly outlook | Trends for the week. | 10 Dec 2025, 08:00 AM", rows(list)[2])
        // Three items means the loading row is gone and no further row was added.
        assertEquals(3, list.adapter!!.itemCount)

        // Child 1 is the GOLD row, so its title and text must reach the extras.
        list.getChildAt(1).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ManualNotification::class.java.name, started.component!!.className)
        assertEquals("GOLD candle strength", started.getStringExtra(AppClass.EXTRA_TITLE))
        assertEquals("GOLD is above +35.", started.getStringExtra(AppClass.EXTRA_TEXT))

        // A list handed to the adapter replaces the rows on screen.
        val only = Notification().apply { headings.en = "Only"; contents.en = "One row."; queued_at = 1765353600 }
        (list.adapter as NotifyAdapter).replaceAndRefresh(listOf(only), false)
        waitFor { rows(list).size == 1 }
        assertEquals("Only | One row. | 10 Dec 2025, 08:00 AM", rows(list).single())
    }

    @Test
    fun refusedKeyLeavesTheListEmptyAndTheScreenOpen() {
        // This restarts on the same port with a key the server refuses.
        serve("another key")
        try {
            val activity = Robolectric.buildActivity(NotificationList::class.java).setup().get()
            val list = activity.findViewById<RecyclerView>(R.id.rr_notification)
            // An empty list and a screen that is not finishing are the expected answer to a
            // refused request.
            waitFor { list.adapter!!.itemCount == 0 }
            assertFalse(activity.isFinishing)
        } finally {
            // This runs in finally so later tests get the accepted key even when an assertion
            // above fails.
            serve(app.getString(R.string.onesignal_rest_key))
        }
    }

    @Test
    fun pushPayloadShowsInNotificationManager() {
        // The push arrives with the app in the background; activities of earlier tests in this JVM leave
        // OneSignal's static foreground flag set, and in the foreground OneSignal shows an in-app alert instead.
        OneSignal::class.java.getDeclaredField("foreground").apply { isAccessible = true }.setBoolean(null, false)
        val extender = Robolectric.buildService(OneSignalNotificationExtender::class.java).create().get()
        val payload = JSONObject().put("custom", """{"i":"push-1"}""").put("title", "EURUSD alert")
            .put("alert", "Candle strength above +35.").toString()
        // onHandleWork is not public, so it is reached by reflection with the payload under
        // "json_payload".
        NotificationExtenderService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
            .apply { isAccessible = true }.invoke(extender, Intent().putExtra("json_payload", payload))
        shadowOf(Looper.getMainLooper()).idle()

        // single() also asserts that exactly one notification was posted.
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("EURUSD alert", shown.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString())
        assertEquals("Candle strength above +35.", shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString())
    }
}
