/*
 * Hosts a three-page ViewPager with one tab icon per page, and polls a market-data endpoint while
 * the screen is resumed. onResume starts a loop on a main-thread Handler that enqueues a Retrofit
 * call every REFRESH_PERIOD. Each reply with a body goes to ShowMarketData, which moves the
 * current companion lists to the OLDDATA lists, stores the new ones and asks Left, Middle and
 * Right through their static members to redraw. onPause stops the loop and cancels the latest
 * call. Page swipes and icon taps both end in clickButton, which records CURRENT_ITEM and swaps
 * the selected and unselected icon images.
 */
package com.galroto.volumepitfx.Activity

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.galroto.volumepitfx.Adapter.ViewPagerAdapter
import com.galroto.volumepitfx.Adapter.ViewPagerZoomOutTransformer
import com.galroto.volumepitfx.Application.AppClass
import com.galroto.volumepitfx.Connectivity.BaseConnectionActivity
import com.galroto.volumepitfx.Connectivity.ConnectivityReceiver
import com.galroto.volumepitfx.Fragment.Left
import com.galroto.volumepitfx.Fragment.Middle
import com.galroto.volumepitfx.Fragment.Right
import com.galroto.volumepitfx.MarketData.MarketDataHolder
import com.galroto.volumepitfx.MarketData.MarketDataService
import com.galroto.volumepitfx.Model.CBBVHistoryModel
import com.galroto.volumepitfx.Model.CBBVModel
import com.galroto.volumepitfx.Model.Candle_strengthModel
import com.galroto.volumepitfx.Model.PRModel
import com.galroto.volumepitfx.Model.TrendingVolumesModel
import com.galroto.volumepitfx.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.util.ArrayList

