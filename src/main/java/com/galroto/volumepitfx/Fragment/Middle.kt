/*
 * Shows three alternative panels of currency delta rows (all rows, trend rows and reversal rows),
 * switched by three tab buttons, plus settings, notification and info icons. onCreateView wires
 * the views, then waits for the first layout pass to derive row sizes from the container's
 * measured height before it builds the three RecyclerView adapters. Rows come from
 * HomeScreen.hmCBBVModelArrayList. SortDataCurrency splits that list by delta sign and sorts each
 * side to fill FinalTrendDataList and FinalReversalDataList, and CBBVDataSet pushes fresh lists
 * into adapters that already exist. Views, adapters, sizes and flags live in the companion object,
 * so static callers can refresh lists without an instance, and ToolTipView pauses every list build
 * and refresh while a tooltip is open.
 */
package com.galroto.volumepitfx.Fragment

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galroto.volumepitfx.Activity.HomeScreen
import com.galroto.volumepitfx.Adapter.MiddleAllCurrencyAdapter
import com.galroto.volumepitfx.Adapter.MiddleReversalCurrencyAdapter
import com.galroto.volumepitfx.Adapter.MiddleTrendCurrencyAdapter
import com.galroto.volumepitfx.Application.AppClass
import com.galroto.volumepitfx.Model.CBBVModel
import com.galroto.volumepitfx.R
import com.loopeer.shadow.ShadowView
import com.tooltip.OnDismissListener
import com.tooltip.Tooltip

import java.util.Collections

/**
 * The fragment is its own click listener for all six tappable views and its own tooltip dismiss
 * listener, so onClick and onDismiss carry all of its interaction logic.
 */
class Middle : Fragment(), View.OnClickListener, OnDismissListener {
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private var listener: OnFragmentInteractionListener? = null

    private lateinit var mShBtnalldata: ShadowView
    private lateinit var mShBtntrends: ShadowView
    private lateinit var mShBtnreversal: ShadowView
    lateinit var mImgSetting: ImageView
    lateinit var mImgNotification: ImageView
    private lateinit var mTxtAlldata: TextView
    private lateinit var mTxtTrends: TextView
    private lateinit var mTxtReversal: TextView
    /**
     * The three panels share one screen area, and onClick keeps exactly one of them visible.
     */
    lateinit var CBBVTrendStrength: View
    lateinit var CBBVReversals: View
    lateinit var CBBVAllDeltaInfo: View
    private lateinit var mLlProcessView: ConstraintLayout

    /**
     * Clearing the flag lets CBBVDataSet and the adapter builders run again after the tooltip
     * closes.
     */
    override fun onDismiss() {
        ToolTipView = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // newInstance always supplies an empty Bundle, so this branch is entered but does nothing.
        if (arguments != null) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_middle, container, false)
        // Any exception in this block is printed and the remaining setup is skipped, so the
        // returned view can be only partly wired. One example is activity!! when the fragment is
        // not attached.
        try {

            // These colours and drawable ids go into companion fields, and onClick reads them to
            // style the tabs.
            GREENCOLOR = ContextCompat.getColor(activity!!, R.color.greenU)
            APPCOLOR = ContextCompat.getColor(activity!!, R.color.colorAccent)
            Transparent = ContextCompat.getColor(activity!!, R.color.transparent)
            GradientRes = R.drawable.btn_card_gradient
            BorderRes = R.drawable.middle_button

            // Kept in the companion so that the static adapter builders have a Context for
            // adapters and layout managers.
            lactivity = activity!!

            mShBtnalldata = view.findViewById(R.id.sh_btnalldata)
            mShBtntrends = view.findViewById(R.id.sh_btntrends)
            mShBtnreversal = view.findViewById(R.id.sh_btnreversal)

            mTxtAlldata = view.findViewById(R.id.txt_alldata)
            mTxtTrends = view.findViewById(R.id.txt_trends)
            mTxtReversal = view.findViewById(R.id.txt_reversal)
            CBBVTrendStrength = view.findViewById(R.id.CBBV_trend_strength)
            CBBVReversals = view.findViewById(R.id.CBBV_reversals)
            CBBVAllDeltaInfo = view.findViewById(R.id.CBBV_all_delta_info)

            // Each list is looked up inside its own panel view rather than the root view. The
            // result is stored statically so that CBBVDataSet and the builders can reach it.
            mRrMiddleTrendCurrency = CBBVTrendStrength.findViewById(R.id.rr_MiddleTrendCurrency)
            mRrMiddleReversal_Currency = CBBVReversals.findViewById(R.id.rr_MiddleReversalCurrency)
            mRrMiddleCurrencylist = CBBVAllDeltaInfo.findViewById(R.id.rr_MiddleAllCurrencylist)
            mImgInfo = view.findViewById(R.id.img_info)
            // INVISIBLE keeps the icon's space in the layout, so toggling help does not shift
            // neighbouring views. CheckInfoViews applies the same rule later.
            if (AppClass.INFO_HELP) {
                mImgInfo.visibility = View.VISIBLE
            } else if (!AppClass.INFO_HELP) {
                mImgInfo.visibility = View.INVISIBLE
            }

            mLlProcessView = view.findViewById(R.id.ll_processView)
            mRrMiddleCurrencylist.setHasFixedSize(true)
            // The all-data list caches 30 off-screen rows. The trend and reversal lists cache 8,
            // which matches their at most eight rows (four per delta sign).
            mRrMiddleCurrencylist.setItemViewCacheSize(30)
            mRrMiddleCurrencylist.setDrawingCacheEnabled(true)
            mRrMiddleCurrencylist.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO)

