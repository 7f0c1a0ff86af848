package com.galroto.volumepitfx

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.galroto.volumepitfx.Activity.HomeScreen
import com.galroto.volumepitfx.Activity.ManualNotification
import com.galroto.volumepitfx.Activity.Settings
import com.galroto.volumepitfx.Application.AppClass
import com.galroto.volumepitfx.Fragment.Left
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * The qualifiers fix one screen size for every test in this class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * createdFromResId tells which drawable resource the tab image was last set from.
     */
    private fun tab(home: Activity, id: Int) = shadowOf(home.findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun tabImagesSwitchPagesAndShowTheSelectedTab() {
        val home = Robolectric.buildActivity(HomeScreen::class.java).setup().get()
        val pager = home.findViewById<ViewPager>(R.id.viewpager)
        // The left tab starts selected.
        assertEquals(R.drawable.tab_1_selected, tab(home, R.id.img_left))

        home.findViewById<View>(R.id.img_right).performClick()
        // Idling lets the page change and the tab images update before they are read.
        idle()
        assertEquals(HomeScreen.ITEM_RIGHT, pager.currentItem)
        assertEquals(R.drawable.tab_3_selected, tab(home, R.id.img_right))
        assertEquals(R.drawable.tab_1_unselected, tab(home, R.id.img_left))

        home.findViewById<View>(R.id.img_middle).performClick()
        idle()
        assertEquals(HomeScreen.ITEM_MIDDLE, pager.currentItem)
        assertEquals(R.drawable.tab_2_selected, tab(home, R.id.img_middle))
        assertEquals(R.drawable.tab_3_unselected, tab(home, R.id.img_right))
    }

    @Test
    fun connectionBannerShowsOnlyWhileOffline() {
        val home = Robolectric.buildActivity(HomeScreen::class.java).setup().get()
        val banner = home.findViewById<View>(R.id.ConnectionSatus)
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)

        // The arguments are a disconnected Wi-Fi network, subtype 0, marked available.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        // The broadcast makes the screen re-read the active network.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        assertEquals(View.VISIBLE, banner.visibility)

        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        assertEquals(View.GONE, banner.visibility)
    }

    @Test
    fun settingsSavesHelpSharesTheStoreLinkAndReturnsOk() {
        val settings = Robolectric.buildActivity(Settings::class.java).setup().get()
        settings.findViewById<Switch>(R.id.switch_help).performClick()
        // Help starts on, and the preference defaults to true, so one click must turn both off.
        assertEquals(false, AppClass.INFO_HELP)
        assertEquals(false, AppClass.pref.getBoolean("INFO_HELP_USER", true))

        settings.findViewById<View>(R.id.cnt_share).performClick()
        val share = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.galroto.volumepitfx",
            share.getStringExtra(Intent.EXTRA_TEXT))

        // Going back must set RESULT_OK and finish the screen.
        settings.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)
        assertTrue(settings.isFinishing)
    }

    @Test
    fun manualNotificationShowsTheExtras() {
        val intent = Intent(app, ManualNotification::class.java)
            .putExtra(AppClass.EXTRA_TITLE, "GOLD alert").putExtra(AppClass.EXTRA_TEXT, "GOLD is above +35")
        val screen = Robolectric.buildActivity(ManualNotification::class.java, intent).setup().get()
        assertEquals("GOLD alert", screen.findViewById<TextView>(R.id.txt_title).text.toString())
        assertEquals("GOLD is above +35", screen.findViewById<TextView>(R.id.txt_data).text.toString())
    }

    @Test
    fun helpIconShowsItsTextAndHidesWhenSettingsTurnHelpOff() {
        val controller = Robolectric.buildActivity(HomeScreen::class.java).setup()
        val home = controller.get()
        // Idling lets posted setup finish before the icon's visibility is read.
        idle()
        val info = home.findViewById<View>(R.id.img_bullbear_info)
        assertEquals(View.VISIBLE, info.visibility)
        info.performClick()
        idle()
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        assertTrue(texts(popup.contentView).contains(app.getString(R.string.bullbearInfo)))
        // Closed by a tap on it: the page's data refreshes are no longer held back.
        popup.dismiss()
        idle()
        assertEquals(false, Left.ToolTipView)

        // Off through the Settings screen that the page's settings icon opens, back with its result.
        home.findViewById<View>(R.id.img_setting).performClick()
        // The intent started for a result is replayed into a real Settings screen.
        val opened = shadowOf(home).nextStartedActivityForResult
        val settings = Robolectric.buildActivity(Settings::class.java, opened.intent).setup().get()
        settings.findViewById<Switch>(R.id.switch_help).performClick()
        settings.onBackPressed()
        // Settings' result code is delivered to the home screen with no data.
        shadowOf(home).receiveResult(opened.intent, shadowOf(settings).resultCode, null)
        assertEquals(View.INVISIBLE, info.visibility)
    }

    /**
     * This collects every TextView's text, depth first.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