class HomeScreen : BaseConnectionActivity(), Left.OnFragmentInteractionListener, Middle.OnFragmentInteractionListener,
    Right.OnFragmentInteractionListener, View.OnClickListener {

    /**
     * Last page index reported by onPageScrolled; it is -1 until the first scroll callback and is
     * only written here.
     */
    var PAGE_VISIBLE = -1
    /**
     * The offset onPageScrolled compares against; 0.0 means the pager rests exactly on a page,
     * with no drag in progress.
     */
    var DEFAULT_OFFSET = 0.0


    /**
     * Companion state outlives any one activity instance and is shared through HomeScreen's
     * companion. CURRENT_ITEM stays -1 until clickButton first runs.
     */
    companion object {
        lateinit var typeface: Typeface
        val ITEM_LEFT = 0
        var ITEM_MIDDLE = 1
            private set
        var ITEM_RIGHT = 2
            private set
        var NUM_ITEMS = 3
            private set
        /**
         * Milliseconds between two market-data requests while the screen is resumed.
         */
        const val REFRESH_PERIOD = 5000L
        var CURRENT_ITEM = -1
        var hmTrendingVolumesModelArrayList = ArrayList<TrendingVolumesModel>()
        var hmPRModelArrayList = ArrayList<PRModel>()
        var hmCBBVModelArrayList = ArrayList<CBBVModel>()
        var hmCandle_strengthModelArrayList = ArrayList<Candle_strengthModel>()
        var hmCBBVHistoryModelArrayList = ArrayList<CBBVHistoryModel>()

        /**
         * These hold the snapshot before the latest one. ShowMarketData fills them by moving
         * references, so no list is copied.
         */
        var hmOLDDATA_TrendingVolumesModelArrayList = ArrayList<TrendingVolumesModel>()
        var hmOLDDATA_PRModelArrayList = ArrayList<PRModel>()
        var hmOLDDATA_CBBVModelArrayList = ArrayList<CBBVModel>()
        var hmOLDDATA_Candle_strengthModelArrayList = ArrayList<Candle_strengthModel>()
        var hmOLDDATA_CBBVHistoryModelArrayList = ArrayList<CBBVHistoryModel>()

        /**
         * Request code 100 is the one onActivityResult checks, so a Settings result refreshes the
         * info views.
         */
        fun SettingsPage(activity: Activity) {
            var iSetting = Intent(activity, Settings::class.java)
            activity.startActivityForResult(iSetting, 100)
            activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
        }

        /**
         * Request code 200 has no branch in this class's onActivityResult.
         */
        fun NotificationPage(activity: Activity) {
            var iNotification = Intent(activity, NotificationList::class.java)
            activity.startActivityForResult(iNotification, 200)
            activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out)
        }
    }

    /**
     * Starts as ITEM_RIGHT, so the first clickButton(ITEM_LEFT) in onCreate turns the right icon
     * to its unselected image.
     */
    private var selectedButton = ITEM_RIGHT
    private lateinit var mConnectionStatusView: View
    private lateinit var mImgLeft: ImageView
    private lateinit var mImgMiddle: ImageView
    private lateinit var mImgRight: ImageView
    private val refreshHandler = Handler(Looper.getMainLooper())
    /**
     * Only the most recent request is kept here, and that is the one onPause can cancel.
     */
    private var marketDataCall: Call<MarketDataHolder>? = null

    /**
     * Asks for a snapshot now and again every REFRESH_PERIOD; a failed request leaves the pages
     * as they are.
     */
    private val refreshMarketData = object : Runnable {
        override fun run() {
            marketDataCall = MarketDataService.Factory.getInstance().getData()
            marketDataCall!!.enqueue(object : Callback<MarketDataHolder> {
                override fun onResponse(call: Call<MarketDataHolder>, response: Response<MarketDataHolder>) {
                    // Posted to the main thread: Retrofit calls back there only where it detects Android's VM.
                    runOnUiThread { response.body()?.let { ShowMarketData(it) } }
                }

                override fun onFailure(call: Call<MarketDataHolder>, t: Throwable) {
                    Log.e("MarketData", " : " + t)
                }
            })
            // The next run is scheduled as soon as the request is queued, not when it finishes.
            // With replies slower than 5000 ms, two requests can be in flight at once.
            refreshHandler.postDelayed(this, REFRESH_PERIOD)
        }
    }

    /**
     * The previous snapshot becomes the baseline the pages colour rises and falls against.
     */
    private fun ShowMarketData(data: MarketDataHolder) {
        try {
            // Only references move here: the old lists become the baseline and the reply's lists
            // become current, so a later refresh shifts them again.
            hmOLDDATA_TrendingVolumesModelArrayList = hmTrendingVolumesModelArrayList
            hmOLDDATA_PRModelArrayList = hmPRModelArrayList
            hmOLDDATA_CBBVModelArrayList = hmCBBVModelArrayList
            hmOLDDATA_Candle_strengthModelArrayList = hmCandle_strengthModelArrayList
            hmOLDDATA_CBBVHistoryModelArrayList = hmCBBVHistoryModelArrayList
            hmTrendingVolumesModelArrayList = data.TrendingVolumes
            hmPRModelArrayList = data.PR
            hmCBBVModelArrayList = data.CBBV
            hmCandle_strengthModelArrayList = data.Candle_strength
            hmCBBVHistoryModelArrayList = data.CBBVHistory

            // Left keeps its last alert text while an alert shows or while it skips a refresh, so
            // only a text built by this DataSet counts as new.
            if (!Left.AlertShow) Left.localAlertStringList = ""
            Left.DataSet()
            // If mRrMiddleCurrencylist is not yet set, reading it throws
            // UninitializedPropertyAccessException, which maps to false and sends this refresh to
            // CBBVDataSet. An existing list with no adapter gets its three adapters built instead.
            val middleWithoutLists = try {
                Middle.mRrMiddleCurrencylist.adapter == null
            } catch (e: UninitializedPropertyAccessException) {
                false
            }
            if (middleWithoutLists) {
                Middle.MiddleReversal_CurrencyAdapterCall()
                Middle.MiddleTrendCurrencyAdapterCall()
                Middle.MiddleCurrencyAdapterCall()
            } else {
                Middle.CBBVDataSet()
            }
            Right.DataSet()
            // The dialog opens only for fresh alert text and only while none is showing. The
            // dismiss listener clears AlertShow, so a later refresh may show it again.
            if (Left.localAlertStringList != "" && !Left.AlertShow) {
                Left.alert.setOnDismissListener { Left.AlertShow = false }
                Left.alert.show()
                Left.AlertShow = true
            }
        } catch (e: Exception) {
            print(e)
        }
    }

    override fun onResume() {
        super.onResume()
        // post runs the first fetch right away; the Runnable then reschedules itself every
        // REFRESH_PERIOD.
        refreshHandler.post(refreshMarketData)
    }

    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        super.onNetworkConnectionChanged(isConnected)
        // The connection banner is visible only while offline.
        mConnectionStatusView.visibility = if (isConnected) View.GONE else View.VISIBLE
    }

    override fun onPause() {
        super.onPause()
        // The callback is removed before the cancel, so the loop cannot queue a new request after
        // the in-flight one is cancelled.
        refreshHandler.removeCallbacks(refreshMarketData)
        marketDataCall?.cancel()
        try {
            unregisterReceiver(ConnectivityReceiver())
        } catch (e: Exception) {
            print(e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_screen)
        try {
            AppClass.StatusBarTransparent(this)
            val adapter = ViewPagerAdapter(supportFragmentManager)
            val pager = findViewById<ViewPager>(R.id.viewpager)
            pager.adapter = adapter
            pager.setPageTransformer(true, ViewPagerZoomOutTransformer())

            mConnectionStatusView = findViewById<View>(R.id.ConnectionSatus)
            mImgLeft = findViewById<ImageView>(R.id.img_left)
            mImgMiddle = findViewById<ImageView>(R.id.img_middle)
            mImgRight = findViewById<ImageView>(R.id.img_right)

            mImgLeft.setOnClickListener(this)
            mImgMiddle.setOnClickListener(this)
            mImgRight.setOnClickListener(this)

            // addButtonsListeners replaces the listeners set just above, because a view keeps a
            // single click listener.
            addButtonsListeners(pager)
            addPagerListener(pager)
            // Selects the left icon and sets CURRENT_ITEM to 0 before any page callback arrives.
            clickButton(ITEM_LEFT)
        } catch (e: Exception) {
            print(e)
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("SetResult", " : " + resultCode)
        // Only a Settings result with RESULT_OK triggers a refresh. The current page and its
        // direct neighbours re-check their info views: CURRENT_ITEM 0 refreshes Left and Middle, 1
        // refreshes all three, and 2 refreshes Middle and Right.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (CURRENT_ITEM == ITEM_LEFT) {
                Left.CheckInfoViews()
                Middle.CheckInfoViews()
            } else if (CURRENT_ITEM == ITEM_MIDDLE) {
                Left.CheckInfoViews()
                Middle.CheckInfoViews()
                Right.CheckInfoViews()
            } else if (CURRENT_ITEM == ITEM_RIGHT) {
                Middle.CheckInfoViews()
                Right.CheckInfoViews()
            }
        }
    }

    private fun addPagerListener(pager: ViewPager) {
        try {
            pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    if (PAGE_VISIBLE != position) {
                        PAGE_VISIBLE = position
                    }
                    // Every scroll callback clears all three flags. They are set again only when
                    // the offset is exactly 0.0. Middle is then always set, and the others follow
                    // CURRENT_ITEM: 0 sets Left, 1 sets Left and Right, 2 sets Right.
                    Left.ViewSet = false
                    Middle.ViewSet = false
                    Right.ViewSet = false
                    if (positionOffset.toDouble() == DEFAULT_OFFSET) {
                        Log.d("KotlinDataMatched", " : " + positionOffset)
                        Middle.ViewSet = true
                        if (CURRENT_ITEM == ITEM_LEFT) {
                            Left.ViewSet = true
                        } else if (CURRENT_ITEM == ITEM_MIDDLE) {
                            Left.ViewSet = true
                            Right.ViewSet = true
                        } else if (CURRENT_ITEM == ITEM_RIGHT) {
                            Right.ViewSet = true
                        }
                    }
                    Log.d("KotlinData", " : " + positionOffset)
                }

                override fun onPageSelected(position: Int) {
                    // Icon state follows the settled page, whether it was reached by a swipe or by
                    // tapping an icon.
                    clickButton(position)
                }

                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun equals(obj: Any?): Boolean {
                    return super.equals(obj)
                }
            })
        } catch (e: Exception) {
            print(e)
        }
    }

    /**
     * Order matters here. The new icon is set first, then unclickPreviousButton reads
     * selectedButton while it still holds the old index, and only then is that index overwritten.
     * For example, going from 0 to 2 selects the right icon, unselects the left icon and leaves
     * selectedButton at 2.
     */
    private fun clickButton(position: Int) {
        try {
            CURRENT_ITEM = position
            if (position == ITEM_LEFT) {
                Left.CheckInfoViews()
                mImgLeft.setImageResource(R.drawable.tab_1_selected)
            } else if (position == ITEM_MIDDLE) {
                Middle.CheckInfoViews()
                mImgMiddle.setImageResource(R.drawable.tab_2_selected)
            } else if (position == ITEM_RIGHT) {
                Right.CheckInfoViews()
                mImgRight.setImageResource(R.drawable.tab_3_selected)
            }
            unclickPreviousButton()
            selectedButton = position
        } catch (e: Exception) {
            print(e)
        }
    }

    private fun unclickPreviousButton() {
        try {
            if (selectedButton == ITEM_LEFT) {
                mImgLeft.setImageResource(R.drawable.tab_1_unselected)
            } else if (selectedButton == ITEM_MIDDLE) {
                mImgMiddle.setImageResource(R.drawable.tab_2_unselected)
            } else if (selectedButton == ITEM_RIGHT) {
                mImgRight.setImageResource(R.drawable.tab_3_unselected)
            }
        } catch (e: Exception) {
            print(e)
        }
    }

    /**
     * Each tap only moves the pager. The icon swap and CURRENT_ITEM update come back through
     * onPageSelected.
     */
    private fun addButtonsListeners(pager: ViewPager) {
        try {
            mImgLeft.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    pager.currentItem = ITEM_LEFT
                }
            })
            mImgMiddle.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    pager.currentItem = ITEM_MIDDLE
                }
            })
            mImgRight.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    pager.currentItem = ITEM_RIGHT
                }
            })
        } catch (e: Exception) {
            print(e)
        }
    }

    override fun onClick(v: View) {

    }

    override fun onFragmentInteraction(uri: Uri) {}
}