            mRrMiddleReversal_Currency.setHasFixedSize(true)
            mRrMiddleReversal_Currency.setItemViewCacheSize(8)
            mRrMiddleReversal_Currency.setDrawingCacheEnabled(true)
            mRrMiddleReversal_Currency.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO)

            mRrMiddleTrendCurrency.setHasFixedSize(true)
            mRrMiddleTrendCurrency.setItemViewCacheSize(8)
            mRrMiddleTrendCurrency.setDrawingCacheEnabled(true)
            mRrMiddleTrendCurrency.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO)

            mImgSetting = view.findViewById(R.id.img_setting)
            mImgNotification = view.findViewById(R.id.img_notification)

            mImgSetting.setOnClickListener(this)
            mImgNotification.setOnClickListener(this)
            mImgInfo.setOnClickListener(this)

            mTxtAlldata.setOnClickListener(this)
            mTxtTrends.setOnClickListener(this)
            mTxtReversal.setOnClickListener(this)

            // Runs the all-data branch of onClick so the screen starts on that tab. At this point
            // the adapters are not built yet, because that happens after layout, so a refresh
            // inside ResetSelection either is skipped by its flags or fails inside CBBVDataSet's
            // try.
            mTxtAlldata.performClick()

            // Row sizes depend on the measured height of the container, so the lists are built after layout
            mLlProcessView.viewTreeObserver
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // For example, a measured height of 1000 px gives 1000/10.528 → 94,
                        // 1000/6.9 → 144 and 1000/7.4 → 135. The radius is then 94/2.18 ≈ 43.1.
                        uncheckedHeightView = (mLlProcessView.measuredHeight / 10.528).toInt()
                        CheckedHeightView = (mLlProcessView.measuredHeight / 6.9).toInt()
                        CheckedHeightView2 = (mLlProcessView.measuredHeight / 7.4).toInt()

                        AppClass.radiusValue = (uncheckedHeightView / 2.18).toFloat()

                        val UncheckedWidthCell: Int = mLlProcessView.measuredHeight *1 / 8

                        // The reversal and trend builders each call SortDataCurrency, so the final
                        // lists are current before either adapter takes them. The all-data adapter
                        // takes a copy of the unsorted source list instead.
                        MiddleReversal_CurrencyAdapterCall()
                        MiddleTrendCurrencyAdapterCall()
                        MiddleCurrencyAdapterCall()

                        // The listener removes itself so the lists are built on the first layout
                        // pass only. Otherwise every later layout would recreate all three
                        // adapters. Releases before JELLY_BEAN only have the older method name.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            mLlProcessView.viewTreeObserver.removeGlobalOnLayoutListener(this)
                        } else {
                            mLlProcessView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        }
                    }
                })
        } catch (e: Exception) {
            print(e)
        }

        return view
    }

    /**
     * Sets ToolTipView before showing, so list updates pause until onDismiss. If building or
     * showing the tooltip throws, the flag stays true and updates remain paused.
     */
    private fun ToolTipShow(view: View, msg: String, i: Int) {
        try {
            ToolTipView = true
            Tooltip.Builder(view)
                .setText(msg)
                .setCancelable(true)
                .setDismissOnClick(true)
                .setBackgroundColor(ContextCompat.getColor(activity!!, R.color.popupback))
                .setTextColor(ContextCompat.getColor(activity!!, R.color.white))
                .setCornerRadius(resources.getDimension(R.dimen._3dp))
                .setGravity(i)
                .setOnDismissListener(this)
                .build()
                .show()
        } catch (e: Exception) {
            print(e)
        }
    }

    /**
     * Each tab branch repeats one pattern. The chosen tab gets white text, the gradient background
     * and the first shadow colour, and the other two get APPCOLOR text, the border background and
     * the second shadow colour. Then ResetSelection clears row selections and refreshes the data.
     */
    override fun onClick(view: View?) {
        try {
            if (view == mImgSetting) {
                HomeScreen.SettingsPage(activity!!)
            } else if (view == mTxtAlldata) {
                // INVISIBLE rather than GONE keeps the hidden panels measured and laid out, so
                // their lists keep their size while another tab is shown.
                CBBVAllDeltaInfo.visibility = View.VISIBLE
                CBBVTrendStrength.visibility = View.INVISIBLE
                CBBVReversals.visibility = View.INVISIBLE

                mTxtAlldata.setTextColor(Color.WHITE)
                mTxtAlldata.setBackgroundResource(GradientRes)
                mTxtTrends.setTextColor(APPCOLOR)
                mTxtTrends.setBackgroundResource(BorderRes)
                mTxtReversal.setTextColor(APPCOLOR)
                mTxtReversal.setBackgroundResource(BorderRes)

                mShBtntrends.setShadowColor(Color.parseColor("#00FFFFFF"))
                mShBtnreversal.setShadowColor(Color.parseColor("#00FFFFFF"))
                mShBtnalldata.setShadowColor(Color.parseColor("#80FF002F"))

                ResetSelection()
            } else if (view == mTxtTrends) {
                CBBVTrendStrength.visibility = View.VISIBLE
                CBBVReversals.visibility = View.INVISIBLE
                CBBVAllDeltaInfo.visibility = View.INVISIBLE

                mTxtTrends.setTextColor(Color.WHITE)
                mTxtTrends.setBackgroundResource(GradientRes)
                mTxtAlldata.setTextColor(APPCOLOR)
                mTxtAlldata.setBackgroundResource(BorderRes)
                mTxtReversal.setTextColor(APPCOLOR)
                mTxtReversal.setBackgroundResource(BorderRes)

                mShBtntrends.setShadowColor(Color.parseColor("#80FF002F"))
                mShBtnreversal.setShadowColor(Color.parseColor("#00FFFFFF"))
                mShBtnalldata.setShadowColor(Color.parseColor("#00FFFFFF"))

                ResetSelection()
            } else if (view == mTxtReversal) {
                CBBVReversals.visibility = View.VISIBLE
                CBBVTrendStrength.visibility = View.INVISIBLE
                CBBVAllDeltaInfo.visibility = View.INVISIBLE

                mTxtReversal.setTextColor(Color.WHITE)
                mTxtReversal.setBackgroundResource(GradientRes)
                mTxtTrends.setTextColor(APPCOLOR)
                mTxtTrends.setBackgroundResource(BorderRes)
                mTxtAlldata.setTextColor(APPCOLOR)
                mTxtAlldata.setBackgroundResource(BorderRes)

                mShBtntrends.setShadowColor(Color.parseColor("#00FFFFFF"))
                mShBtnreversal.setShadowColor(Color.parseColor("#80FF002F"))
                mShBtnalldata.setShadowColor(Color.parseColor("#00FFFFFF"))

                ResetSelection()
            } else if (view == mImgNotification) {
                HomeScreen.NotificationPage(activity!!)
            } else if (view == mImgInfo) {
                // The info message is shown below the icon. While it is visible, ToolTipView
                // blocks list refreshes.
                val message: String = activity!!.resources.getString(R.string.screen2Info)
                ToolTipShow(mImgInfo, message, Gravity.BOTTOM)
            }
        } catch (e: Exception) {
            print(e)
        }
    }

    /**
     * Clears the selection held statically by each adapter class, with -1 meaning no row selected,
     * so switching tabs never carries a highlighted row across. It then refreshes the lists.
     */
    private fun ResetSelection() {
        MiddleAllCurrencyAdapter.selectedPosition = -1
        MiddleTrendCurrencyAdapter.selectedPosition = -1
        MiddleReversalCurrencyAdapter.SelectedPosition = -1

        CBBVDataSet()
    }

    /**
     * Forwards to the host activity only while attached. After onDetach the call does nothing.
     */
    fun onButtonPressed(uri: Uri) {
        if (listener != null) {
            listener!!.onFragmentInteraction(uri)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The fragment refuses to attach to a host that does not implement the callback interface
        // and throws instead.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(
                context.toString()
                        + " must implement OnFragmentInteractionListener"
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    /**
     * These members are static, so a new fragment instance overwrites the views, adapters and
     * activity reference stored by an earlier one.
     */
    companion object {
        var GREENCOLOR = 0
        var CheckedHeightView = 0
        var CheckedHeightView2 = 0
        var uncheckedHeightView = 0
        var APPCOLOR = 0
        var GradientRes = 0
        var BorderRes = 0
        private lateinit var mImgInfo: ImageView
        var ToolTipView = false

        lateinit var mRrMiddleCurrencylist: RecyclerView
        lateinit var mRrMiddleReversal_Currency: RecyclerView
        /**
         * CBBVDataSet and CheckInfoViews act only when this is true. Nothing in this class sets
         * it.
         */
        var ViewSet: Boolean = false
        lateinit var mRrMiddleTrendCurrency: RecyclerView
        /**
         * SortDataCurrency replaces both lists with new objects on every call instead of clearing
         * them.
         */
        var FinalTrendDataList = ArrayList<CBBVModel>()
        var FinalReversalDataList = ArrayList<CBBVModel>()
        var Transparent = 0
        lateinit var lactivity: Activity

        lateinit var MiddleTrendAdapter: MiddleTrendCurrencyAdapter
        lateinit var MiddleReversalAdapter: MiddleReversalCurrencyAdapter
        lateinit var MiddleCurrencyAdapter: MiddleAllCurrencyAdapter

        @JvmStatic
        fun newInstance(): Middle {
            val fragment = Middle()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }


        /**
         * Sorts in place. A null delta throws inside the comparator, and the exception is printed
         * and not rethrown, so the caller goes on with the list in whatever order it then has.
         */
        fun DescendingSortingValue(CBBVModelArrayList: ArrayList<CBBVModel>) {
            try {
                // Sorts by delta from largest to smallest, e.g. [3, -1, 7] becomes [7, 3, -1].
                // Deltas are truncated with toInt() first, so 0.7 and 0.2 compare as equal and
                // keep their existing relative order because the sort is stable.
                Collections.sort(CBBVModelArrayList) { lhs, rhs ->
                    val lhsDelta = lhs.delta!!.toInt()
                    rhs.delta!!.toInt() - lhsDelta
                }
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

        /**
         * Refreshes existing adapters only, and creates none. If the builders have not run yet,
         * the lateinit access throws and the exception is printed. The all-data adapter gets the
         * shared source list itself, while the other two get the freshly built final lists.
         */
        fun CBBVDataSet() {
            try {
                if (!ToolTipView && ViewSet) {
                    SortDataCurrency()
                    MiddleCurrencyAdapter.replaceAndRefresh(HomeScreen.hmCBBVModelArrayList)
                    MiddleReversalAdapter.replaceAndRefresh(FinalReversalDataList)
                    MiddleTrendAdapter.replaceAndRefresh(FinalTrendDataList)
                }
            } catch (e: Exception) {
                print(e)
            }
        }


        /**
         * An empty source list builds nothing, and any adapter made earlier stays in place. The
         * copy passed in means later changes to the source list reach this adapter only through
         * replaceAndRefresh.
         */
        fun MiddleCurrencyAdapterCall() {
            try {
                if (!ToolTipView && HomeScreen.hmCBBVModelArrayList.size != 0) {
                    MiddleCurrencyAdapter = MiddleAllCurrencyAdapter(
                        lactivity,
                        ArrayList(HomeScreen.hmCBBVModelArrayList)
                    )
                    val mLayoutManager: LinearLayoutManager =
                        LinearLayoutManager(
                            lactivity,
                            RecyclerView.VERTICAL,
                            false
                        )
                    mRrMiddleCurrencylist.layoutManager = mLayoutManager
                    mRrMiddleCurrencylist.setAdapter(MiddleCurrencyAdapter)
                    MiddleCurrencyAdapter.setHasStableIds(true)
                }
            } catch (e: Exception) {
                print(e)
            }
        }

        /**
         * The adapter is handed the list object that FinalReversalDataList holds right now. The
         * next SortDataCurrency call assigns a new object, so this adapter sees new rows only
         * after CBBVDataSet passes them in.
         */
        fun MiddleReversal_CurrencyAdapterCall() {
            try {
                if (!ToolTipView && HomeScreen.hmCBBVModelArrayList.size != 0) {
                    SortDataCurrency()
                    MiddleReversalAdapter = MiddleReversalCurrencyAdapter(
                        lactivity,
                        FinalReversalDataList
                    )
                    val mLayoutManager: LinearLayoutManager =
                        LinearLayoutManager(
                            lactivity,
                            RecyclerView.VERTICAL,
                            false
                        )
                    mRrMiddleReversal_Currency.setLayoutManager(mLayoutManager)
                    mRrMiddleReversal_Currency.setAdapter(MiddleReversalAdapter)
                    MiddleReversalAdapter.setHasStableIds(true)
                }
            } catch (e: Exception) {
                print(e)
            }
        }

        fun MiddleTrendCurrencyAdapterCall() {
            try {
                // Writes an error-level log entry with an empty message when the list already has
                // an adapter. The rebuild below still goes ahead.
                if (mRrMiddleTrendCurrency.adapter != null) {
                    Log.e("AdapterSetRecyclerView", "")
                }
                if (!ToolTipView && HomeScreen.hmCBBVModelArrayList.size != 0) {
                    SortDataCurrency()
                    MiddleTrendAdapter = MiddleTrendCurrencyAdapter(
                        lactivity, FinalTrendDataList
                    )
                    val mLayoutManager: LinearLayoutManager =
                        LinearLayoutManager(
                            lactivity,
                            RecyclerView.VERTICAL,
                            false
                        )
                    mRrMiddleTrendCurrency.setLayoutManager(mLayoutManager)
                    mRrMiddleTrendCurrency.setAdapter(MiddleTrendAdapter)
                    MiddleTrendAdapter.setHasStableIds(true)
                }
            } catch (e: Exception) {
                print(e)
            }
        }

        // Trend list: the four largest positive and four most negative deltas;
        // reversal list: the four deltas closest to zero on each side.
        private fun SortDataCurrency() {
            // A delta of exactly zero counts as positive. A null delta throws here, and the
            // caller's try stops the whole refresh.
            val PosDeltaList: ArrayList<CBBVModel> = ArrayList<CBBVModel>()
            val NegDeltaList: ArrayList<CBBVModel> = ArrayList<CBBVModel>()
            for (obj in HomeScreen.hmCBBVModelArrayList) {
                if (obj.delta!!.toDouble() >= 0) {
                    PosDeltaList.add(obj)
                } else {
                    NegDeltaList.add(obj)
                }
            }

            DescendingSortingValue(PosDeltaList)
            DescendingSortingValue(NegDeltaList)

            // Fresh lists are assigned instead of clearing the old ones, so an adapter built
            // earlier keeps its previous list until replaceAndRefresh() hands it the new one.
            // With fewer than four deltas on a side, that side lists the ones there are.
            FinalTrendDataList = ArrayList<CBBVModel>()
            // Worked example: positives [9,5,3,2,1] and negatives [-1,-2,-6,-8,-10], each already
            // sorted descending. Trend becomes [9,5,3,2,-10,-8,-6,-2].
            FinalTrendDataList.addAll(PosDeltaList.take(4))
            FinalTrendDataList.addAll(NegDeltaList.takeLast(4).reversed())

            FinalReversalDataList = ArrayList<CBBVModel>()
            // Same example: takeLast(4) of the positives is [5,3,2,1], reversed to [1,2,3,5],
            // followed by [-1,-2,-6,-8]. Each side starts from the value nearest zero.
            FinalReversalDataList.addAll(PosDeltaList.takeLast(4).reversed())
            FinalReversalDataList.addAll(NegDeltaList.take(4))
        }

        /**
         * Re-applies the INFO_HELP visibility rule from onCreateView to the stored icon, but only
         * while ViewSet is true. If no view has been created yet, the lateinit access throws and
         * the exception is printed.
         */
        fun CheckInfoViews() {
            try {
                if (ViewSet) {
                    if (AppClass.INFO_HELP) {
                        mImgInfo.visibility = View.VISIBLE
                    } else if (!AppClass.INFO_HELP) {
                        mImgInfo.visibility = View.INVISIBLE
                    }
                }
            } catch (e: Exception) {
                print(e)
            }
        }
    }


}
