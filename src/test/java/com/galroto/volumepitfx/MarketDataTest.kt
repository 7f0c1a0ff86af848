/*
 * Runs HomeScreen under Robolectric against a local HttpServer that answers with a temp JSON file,
 * and checks what the Left, Middle and Right pages show. The server and the marketdata.url
 * property are set up once for the class, and the Factory's cached service is cleared so it is
 * rebuilt for that address. Before each test the static screen state is emptied. serve writes an
 * answer, idle and nextPeriod drive the main looper's clock, and idleUntil polls for answers that
 * arrive on a network thread. Most tests load answer A and then B, so the pages show each value
 * against the one before.
 */
package com.galroto.volumepitfx

import android.app.AlertDialog
import android.graphics.Color
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galroto.volumepitfx.Activity.HomeScreen
import com.galroto.volumepitfx.Application.AppClass
import com.galroto.volumepitfx.Fragment.Left
import com.galroto.volumepitfx.Fragment.Middle
import com.galroto.volumepitfx.Fragment.Right
import com.galroto.volumepitfx.MarketData.MarketDataService
import com.sun.net.httpserver.HttpServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import stubs.MarketDataServer
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/**
 * HomeScreen against the market-data stand-in: each refresh period the pages show the new
 * snapshot against the previous one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MarketDataTest {

    companion object {
        /**
         * The JSON the server answers with; serve rewrites it whole for each answer.
         */
        private val file: Path = Files.createTempFile("market-data", ".json")
        private lateinit var server: HttpServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = MarketDataServer.start(file, 0)
            // The URL takes the port the server actually bound, and it must be set before the
            // service is built, since Factory reads it only then.
            System.setProperty("marketdata.url", "http://127.0.0.1:${server.address.port}/")
            // The service is built once per process; another class may have built it already.
            MarketDataService.Factory::class.java.getDeclaredField("service").apply { isAccessible = true }.set(null, null)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.stop(0)
            System.clearProperty("marketdata.url")
            Files.deleteIfExists(file)
        }

        // "KEY bulls yearlyHigh yearlyLow currentPrice buyers sellers candleStrength"; delta is
        // buyers - sellers.
        private val A = listOf(
            "EURUSD 50 1.1200 1.0450 1.08 300 180 10", "AUDCAD 40 0.9350 0.8800 0.9012 200 240 5",
            "EURAUD 60 1.7450 1.5880 1.6310 500 200 -3", "GOLD 55 1950.3 1800.5 1900.25 100 600 20",
            "GBPJPY 45 208.100 180.000 191.870 215 200 42", "USDJPY 52 161.950 139.580 146.520 100 105 -38",
            "AUDUSD 35 0.6900 0.6270 0.6650 160 100 0", "NZDUSD 65 0.6380 0.5780 0.6050 80 300 1",
            "USDCAD 48 1.4470 1.3420 1.3620 110 200 -2", "GBPUSD 70 1.3430 1.2300 1.2710 900 100 8")
        /**
         * Against A, B moves EURUSD's bulls from 50 to 58 and its delta from 120 to 200, AUDCAD's
         * bulls from 40 to 44, and GOLD's bulls from 55 to 50 and its buyers from 100 to 90; every
         * other row is A's.
         */
        private val B = listOf(
            "EURUSD 58 1.1200 1.0450 1.08 350 150 5", "AUDCAD 44 0.9350 0.8800 0.9012 200 240 5",
            "EURAUD 60 1.7450 1.5880 1.6310 500 200 -3", "GOLD 50 1950.3 1800.5 1900.25 90 600 20") + A.drop(4)
    }

    private lateinit var controller: ActivityController<HomeScreen>
    private lateinit var home: HomeScreen

    /**
     * HomeScreen's snapshot lists and the fragments' flags are static and outlive an activity, so
     * they are emptied to keep one test's data out of the next test's comparisons.
     */
    @Before
    fun resetSharedState() {
        HomeScreen.Companion.apply {
            hmTrendingVolumesModelArrayList = ArrayList(); hmOLDDATA_TrendingVolumesModelArrayList = ArrayList()
            hmPRModelArrayList = ArrayList(); hmOLDDATA_PRModelArrayList = ArrayList()
            hmCBBVModelArrayList = ArrayList(); hmOLDDATA_CBBVModelArrayList = ArrayList()
            hmCandle_strengthModelArrayList = ArrayList(); hmOLDDATA_Candle_strengthModelArrayList = ArrayList()
            hmCBBVHistoryModelArrayList = ArrayList(); hmOLDDATA_CBBVHistoryModelArrayList = ArrayList()
        }
        Left.AlertShow = false
        Left.AlertArrayList = ArrayList()
        Right.ViewSet = false
    }

    /**
     * Writes rows as the JSON MarketDataHolder reads: "EURUSD 50 ... 300 180 10" gives bullValue
     * 50, bearValue 50, delta 120, dTotalValue 480, dSellerValue 180, dBuyerValue 300 and dValue
     * 10.
     */
    private fun serve(rows: List<String>) {
        val r = rows.map { it.split(" ") }
        fun json(obj: (List<String>) -> String) = r.joinToString(",", "[", "]") { "{\"keyName\":\"${it[0]}\",${obj(it)}}" }
        // Every pair gets the same history: day d's buyer, seller and total values are d01, d02
        // and d03, so day 4 reads 401, 402 and 403.
        fun day(d: Int) = "\"d${d}BuyerValue\":\"${d}01\",\"d${d}SellerValue\":\"${d}02\",\"d${d}TotalValue\":\"${d}03\""
        Files.writeString(file, "{\"TrendingVolumes\":" + json { "\"bullValue\":\"${it[1]}\",\"bearValue\":\"${100 - it[1].toInt()}\"" } +
            ",\"PR\":" + json { "\"yearlyHigh\":\"${it[2]}\",\"yearlyLow\":\"${it[3]}\",\"currentPrice\":\"${it[4]}\"" } +
            ",\"CBBV\":" + json { "\"delta\":\"${it[5].toInt() - it[6].toInt()}\",\"dTotalValue\":\"${it[5].toInt() + it[6].toInt()}\",\"dSellerValue\":\"${it[6]}\",\"dBuyerValue\":\"${it[5]}\"" } +
            ",\"Candle_strength\":" + json { "\"dValue\":\"${it[7]}\"" } +
            ",\"CBBVHistory\":" + json { (1..4).joinToString(",") { d -> day(d) } } + "}")
    }

    /**
     * Runs the main-looper tasks that are due now, without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Answers arrive on a network thread, so this polls in real time, idling the looper between
     * checks, and fails after 10 seconds.
     */
    private fun idleUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(10)
            idle()
        }
    }

    /**
     * Moves the main looper's clock one refresh period on and runs what falls due, so HomeScreen's
     * next timed request goes out.
     */
    private fun nextPeriod() = ShadowLooper.idleMainLooper(HomeScreen.REFRESH_PERIOD, TimeUnit.MILLISECONDS)

    /**
     * Null while the pair is not in the current snapshot.
     */
    private fun deltaOf(key: String) = HomeScreen.hmCBBVModelArrayList.firstOrNull { it.keyName == key }?.delta

    /** HomeScreen gets answer A when it resumes and answer B one period later. */
    private fun startWithTwoAnswers() {
        serve(A)
        controller = Robolectric.buildActivity(HomeScreen::class.java).setup()
        home = controller.get()
        // A must be in before B is written, or B could be taken as the first answer and there
        // would be no previous snapshot to compare with.
        idleUntil("answer A") { deltaOf("EURUSD") == "120" }
        serve(B)
        nextPeriod()
        idleUntil("answer B") { deltaOf("EURUSD") == "200" }
    }

    private fun assertShown(text: String, colour: Int, view: TextView) {
        val shown = view.text as Spanned
        assertEquals(text, shown.toString())
        // single() fails unless the text carries exactly one colour span.
        assertEquals(text, colour, shown.getSpans(0, shown.length, ForegroundColorSpan::class.java).single().foregroundColor)
    }

    /** Taps the pair's name in the key grid of the page's fragment. */
    private fun pick(page: Class<*>, key: String) {
        idle()
        // Only rows the grid has laid out as children are searched, so the pair must be among
        // them.
        val grid = home.supportFragmentManager.fragments.first { page.isInstance(it) }.requireView()
            .findViewById<RecyclerView>(R.id.rr_Keylist)
        (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.txt_keyname) }
            .first { it.text.toString() == key }.performClick()
        idle()
    }

    /** Each row of a Middle list as its adapter binds it: the pair name, coloured by its delta. */
    @Suppress("UNCHECKED_CAST")
    private fun rows(list: RecyclerView): List<TextView> {
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Binds each position into a fresh holder, so rows not laid out on screen count too.
        return (0 until adapter.itemCount).map { i ->
            adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, i) }.itemView.findViewById(R.id.txt_DKey)
        }
    }

    @Test
    fun leftShowsTheSelectedPairAgainstThePreviousSnapshotAndAPickedPair() {
        startWithTwoAnswers()
        val green = ContextCompat.getColor(home, R.color.greenU)
        // After B the colours show the move from A: EURUSD's bulls 50 to 58 green, bears 50 to 42
        // red, candle 10 to 5 red, buyers 300 to 350 green, sellers 180 to 150 red, and total 480
        // to 500 green.
        assertEquals("EURUSD", Left.mTxtKeyValue.text.toString())
        assertShown("58%", green, Left.mTxtBullPer)
        assertShown("42%", Color.RED, Left.mTxtBearPer)
        assertShown("5%", Color.RED, Left.mTxtCandlePer)
        assertShown("350", green, Left.mTxtBuyersGValue)
        assertShown("150", Color.RED, Left.mTxtSellersGValue)
        assertShown("500", green, Left.mTxtTotalGValue)
        // Prices come back reformatted: EURUSD's 1.08 shows as 1.0800 and, further down, GOLD's
        // 1950.3 as 1950.30.
        assertEquals("1.1200 1.0450 1.0800", "${Left.mTxtHighProcess.text} ${Left.mTxtLowProcess.text} ${Left.mTxtProcess.text}")
        // The previous-day line shows day 1's history values.
        assertEquals("Buyers V 101   Sellers V 102   Total V 103", Left.mTxtPreviousDay.text.toString())
        assertEquals("401 402 403", "${Left.mTxtBD4.text} ${Left.mTxtSD4.text} ${Left.mTxtTD4.text}")

        // Tapping the pair name opens the key grid, and the pick is stored as LEFT_KEY.
        Left.mTxtKeyValue.performClick()
        pick(Left::class.java, "GOLD")
        assertEquals("GOLD", AppClass.pref.getString("LEFT_KEY", ""))
        assertEquals("GOLD", Left.mTxtKeyValue.text.toString())
        // GOLD fell from A to B, with bulls 55 to 50 and buyers 100 to 90, so both show red.
        assertShown("50%", Color.RED, Left.mTxtBullPer)
        assertShown("90", Color.RED, Left.mTxtBuyersGValue)
        assertEquals("1950.30 1800.50 1900.25", "${Left.mTxtHighProcess.text} ${Left.mTxtLowProcess.text} ${Left.mTxtProcess.text}")
    }

    @Test
    fun leftTakesAPickWhenTheStoredPairIsNotServed() {
        // Picked from the grid's placeholders before the server answered; the server lists no BTCUSD.
        AppClass.editor.putString("LEFT_KEY", "BTCUSD").commit()
        startWithTwoAnswers()
        Left.mTxtKeyValue.performClick()
        pick(Left::class.java, "GOLD")
        assertEquals("GOLD", AppClass.pref.getString("LEFT_KEY", ""))
        assertShown("50%", Color.RED, Left.mTxtBullPer)
    }

    @Test
    @Config(qualifiers = "+ko") // a locale whose AM/PM markers are not "AM" and "PM"
    fun candleStrengthPastEitherLimitRaisesOneAlertPerHalfDay() {
        startWithTwoAnswers()
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(alert.isShowing)
        // Only GBPJPY at 42 and USDJPY at -38 pass the limits; GOLD's 20 and EURAUD's -3 stay
        // within them.
        assertEquals("GBPJPY " + home.getString(R.string.above) + "\nUSDJPY " + home.getString(R.string.below),
            shadowOf(alert).message.toString())
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(Left.AlertShow)

        // Answer C differs from B only in GBPJPY's bulls, so its arrival can be seen; GBPJPY still
        // reads 42 but has already alerted this half day, so no new dialog may appear.
        serve(B.map { it.replace("GBPJPY 45", "GBPJPY 47") })
        nextPeriod()
        idleUntil("answer C") { HomeScreen.hmTrendingVolumesModelArrayList.any { it.bullValue == "47" } }
        assertSame(alert, ShadowAlertDialog.getLatestAlertDialog())
        assertFalse(alert.isShowing)
    }

    @Test
    fun middleListsEveryPairTheTrendsAndTheReversalsAndRetriesAfterAFailure() {
        serve(A)
        controller = Robolectric.buildActivity(HomeScreen::class.java).setup()
        home = controller.get()
        idleUntil("answer A") { deltaOf("EURUSD") == "120" }
        val all = rows(Middle.mRrMiddleCurrencylist)
        // The all-data list keeps the served order.
        assertEquals(A.map { it.substringBefore(" ") }, all.map { it.text.toString() })
        // Coloured by the delta's sign: GOLD's 100 - 600 = -500 is red, and GBPJPY's 215 - 200 =
        // 15 is green.
        assertEquals(Color.RED, all.first { it.text.toString() == "GOLD" }.currentTextColor)
        assertEquals(ContextCompat.getColor(home, R.color.greenU), all.first { it.text.toString() == "GBPJPY" }.currentTextColor)
        // A's deltas are GBPUSD 800, EURAUD 300, EURUSD 120, AUDUSD 60, GBPJPY 15, USDJPY -5,
        // AUDCAD -40, USDCAD -90, NZDUSD -220 and GOLD -500; trends list the four largest
        // positives, largest first, then the four lowest negatives, lowest first.
        assertEquals("GBPUSD EURAUD EURUSD AUDUSD GOLD NZDUSD USDCAD AUDCAD",
            rows(Middle.mRrMiddleTrendCurrency).joinToString(" ") { it.text })
        // Reversals list the four smallest positives, smallest first, then the four negatives
        // nearest zero, nearest first.
        assertEquals("GBPJPY AUDUSD EURUSD EURAUD USDJPY AUDCAD USDCAD NZDUSD",
            rows(Middle.mRrMiddleReversal_Currency).joinToString(" ") { it.text })
        // The tabs switch lists, and coming back to all data still lists every pair.
        home.findViewById<View>(R.id.txt_trends).performClick()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.CBBV_trend_strength).visibility)
        assertEquals(View.INVISIBLE, home.findViewById<View>(R.id.CBBV_all_delta_info).visibility)
        home.findViewById<View>(R.id.txt_alldata).performClick()
        idle()
        assertEquals(A.size, rows(Middle.mRrMiddleCurrencylist).size)

        // The stand-in answers 500 while its file is missing: the pages keep answer A.
        Files.delete(file)
        nextPeriod()
        // Nothing changes to poll for when the request fails, so the test waits a fixed time for
        // it to finish.
        Thread.sleep(500)
        idle()
        assertEquals("120", deltaOf("EURUSD"))
        serve(B)
        nextPeriod()
        idleUntil("answer B after the failure") { deltaOf("EURUSD") == "200" }
        // B lifts EURUSD's delta to 200 and moves GOLD's to -510 without changing either list's
        // order.
        assertEquals("GBPUSD EURAUD EURUSD AUDUSD GOLD NZDUSD USDCAD AUDCAD",
            rows(Middle.mRrMiddleTrendCurrency).joinToString(" ") { it.text })

        // Paused, the screen asks for nothing; resumed, it asks at once.
        controller.pause()
        serve(A)
        nextPeriod()
        // A period passes while paused, and the delta stays at B's 200.
        Thread.sleep(500)
        idle()
        assertEquals("200", deltaOf("EURUSD"))
        controller.resume()
        idleUntil("answer A after resuming") { deltaOf("EURUSD") == "120" }

        // Two deltas on each side: each list shows the ones there are.
        serve(A.take(4))
        nextPeriod()
        idleUntil("four pairs") { HomeScreen.hmCBBVModelArrayList.size == 4 }
        assertEquals(4, rows(Middle.mRrMiddleCurrencylist).size)
        // With EURUSD 120, AUDCAD -40, EURAUD 300 and GOLD -500, trends run EURAUD, EURUSD, GOLD,
        // AUDCAD and reversals run EURUSD, EURAUD, AUDCAD, GOLD.
        assertEquals("EURAUD EURUSD GOLD AUDCAD", rows(Middle.mRrMiddleTrendCurrency).joinToString(" ") { it.text })
        assertEquals("EURUSD EURAUD AUDCAD GOLD", rows(Middle.mRrMiddleReversal_Currency).joinToString(" ") { it.text })
    }

    @Test
    fun rightComparesThreePairsAndAPickedPairForColumnTwo() {
        startWithTwoAnswers()
        home.findViewById<View>(R.id.img_right).performClick()
        // Waits until the pager is on the Right page and Right.ViewSet is true.
        idleUntil("the Right page") { HomeScreen.CURRENT_ITEM == HomeScreen.ITEM_RIGHT && Right.ViewSet }
        assertEquals("EURUSD AUDCAD EURAUD", "${Right.mTxtKeyValue1.text} ${Right.mTxtKeyValue2.text} ${Right.mTxtKeyValue3.text}")
        // Right colours a rise Color.GREEN rather than greenU: bulls 58 and 44 rose, bears and
        // EURUSD's candle fell, and EURAUD's candle of -3 did not move, so it is black.
        assertShown("BULLS 58%", Color.GREEN, Right.mTxtBull1)
        assertShown("BEARS 42%", Color.RED, Right.mTxtBear1)
        assertShown("5%", Color.RED, Right.mTxtPer1)
        assertShown("BULLS 44%", Color.GREEN, Right.mTxtBull2)
        assertShown("-3%", Color.BLACK, Right.mTxtPer3)
        assertEquals("1.1200 1.0450 1.0800", "${Right.mTxtValue1High.text} ${Right.mTxtValue1Low.text} ${Right.mTxtValue1process.text}")
        assertEquals("1.7450 1.5880 1.6310", "${Right.mTxtValue3High.text} ${Right.mTxtValue3Low.text} ${Right.mTxtValue3process.text}")

        Right.mTxtKeyValue2.performClick()
        pick(Right::class.java, "GOLD")
        assertEquals("GOLD", AppClass.pref.getString("RIGHT_KEY_2", ""))
        assertEquals("GOLD", Right.mTxtKeyValue2.text.toString())
        // Picking for column two changes only that column; GOLD's bulls fell from 55 to 50, so
        // they show red.
        assertShown("BULLS 50%", Color.RED, Right.mTxtBull2)
        assertEquals("1950.30 1800.50 1900.25", "${Right.mTxtValue2High.text} ${Right.mTxtValue2Low.text} ${Right.mTxtValue2process.text}")
        assertEquals("EURUSD", Right.mTxtKeyValue1.text.toString())
    }
}
