/*
 * Builds a fragment with three side-by-side columns, each tied to one symbol from a fixed list of
 * 30, plus a five-column grid for choosing symbols. onCreateView binds the views, most of them
 * into companion-object fields, and registers a one-time layout listener. That listener measures
 * the bar area, sets ViewSet and calls DataSet. DataSet loads the three selected keys from
 * preferences and refreshes each column from list data held by HomeScreen. The static refresh
 * functions can be called without an instance; they do nothing until ViewSet is true, and the ones
 * that check ToolTipView also skip while the info tooltip is open.
 */
package com.galroto.volumepitfx.Fragment

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galroto.volumepitfx.Activity.HomeScreen
import com.galroto.volumepitfx.Adapter.RightKeyAdapter
import com.galroto.volumepitfx.Application.AppClass
import com.galroto.volumepitfx.Model.KeyNameModel
import com.galroto.volumepitfx.R
import com.loopeer.shadow.ShadowView
import com.tooltip.OnDismissListener
import com.tooltip.Tooltip

/**
 * Acts as its own click handler for the key labels and header icons, and as the dismiss listener
 * for the tooltip shown by ToolTipShow. Almost all shared state lives in the companion object, so
 * every instance writes to the same static view references and the last one created wins.
 */
class Right : Fragment(), View.OnClickListener, OnDismissListener {
    /**
     * Called when the info tooltip closes. Clearing the flag lets the refresh functions in the
     * companion object, which return early while it is true, update the columns again.
     */
    override fun onDismiss() {
        ToolTipView = false
    }

    /**
     * Host callback set in onAttach and cleared in onDetach. It is null whenever the fragment is
     * detached, which onButtonPressed checks for.
     */
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Selection table that starts hidden. It is made visible when one of the three key labels is
     * tapped in onClick.
     */
    lateinit var TableView: View
    /**
     * Backing list for the symbol grid adapter. KeyListAdapter replaces it with a new list on each
     * call, so repeated calls do not add duplicate rows.
     */
    var KeyNameModelArrayList = ArrayList<KeyNameModel>()

    /**
     * Fixed symbol list filled in onCreateView. KeyListAdapter reads it, so it must be assigned
     * before that call or the lateinit access throws.
     */
    lateinit var arrayList: ArrayList<String>
    lateinit var mImgNotification: ImageView
    lateinit var mImgSetting: ImageView
    /**
     * Roots of the three included column layouts. They share one set of child ids, which is why
     * each column's children are looked up through its own root rather than through the fragment
     * view.
     */
    lateinit var PRView1: View
    lateinit var PRView2: View
    lateinit var PRView3: View
    /**
     * Container whose measured height, read once after layout in getViewHeight, is the full scale
     * for the price bars of all three columns.
     */
    private lateinit var mLlTotalProcess1: LinearLayout
    private lateinit var mLlTotalProcess3: LinearLayout
    private lateinit var mConstDay1: ConstraintLayout
    private lateinit var mConstDay2: ConstraintLayout
    private lateinit var mConstDay3: ConstraintLayout
    private lateinit var mShBtn1: ShadowView
    private lateinit var mShBtn2: ShadowView
    private lateinit var mShBtn3: ShadowView
    private lateinit var mcntView1: ConstraintLayout
    private lateinit var mcntView2: ConstraintLayout
    private lateinit var mcntView3: ConstraintLayout
    /**
     * Grid of selectable symbols. onClick tells its adapter to rebind after storing the tapped
     * column in AppClass.
     */
    private lateinit var mRrKeylist: RecyclerView

    /**
     * newInstance only passes an empty Bundle, so the arguments block has nothing to read.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated without attaching it to the container; the fragment framework
        // attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_right, container, false)
        // Every binding step runs inside one try. If any step throws, the rest is skipped and the
        // error is printed to standard output, but the inflated view is still returned. Fields not
        // yet assigned then throw on access, which the try blocks in the companion functions
        // catch.
        try {
            // Kept in a static field so that PRDataSet, which has no fragment instance, can
            // resolve dimension resources. The `!!` throws if the fragment has no activity, and
            // that is caught below.
            RightActivity = activity!!

            // Resolved once here and used by Candle_strengthDataSet as the color for a rising
            // value.
            GREENCOLOR = ContextCompat.getColor(activity!!, R.color.greenU)
            ColorCode = ContextCompat.getColor(activity!!, R.color.white)
            // The 30 symbols in the order they appear in the grid. The three default keys in the
            // companion object and in DataSet are all entries of this list.
            arrayList = arrayListOf<String>(
                "AUDCAD",
                "AUDCHF",
                "AUDJPY",
                "AUDNZD",
                "AUDUSD",
                "CADCHF",
                "CADJPY",
                "CHFJPY",
                "EURAUD",
                "EURCAD",
                "EURCHF",
                "EURGBP",
                "EURJPY",
                "EURNZD",
                "EURUSD",
                "GBPAUD",
                "GBPCAD",
                "GBPCHF",
                "GBPJPY",
                "GBPNZD",
                "GBPUSD",
                "NZDCAD",
                "NZDCHF",
                "NZDJPY",
                "NZDUSD",
                "USDCAD",
                "USDCHF",
                "USDJPY",
                "BTCUSD",
                "GOLD"
            )
            // Each of the three column views is an include of the same layout, so the lookups that
            // follow repeat once per column.
            PRView1 = view.findViewById<View>(R.id.PR_dataRaw1)
            PRView2 = view.findViewById<View>(R.id.PR_dataRaw2)
            PRView3 = view.findViewById<View>(R.id.PR_dataRaw3)
            // The info icon lives in the companion object so that CheckInfoViews can toggle it
            // later. INVISIBLE hides the icon but keeps its space in the layout, so the header
            // does not shift when the help setting changes.
            mImgInfo = view.findViewById<ImageView>(R.id.img_info)
            if (AppClass.INFO_HELP) {
                mImgInfo.visibility = View.VISIBLE
            } else if (!AppClass.INFO_HELP) {
                mImgInfo.visibility = View.INVISIBLE
            }
            // Resolved inside each column root, because a lookup of the same id from the fragment
            // view would only ever find the first column's child.
            mConstDay1 = PRView1.findViewById(R.id.Const)
            mConstDay2 = PRView2.findViewById(R.id.Const)
            mConstDay3 = PRView3.findViewById(R.id.Const)
            // Only column one's container is measured later. Its height is taken as the bar scale
            // for all three columns, which assumes the three includes lay out to the same height.
            mLlTotalProcess1 = PRView1.findViewById<LinearLayout>(R.id.ll_totalProcess)
            mLlProcesses1 = PRView1.findViewById<LinearLayout>(R.id.ll_processes)
            mTxtPer1 = PRView1.findViewById<TextView>(R.id.txt_per)
            mTxtValue1High = PRView1.findViewById<TextView>(R.id.txt_valueHigh)
            mTxtValue1Low = PRView1.findViewById<TextView>(R.id.txt_valueLow)
            mTxtValue1process = PRView1.findViewById<TextView>(R.id.txt_valueProcess)
            mTxtKeyValue1 = PRView1.findViewById<TextView>(R.id.txt_KeyValue)
            mShBtn1 = PRView1.findViewById<ShadowView>(R.id.sh_view)
            mcntView1 = PRView1.findViewById<ConstraintLayout>(R.id.cntView)
            mTxtBull1 = PRView1.findViewById<TextView>(R.id.txt_bull)
            mTxtBear1 = PRView1.findViewById<TextView>(R.id.txt_bear)

            mLlTotalProcess2 = PRView2.findViewById<LinearLayout>(R.id.ll_totalProcess)
            mLlProcesses2 = PRView2.findViewById<LinearLayout>(R.id.ll_processes)
            mTxtPer2 = PRView2.findViewById<TextView>(R.id.txt_per)
            mTxtValue2High = PRView2.findViewById<TextView>(R.id.txt_valueHigh)
            mTxtValue2Low = PRView2.findViewById<TextView>(R.id.txt_valueLow)
            mTxtValue2process = PRView2.findViewById<TextView>(R.id.txt_valueProcess)
            mTxtKeyValue2 = PRView2.findViewById<TextView>(R.id.txt_KeyValue)
            mShBtn2 = PRView2.findViewById<ShadowView>(R.id.sh_view)
            mcntView2 = PRView2.findViewById<ConstraintLayout>(R.id.cntView)
            mTxtBull2 = PRView2.findViewById<TextView>(R.id.txt_bull)
            mTxtBear2 = PRView2.findViewById<TextView>(R.id.txt_bear)

            mLlTotalProcess3 = PRView3.findViewById<LinearLayout>(R.id.ll_totalProcess)
            mLlProcesses3 = PRView3.findViewById<LinearLayout>(R.id.ll_processes)
            mTxtPer3 = PRView3.findViewById<TextView>(R.id.txt_per)
            mTxtValue3High = PRView3.findViewById<TextView>(R.id.txt_valueHigh)
            mTxtValue3Low = PRView3.findViewById<TextView>(R.id.txt_valueLow)
            mTxtValue3process = PRView3.findViewById<TextView>(R.id.txt_valueProcess)
            mTxtKeyValue3 = PRView3.findViewById<TextView>(R.id.txt_KeyValue)
            mShBtn3 = PRView3.findViewById<ShadowView>(R.id.sh_view)
            mcntView3 = PRView3.findViewById<ConstraintLayout>(R.id.cntView)
            mTxtBull3 = PRView3.findViewById<TextView>(R.id.txt_bull)
            mTxtBear3 = PRView3.findViewById<TextView>(R.id.txt_bear)
            // Clipping to the outline keeps grid items inside the view's outline, for example a
            // rounded background, while they scroll.
            mRrKeylist = view.findViewById<RecyclerView>(R.id.rr_Keylist)
            mRrKeylist.setClipToOutline(true)
            TableView = view.findViewById<View>(R.id.tableView)
            mImgSetting = view.findViewById<ImageView>(R.id.img_setting)
            mImgNotification = view.findViewById<ImageView>(R.id.img_notification)
            // Every listener below points to this fragment. onClick tells the sources apart by
            // reference identity.
            mImgSetting.setOnClickListener(this)
            mImgNotification.setOnClickListener(this)
            mImgInfo.setOnClickListener(this)
            mTxtKeyValue1.setOnClickListener(this)
            mTxtKeyValue2.setOnClickListener(this)
            mTxtKeyValue3.setOnClickListener(this)
            // getMetrics fills the passed object in place, so the resources' metrics object is
            // overwritten with the display's current size before width is read.
            val displayMetrics = resources.displayMetrics
            activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
            val height = displayMetrics.heightPixels
            val width = displayMetrics.widthPixels
            // Sets each column to 38 percent of the screen width, using integer arithmetic. For
            // example, 1080 px wide gives 1080 * 38 = 41040, then 41040 / 100 = 410 px per column.
            val w4 = width * 38 / 100
            AppClass().SetLayoutWidth(PRView1, w4)
            AppClass().SetLayoutWidth(PRView2, w4)
            AppClass().SetLayoutWidth(PRView3, w4)
            // The grid is bound first. getViewHeight only registers a listener, so column data is
            // not filled until the first layout pass finishes.
            KeyListAdapter()
            getViewHeight()
        } catch (e: Exception) {
            print(e)
        }
        return view
    }

    /**
     * Waits for the first global layout, because measured heights are zero before that. The
     * listener reads the container height, removes itself so the work runs only once per view
     * tree, and then starts the first data refresh.
     */
    private fun getViewHeight() {
        try {
            mLlTotalProcess1.getViewTreeObserver()
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Stored statically because PRDataSet scales every bar against this pixel
                        // height. If it stays 0, every bar falls back to the minimum height.
                        RIGHT_CandleProcess_Height = mLlTotalProcess1.getMeasuredHeight()
                        // The older removal method is the one available below Jelly Bean, so the
                        // branch picks the call by API level. Both branches detach this same
                        // listener.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            @Suppress("DEPRECATION")
                            mLlTotalProcess1.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this)
                        } else {
                            mLlTotalProcess1.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this)
                        }
                        // The flag must be set before DataSet runs. TrendingVolumeDataSet,
                        // PRDataSet and Candle_strengthDataSet all check ViewSet and would skip
                        // their updates if it were still false.
                        ViewSet = true
                        DataSet()
                    }
                })
        } catch (e: Exception) {
            print(e)
        }
    }


    /**
     * Wraps each symbol string in a KeyNameModel and binds the list to the grid. The fragment
     * itself is handed to the adapter as the third argument.
     */
    fun KeyListAdapter() {
        try {
            // A new list is created on each call, so calling this again rebuilds the 30 rows
            // instead of appending to the old ones.
            KeyNameModelArrayList = ArrayList<KeyNameModel>()
            for (i in arrayList.indices) {
                val keyNameModel = KeyNameModel()
                keyNameModel.keyName = arrayList[i]
                KeyNameModelArrayList.add(keyNameModel)
            }
            val rightKeyAdapter =
                RightKeyAdapter(
                    activity!!,
                    KeyNameModelArrayList,
                    this
                )
            val mLayoutManager = LinearLayoutManager(
                activity,
                LinearLayoutManager.VERTICAL,
                false
            )
            mRrKeylist.layoutManager = mLayoutManager
            // This grid manager with 5 spans is the layout manager the RecyclerView ends up with.
            // With 30 symbols that gives 6 full rows.
            val layoutManager: GridLayoutManager =
                GridLayoutManager(activity, 5)
            mRrKeylist.layoutManager = layoutManager
            mRrKeylist.adapter = rightKeyAdapter
        } catch (e: Exception) {
            print(e)
        }
    }

    /**
     * Dispatches by comparing references to the bound views. A tap on a key label opens the
     * selection table for that column. The header icons open settings, open notifications, or show
     * the info tooltip.
     */
    override fun onClick(view: View?) {
        try {
            // Tapping a key label records which column, 1 to 3, is being edited and that column's
            // current key in AppClass. The grid is then told to rebind, so its rows are redrawn
            // while the table is shown.
            if (view === mTxtKeyValue1) {
                Log.e("SelectedKey", ": $SelectedKey1")
                AppClass.MULTISELECTION = SelectedKey1
                AppClass.RIGHT_KEY_COLUMN = 1
                // notifyDataSetChanged rebinds every row. If no adapter is set, the `!!` throws
                // and the catch below skips showing the table.
                mRrKeylist.getAdapter()!!.notifyDataSetChanged();
                TableView.visibility = View.VISIBLE
            } else if (view === mTxtKeyValue2) {
                AppClass.MULTISELECTION = SelectedKey2
                AppClass.RIGHT_KEY_COLUMN = 2
                mRrKeylist.getAdapter()!!.notifyDataSetChanged();
                TableView.visibility = View.VISIBLE
            } else if (view === mTxtKeyValue3) {
                AppClass.MULTISELECTION = SelectedKey3
                AppClass.RIGHT_KEY_COLUMN = 3
                mRrKeylist.getAdapter()!!.notifyDataSetChanged();
                TableView.visibility = View.VISIBLE
            } else if (view === mImgSetting) {
                // Both header actions are handed to static HomeScreen helpers together with the
                // host activity.
                HomeScreen.SettingsPage(activity!!)
            } else if (view === mImgNotification) {
                HomeScreen.NotificationPage(activity!!)
            } else if (view === mImgInfo) {
                // The message comes from a string resource and the tooltip opens below the icon.
                // While it is open, the refresh functions that check ToolTipView skip their
                // updates.
                ToolTipShow(mImgInfo, activity!!.resources.getString(R.string.comparInfo), Gravity.BOTTOM)
            }
        } catch (e: Exception) {
            print(e)
        }
    }

    /**
     * Forwards to the host only while one is attached. After onDetach the listener is null and the
     * call does nothing.
     */
    fun onButtonPressed(uri: Uri) {
        if (listener != null) {
            listener!!.onFragmentInteraction(uri)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the interface. Any other context makes attachment fail with a
        // RuntimeException that names the context.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference means onButtonPressed does nothing after detach, and the fragment
        // no longer holds on to the activity through this field.
        listener = null
    }


    /**
     * Shows a dismissible tooltip anchored to the given view, with the given gravity. It also
     * raises the ToolTipView flag that pauses the column refresh functions until onDismiss lowers
     * it.
     */
    private fun ToolTipShow(view: View, msg: String, position: Int) {
        try {
            // Set before the tooltip is built, so a refresh that arrives while the tooltip is
            // being shown already sees the pause. If building throws, the flag stays true until a
            // later tooltip is dismissed.
            ToolTipView = true
            val toolTip: Tooltip = Tooltip.Builder(view)
                .setText(msg)
                .setCancelable(true).setDismissOnClick(true)
                .setBackgroundColor(
                    ContextCompat.getColor(
                        activity!!,
                        R.color.popupback
                    )
                )
                .setTextColor(ContextCompat.getColor(activity!!, R.color.white))
                .setCornerRadius(resources.getDimension(R.dimen._3dp))
                .setGravity(position)
                .setOnDismissListener(this).build()
            toolTip.show()
        } catch (e: Exception) {
            print(e)
        }
    }

    /**
     * Only defers to the base class. Hiding or showing the fragment does not pause or trigger any
     * refresh.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    /**
     * Contract the host activity must implement; onAttach enforces it. It carries a single Uri
     * callback.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    /**
     * Static state shared by every instance and by callers that have no fragment reference. The
     * view fields are reassigned each time onCreateView runs, so they always point at the most
     * recently created view tree.
     */
    companion object {
        /**
         * The three key labels. DataSet writes the selected symbols into them, and onClick
         * compares against them to find out which column was tapped.
         */
        lateinit var mTxtKeyValue1: TextView
        lateinit var mTxtKeyValue2: TextView
        lateinit var mTxtKeyValue3: TextView
        /**
         * Bull and bear labels per column, written only by TrendingVolumeDataSet.
         */
        lateinit var mTxtBull1: TextView
        lateinit var mTxtBear1: TextView
        lateinit var mTxtBull2: TextView
        lateinit var mTxtBear2: TextView
        lateinit var mTxtBull3: TextView
        lateinit var mTxtBear3: TextView
        /**
         * Percentage labels per column, written only by Candle_strengthDataSet.
         */
        lateinit var mTxtPer1: TextView
        lateinit var mTxtPer2: TextView
        lateinit var mTxtPer3: TextView
        /**
         * Defaults used before DataSet has run. They match the fallback values DataSet passes when
         * reading preferences, so both start from the same three symbols.
         */
        var SelectedKey1 = "EURUSD"
        var SelectedKey2 = "AUDCAD"
        var SelectedKey3 = "EURAUD"
        /**
         * Both colors hold resolved color ints assigned in onCreateView and stay 0 until then.
         */
        var ColorCode = 0
        var GREENCOLOR = 0
        /**
         * True while the info tooltip is open. Set in ToolTipShow and cleared in onDismiss. The
         * refresh functions check it to avoid changing the columns behind the tooltip.
         */
        var ToolTipView = false
        /**
         * Assigned in onCreateView and used by PRDataSet for resource lookups. Accessing it before
         * that throws, and the access is caught inside PRDataSet.
         */
        lateinit var RightActivity: Activity
        /**
         * Bar and price labels for column one. PRDataSet sets the bar height and the high, low and
         * current price text.
         */
        lateinit var mLlProcesses1: LinearLayout
        lateinit var mTxtValue1High: TextView
        lateinit var mTxtValue1Low: TextView
        lateinit var mTxtValue1process: TextView
        /**
         * Pixel height of the bar container, captured once after the first layout and used as the
         * 100 percent mark when sizing the bars.
         */
        var RIGHT_CandleProcess_Height = 0
        /**
         * Assigned only in the layout callback, and only to true. CheckInfoViews and the three
         * refresh functions act only once it is set.
         */
        var ViewSet = false
        private lateinit var mImgInfo: ImageView

        /**
         * Column two's counterparts of the column one fields above, all written by PRDataSet.
         */
        lateinit var mLlTotalProcess2: LinearLayout
        lateinit var mLlProcesses2: LinearLayout
        lateinit var mTxtValue2High: TextView
        lateinit var mTxtValue2Low: TextView
        lateinit var mTxtValue2process: TextView

        /**
         * Column three's counterparts, all written by PRDataSet.
         */
        lateinit var mLlProcesses3: LinearLayout
        lateinit var mTxtValue3High: TextView
        lateinit var mTxtValue3Low: TextView
        lateinit var mTxtValue3process: TextView

        /**
         * Creates the fragment with an empty argument bundle. All state comes from preferences and
         * HomeScreen's lists instead of arguments.
         */
        @JvmStatic
        fun newInstance(): Right {
            val fragment = Right()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

        /**
         * Colors each column's bull and bear percentages by comparing the current list in
         * HomeScreen against the previous snapshot. A rise shows green, a fall red, no change
         * white. It runs only when the tooltip is closed, the view is laid out, and both lists are
         * non-empty.
         */
        fun TrendingVolumeDataSet() {
            try {
                if (!ToolTipView && ViewSet) {
                    if (HomeScreen.hmTrendingVolumesModelArrayList.size != 0) {
                        if (HomeScreen.hmOLDDATA_TrendingVolumesModelArrayList.size != 0) {
                            var OLD_Bull_value1 = 0.0
                            var OLD_Bear_value1 = 0.0
                            var OLD_Bull_value2 = 0.0
                            var OLD_Bear_value2 = 0.0
                            var OLD_Bull_value3 = 0.0
                            var OLD_Bear_value3 = 0.0
                            // Collects the previous values for the three selected keys. A key
                            // missing from the snapshot keeps 0.0, so any positive current value
                            // counts as a rise. If a key appears more than once, the last entry
                            // wins.
                            for (trendingVolumesModel in HomeScreen.hmOLDDATA_TrendingVolumesModelArrayList) {
                                if (trendingVolumesModel.keyName == SelectedKey1) {
                                    OLD_Bull_value1 = trendingVolumesModel.bullValue.toDouble()
                                    OLD_Bear_value1 = trendingVolumesModel.bearValue.toDouble()
                                }
                                if (trendingVolumesModel.keyName == SelectedKey2) {
                                    OLD_Bull_value2 = trendingVolumesModel.bullValue.toDouble()
                                    OLD_Bear_value2 = trendingVolumesModel.bearValue.toDouble()
                                }
                                if (trendingVolumesModel.keyName == SelectedKey3) {
                                    OLD_Bull_value3 = trendingVolumesModel.bullValue.toDouble()
                                    OLD_Bear_value3 = trendingVolumesModel.bearValue.toDouble()
                                }
                            }
                            // Each matching current entry overwrites the labels, so with duplicate
                            // keys the last entry decides the text shown. A value string that is
                            // not a number throws, which stops the pass for all three columns.
                            for (trendingVolumesModel in HomeScreen.hmTrendingVolumesModelArrayList) {
                                if (ViewSet) {
                                    if (trendingVolumesModel.keyName == SelectedKey1) {
                                        val bullDouble: Double =
                                            trendingVolumesModel.bullValue.toDouble()
                                        val bearDouble: Double =
                                            trendingVolumesModel.bearValue.toDouble()
                                        // Worked example: previous 52.0 and current 55.4 takes the
                                        // first branch and shows "55" followed by "%" in green. If
                                        // either value is NaN, none of the three comparisons holds
                                        // and the label keeps its old text.
                                        if (OLD_Bull_value1 < bullDouble) {
                                            mTxtBull1.setText(
                                                Html.fromHtml(
                                                    "BULLS <font color=" + Color.GREEN + ">" + String.format(
                                                        "%,.0f",
                                                        bullDouble
                                                    ) + "%" + "</font>"
                                                )
                                            )
                                        } else if (OLD_Bull_value1 > bullDouble) {
                                            mTxtBull1.setText(
                                                Html.fromHtml(
                                                    "BULLS <font color=" + Color.RED + ">" + String.format(
                                                        "%,.0f",
                                                        bullDouble
                                                    ) + "%" + "</font>"
                                                )
                                            )
                                        } else if (OLD_Bull_value1 == bullDouble) {
                                            mTxtBull1.setText(
                                                Html.fromHtml(
                                                    "BULLS <font color=" + Color.WHITE + ">" + String.format(
                                                        "%,.0f",
                                                        bullDouble
                                                    ) + "%" + "</font>"
                                                )
                                            )
                                        }
                                        // Bears follow the same three-way rule on their own
                                        // previous value, independently of the bulls result, so
                                        // the two labels can show different colors.
                                        if (OLD_Bear_value1 < bearDouble) {
                                            mTxtBear1.setText(
                                                Html.fromHtml(
                                                    "BEARS <font color=" + Color.GREEN + ">" + String.format(
                                                        "%,.0f",
                                                        bearDouble
                                                    ) + "%" + "</font>"
                                                )
                                            )
                                        } else if (OLD_Bear_value1 > bearDouble) {
                                            mTxtBear1.setText(
                                                Html.fromHtml(
                                                    "BEARS <font color=" + Color.RED + ">" + String.format(
                                                        "%,.0f",
                                                        bearDouble
                                                    ) + "%" + "</font>"
                                                )
                                            )
                                        } else if (OLD_Bear_value1 == bearDouble) {
                                            mTxtBear1.setText(
                                                Html.fromHtml(
                                                    "BEARS <font color=" + Color.WHITE + ">" + String.format(
                                                        "%,.0f",
                                                        bearDouble
                                                    ) + "%" + "</font>"
                                                )
                                            )
                                        }
                                    }
                                    // Column two repeats column one's comparison using
                                    // OLD_Bull_value2 and OLD_Bear_value2, and writes to its own
                                    // labels.
                                    if (trendingVolumesModel.keyName == SelectedKey2) {
                                        val bullDouble: Double =
                                            trendingVolumesModel.bullValue.toDouble()
                                        val bearDouble: Double =
                                            trendingVolumesModel.bearValue.toDouble()
                                        if (OLD_Bull_value2 < bullDouble) {
                                            mTxtBull2.setText(
                                                Html.fromHtml(
                                                    "BULLS <font color=" + Color.GREEN + ">" + String.format(
                                                        "%,.0f",
                                                        bullDouble
                                                    ) + "%" + "</font>"
                                                )
                                            )
                                        } else if (OLD_Bull_value2 > bullDouble) {
                                            mTxtBull2.setText(
                                                Html.fromHtml(
                                                    "BULLS <font color=" + Color.RED + ">" + String.format(
                                                        "%,.0f",
                                                        bullDouble
                                                    ) + "%" + "</font>"
                                                )
                                            )
                                        } else if (OLD_Bull_value2 == bullDouble) {
                                            mTxtBull2.setText(
                                                Html.fromHtml(
                                                    "BULLS <font color=" + Color.WHITE + ">" + String.format(
                                                        "%,.0f",
                                                        bullDouble
                                                    ) + "%" + "</font>"
                                                )
                                            )
                                        }
                                        if (OLD_Bear_value2 < bearDouble) {
                                            mTxtBear2.setText(
                                                Html.fromHtml(
                                                    "BEARS <font color=" + Color.GREEN + ">" + String.format(
                                                        "%,.0f",
                                                        bearDouble
                                                    ) + "%" + "</font>"
                                                )
                                            )
                                        } else if (OLD_Bear_value2 > bearDouble) {
                                            mTxtBear2.setText(
                                                Html.fromHtml(
                                                    "BEARS <font color=" + Color.RED + ">" + String.format(
                                                        "%,.0f",
                                                        bearDouble
                                                    ) + "%" + "</font>"
                                                )
                                            )
                                        } else if (OLD_Bear_value2 == bearDouble) {
                                            mTxtBear2.setText(
                                                Html.fromHtml(
                                                    "BEARS <font color=" + Color.WHITE + ">" + String.format(
                                                        "%,.0f",
                                                        bearDouble
                                                    ) + "%" + "</font>"
                                                )
                                            )
                                        }
                                    }
                                    // Column three repeats the same comparison using the third
                                    // pair of previous values.
                                    if (trendingVolumesModel.keyName == SelectedKey3) {
                                        val bullDouble: Double =
                                            trendingVolumesModel.bullValue.toDouble()
                                        val bearDouble: Double =
                                            trendingVolumesModel.bearValue.toDouble()
                                        if (OLD_Bull_value3 < bullDouble) {
                                            mTxtBull3.setText(
                                                Html.fromHtml(
                                                    "BULLS <font color=" + Color.GREEN + ">" + String.format(
                                                        "%,.0f",
                                                        bullDouble
                                                    ) + "%" + "</font>"
                                                )
                                            )
                                        } else if (OLD_Bull_value3 > bullDouble) {
                                            mTxtBull3.setText(
                                                Html.fromHtml(
                                                    "BULLS <font color=" + Color.RED + ">" + String.format(
                                                        "%,.0f",
                                                        bullDouble
                                                    ) + "%" + "</font>"
                                                )
                                            )
                                        } else if (OLD_Bull_value3 == bullDouble) {
                                            mTxtBull3.setText(
                                                Html.fromHtml(
                                                    "BULLS <font color=" + Color.WHITE + ">" + String.format(
                                                        "%,.0f",
                                                        bullDouble
                                                    ) + "%" + "</font>"
                                                )
                                            )
                                        }
                                        if (OLD_Bear_value3 < bearDouble) {
                                            mTxtBear3.setText(
                                                Html.fromHtml(
                                                    "BEARS <font color=" + Color.GREEN + ">" + String.format(
                                                        "%,.0f",
                                                        bearDouble
                                                    ) + "%" + "</font>"
                                                )
                                            )
                                        } else if (OLD_Bear_value3 > bearDouble) {
                                            mTxtBear3.setText(
                                                Html.fromHtml(
                                                    "BEARS <font color=" + Color.RED + ">" + String.format(
                                                        "%,.0f",
                                                        bearDouble
                                                    ) + "%" + "</font>"
                                                )
                                            )
                                        } else if (OLD_Bear_value3 == bearDouble) {
                                            mTxtBear3.setText(
                                                Html.fromHtml(
                                                    "BEARS <font color=" + Color.WHITE + ">" + String.format(
                                                        "%,.0f",
                                                        bearDouble
                                                    ) + "%" + "</font>"
                                                )
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                print(e)
            }
        }


        /**
         * Sizes each column's price bar by where the current price sits between the yearly low and
         * high, and prints those three prices. Unlike the other refresh functions, it checks only
         * the tooltip flag at the top and tests ViewSet for each entry.
         */
        fun PRDataSet() {
            try {
                if (!ToolTipView) {
                    if (HomeScreen.hmPRModelArrayList.size != 0) {
                        for (prModel in HomeScreen.hmPRModelArrayList) {
                            if (ViewSet) {
                                if (prModel.keyName == SelectedKey1) {
                                    // h is the yearly range and p is how far the current price is
                                    // above the low. Both are parsed from strings, so a
                                    // non-numeric value throws and ends the whole pass.
                                    val h: Double =
                                        prModel.yearlyHigh.toDouble() - prModel.yearlyLow.toDouble()
                                    val p: Double =
                                        prModel.currentPrice.toDouble() - prModel.yearlyLow.toDouble()
                                    // Position as a percentage of the range. For high 1.20, low
                                    // 1.00 and current 1.05: h = 0.20, p = 0.05, result = 25. A
                                    // price above the high gives more than 100.
                                    var result = p * 100 / h
                                    // getDimension returns pixels for the current density, so the
                                    // floor is in the same unit as the measured container height.
                                    val h5px: Float =
                                        RightActivity.getResources().getDimension(R.dimen._15dp)
                                    val pSet: Double = RIGHT_CandleProcess_Height.toDouble()
                                    // Converts the percentage to pixels of the measured container.
                                    // Continuing the example: 25 * 400 / 100 = 100 px. Above 100
                                    // percent the bar grows past the container height, because
                                    // there is no upper limit.
                                    result = result * pSet / 100
                                    // Floors the bar at the _15dp dimension so that a price at or
                                    // below the yearly low still shows a visible bar. A NaN
                                    // result, as when high, low and current are all equal, is not
                                    // above the floor either, so it gets the minimum too.
                                    result =
                                        if (!(result > h5px)) h5px.toDouble() else result
                                    // When high equals low and the current price is above them, p
                                    // * 100 / 0 is positive infinity. That passes the floor above,
                                    // so it is caught here by its string form and drawn at the
                                    // minimum height.
                                    if (result.toString() == "Infinity") {
                                        AppClass().SetLayoutHeight(mLlProcesses1, h5px.toInt())
                                    } else {
                                        AppClass().SetLayoutHeight(mLlProcesses1, result.toInt())
                                    }
                                    // Counts the characters before the first dot, to choose how
                                    // many decimals to show. A leading minus sign counts as one
                                    // character.
                                    val High = prModel.yearlyHigh.split(".")[0].toCharArray()
                                    val Low = prModel.yearlyLow.split(".")[0].toCharArray()
                                    val Current_price =
                                        prModel.currentPrice.split(".")[0].toCharArray()
                                    // Fewer integer digits get more decimals: 1 or 2 gives 4, 3
                                    // gives 3, 4 gives 2, and anything else gives 1. Examples:
                                    // "1.08345" becomes "1.0835", "145.2" becomes "145.200",
                                    // "1934.5" becomes "1934.50", "28000.1" stays "28000.1".
                                    if (High.size == 1 || High.size == 2) {
                                        mTxtValue1High.setText(
                                            String.format(
                                                "%.4f",
                                                prModel.yearlyHigh.toDouble()
                                            )
                                        )
                                    } else if (High.size == 3) {
                                        mTxtValue1High.setText(
                                            String.format(
                                                "%.3f",
                                                prModel.yearlyHigh.toDouble()
                                            )
                                        )
                                    } else if (High.size == 4) {
                                        mTxtValue1High.setText(
                                            String.format(
                                                "%.2f",
                                                prModel.yearlyHigh.toDouble()
                                            )
                                        )
                                    } else {
                                        mTxtValue1High.setText(
                                            String.format(
                                                "%.1f",
                                                prModel.yearlyHigh.toDouble()
                                            )
                                        )
                                    }
                                    // The yearly low uses the same digit-count rule, based on its
                                    // own integer part, so high and low can end up with different
                                    // decimal counts.
                                    if (Low.size == 1 || Low.size == 2) {
                                        mTxtValue1Low.setText(
                                            String.format(
                                                "%.4f",
                                                prModel.yearlyLow.toDouble()
                                            )
                                        )
                                    } else if (Low.size == 3) {
                                        mTxtValue1Low.setText(
                                            String.format(
                                                "%.3f",
                                                prModel.yearlyLow.toDouble()
                                            )
                                        )
                                    } else if (Low.size == 4) {
                                        mTxtValue1Low.setText(
                                            String.format(
                                                "%.2f",
                                                prModel.yearlyLow.toDouble()
                                            )
                                        )
                                    } else {
                                        mTxtValue1Low.setText(
                                            String.format(
                                                "%.1f",
                                                prModel.yearlyLow.toDouble()
                                            )
                                        )
                                    }
                                    // The current price label follows the same rule, based on the
                                    // current price's integer part.
                                    if (Current_price.size == 1 || Current_price.size == 2) {
                                        mTxtValue1process.setText(
                                            String.format(
                                                "%.4f",
                                                prModel.currentPrice.toDouble()
                                            )
                                        )
                                    } else if (Current_price.size == 3) {
                                        mTxtValue1process.setText(
                                            String.format(
                                                "%.3f",
                                                prModel.currentPrice.toDouble()
                                            )
                                        )
                                    } else if (Current_price.size == 4) {
                                        mTxtValue1process.setText(
                                            String.format(
                                                "%.2f",
                                                prModel.currentPrice.toDouble()
                                            )
                                        )
                                    } else {
                                        mTxtValue1process.setText(
                                            String.format(
                                                "%.1f",
                                                prModel.currentPrice.toDouble()
                                            )
                                        )
                                    }
                                }
                                // Column two repeats column one's bar and label logic against
                                // mLlProcesses2 and the column two text views.
                                if (prModel.keyName == SelectedKey2) {
                                    val h: Double =
                                        prModel.yearlyHigh.toDouble() - prModel.yearlyLow.toDouble()
                                    val p: Double =
                                        prModel.currentPrice.toDouble() - prModel.yearlyLow.toDouble()
                                    var result = p * 100 / h
                                    val pSet: Double = RIGHT_CandleProcess_Height.toDouble()
                                    // Here the scaling happens before the floor is read, a
                                    // different order from column one. The result is the same,
                                    // because the floor is compared only after scaling.
                                    result = result * pSet / 100
                                    val h5px: Float =
                                        RightActivity.getResources().getDimension(R.dimen._15dp)
                                    result =
                                        if (!(result > h5px)) h5px.toDouble() else result
                                    if (result.toString() == "Infinity") {
                                        AppClass().SetLayoutHeight(mLlProcesses2, h5px.toInt())
                                    } else {
                                        AppClass().SetLayoutHeight(mLlProcesses2, result.toInt())
                                    }
                                    val High = prModel.yearlyHigh.split(".")[0].toCharArray()
                                    val Low = prModel.yearlyLow.split(".")[0].toCharArray()
                                    val Current_price =
                                        prModel.currentPrice.split(".")[0].toCharArray()
                                    if (High.size == 1 || High.size == 2) {
                                        mTxtValue2High.setText(
                                            String.format(
                                                "%.4f",
                                                prModel.yearlyHigh.toDouble()
                                            )
                                        )
                                    } else if (High.size == 3) {
                                        mTxtValue2High.setText(
                                            String.format(
                                                "%.3f",
                                                prModel.yearlyHigh.toDouble()
                                            )
                                        )
                                    } else if (High.size == 4) {
                                        mTxtValue2High.setText(
                                            String.format(
                                                "%.2f",
                                                prModel.yearlyHigh.toDouble()
                                            )
                                        )
                                    } else {
                                        mTxtValue2High.setText(
                                            String.format(
                                                "%.1f",
                                                prModel.yearlyHigh.toDouble()
                                            )
                                        )
                                    }
                                    if (Low.size == 1 || Low.size == 2) {
                                        mTxtValue2Low.setText(
                                            String.format(
                                                "%.4f",
                                                prModel.yearlyLow.toDouble()
                                            )
                                        )
                                    } else if (Low.size == 3) {
                                        mTxtValue2Low.setText(
                                            String.format(
                                                "%.3f",
                                                prModel.yearlyLow.toDouble()
                                            )
                                        )
                                    } else if (Low.size == 4) {
                                        mTxtValue2Low.setText(
                                            String.format(
                                                "%.2f",
                                                prModel.yearlyLow.toDouble()
                                            )
                                        )
                                    } else {
                                        mTxtValue2Low.setText(
                                            String.format(
                                                "%.1f",
                                                prModel.yearlyLow.toDouble()
                                            )
                                        )
                                    }
                                    if (Current_price.size == 1 || Current_price.size == 2) {
                                        mTxtValue2process.setText(
                                            String.format(
                                                "%.4f",
                                                prModel.currentPrice.toDouble()
                                            )
                                        )
                                    } else if (Current_price.size == 3) {
                                        mTxtValue2process.setText(
                                            String.format(
                                                "%.3f",
                                                prModel.currentPrice.toDouble()
                                            )
                                        )
                                    } else if (Current_price.size == 4) {
                                        mTxtValue2process.setText(
                                            String.format(
                                                "%.2f",
                                                prModel.currentPrice.toDouble()
                                            )
                                        )
                                    } else {
                                        mTxtValue2process.setText(
                                            String.format(
                                                "%.1f",
                                                prModel.currentPrice.toDouble()
                                            )
                                        )
                                    }
                                }
                                // Column three repeats the same bar sizing and price formatting
                                // for the third key.
                                if (prModel.keyName == SelectedKey3) {
                                    val h: Double =
                                        prModel.yearlyHigh.toDouble() - prModel.yearlyLow.toDouble()
                                    val p: Double =
                                        prModel.currentPrice.toDouble() - prModel.yearlyLow.toDouble()
                                    var result = p * 100 / h
                                    val pSet: Double = RIGHT_CandleProcess_Height.toDouble()
                                    result = result * pSet / 100
                                    val h5px: Float =
                                        RightActivity.getResources().getDimension(R.dimen._15dp)
                                    result =
                                        if (!(result > h5px)) h5px.toDouble() else result
                                    if (result.toString() == "Infinity") {
                                        AppClass().SetLayoutHeight(mLlProcesses3, h5px.toInt())
                                    } else {
                                        AppClass().SetLayoutHeight(mLlProcesses3, result.toInt())
                                    }
                                    val High = prModel.yearlyHigh.split(".")[0].toCharArray()
                                    val Low = prModel.yearlyLow.split(".")[0].toCharArray()
                                    val Current_price =
                                        prModel.currentPrice.split(".")[0].toCharArray()
                                    if (High.size == 1 || High.size == 2) {
                                        mTxtValue3High.setText(
                                            String.format(
                                                "%.4f",
                                                prModel.yearlyHigh.toDouble()
                                            )
                                        )
                                    } else if (High.size == 3) {
                                        mTxtValue3High.setText(
                                            String.format(
                                                "%.3f",
                                                prModel.yearlyHigh.toDouble()
                                            )
                                        )
                                    } else if (High.size == 4) {
                                        mTxtValue3High.setText(
                                            String.format(
                                                "%.2f",
                                                prModel.yearlyHigh.toDouble()
                                            )
                                        )
                                    } else {
                                        mTxtValue3High.setText(
                                            String.format(
                                                "%.1f",
                                                prModel.yearlyHigh.toDouble()
                                            )
                                        )
                                    }
                                    if (Low.size == 1 || Low.size == 2) {
                                        mTxtValue3Low.setText(
                                            String.format(
                                                "%.4f",
                                                prModel.yearlyLow.toDouble()
                                            )
                                        )
                                    } else if (Low.size == 3) {
                                        mTxtValue3Low.setText(
                                            String.format(
                                                "%.3f",
                                                prModel.yearlyLow.toDouble()
                                            )
                                        )
                                    } else if (Low.size == 4) {
                                        mTxtValue3Low.setText(
                                            String.format(
                                                "%.2f",
                                                prModel.yearlyLow.toDouble()
                                            )
                                        )
                                    } else {
                                        mTxtValue3Low.setText(
                                            String.format(
                                                "%.1f",
                                                prModel.yearlyLow.toDouble()
                                            )
                                        )
                                    }
                                    if (Current_price.size == 1 || Current_price.size == 2) {
                                        mTxtValue3process.setText(
                                            String.format(
                                                "%.4f",
                                                prModel.currentPrice.toDouble()
                                            )
                                        )
                                    } else if (Current_price.size == 3) {
                                        mTxtValue3process.setText(
                                            String.format(
                                                "%.3f",
                                                prModel.currentPrice.toDouble()
                                            )
                                        )
                                    } else if (Current_price.size == 4) {
                                        mTxtValue3process.setText(
                                            String.format(
                                                "%.2f",
                                                prModel.currentPrice.toDouble()
                                            )
                                        )
                                    } else {
                                        mTxtValue3process.setText(
                                            String.format(
                                                "%.1f",
                                                prModel.currentPrice.toDouble()
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                print(e)
            }
        }


        /**
         * Colors each column's percentage by comparing it with the previous snapshot. A rise uses
         * GREENCOLOR, a fall red, no change black. It requires the tooltip to be closed, the view
         * to be laid out, and both the current and previous lists to be non-empty.
         */
        fun Candle_strengthDataSet() {
            try {
                if (!ToolTipView && ViewSet) {
                    if (HomeScreen.hmOLDDATA_Candle_strengthModelArrayList.size != 0
                        && HomeScreen.hmCandle_strengthModelArrayList.size != 0
                    ) {
                        // Keys absent from the snapshot keep 0.0 as their previous value, so a
                        // positive current value shows as a rise. With duplicate keys, the last
                        // entry wins.
                        var OLD_Value1 = 0.0
                        var OLD_Value2 = 0.0
                        var OLD_Value3 = 0.0
                        for (candleStrengthModel in HomeScreen.hmOLDDATA_Candle_strengthModelArrayList) {
                            if (candleStrengthModel.keyName == SelectedKey1) {
                                OLD_Value1 = candleStrengthModel.dValue.toDouble()
                            }
                            if (candleStrengthModel.keyName == SelectedKey2) {
                                OLD_Value2 = candleStrengthModel.dValue.toDouble()
                            }
                            if (candleStrengthModel.keyName == SelectedKey3) {
                                OLD_Value3 = candleStrengthModel.dValue.toDouble()
                            }
                        }
                        for (candleStrengthModel in HomeScreen.hmCandle_strengthModelArrayList) {
                            if (candleStrengthModel.keyName == SelectedKey1) {
                                val value: Double = candleStrengthModel.dValue.toDouble()
                                // Example: previous 48 and current 61.7 shows "62" followed by "%"
                                // in the resolved green. A NaN on either side matches none of the
                                // branches and leaves the label unchanged.
                                if (OLD_Value1 < value) {
                                    mTxtPer1.setText(
                                        Html.fromHtml(
                                            "<font color=" + GREENCOLOR + ">" + String.format(
                                                "%,.0f",
                                                candleStrengthModel.dValue.toDouble()
                                            ) + "%" + "</font>"
                                        )
                                    )
                                } else if (OLD_Value1 > value) {
                                    mTxtPer1.setText(
                                        Html.fromHtml(
                                            "<font color=" + Color.RED + ">" + String.format(
                                                "%,.0f",
                                                candleStrengthModel.dValue.toDouble()
                                            ) + "%" + "</font>"
                                        )
                                    )
                                } else if (OLD_Value1 == value) {
                                    mTxtPer1.setText(
                                        Html.fromHtml(
                                            "<font color=" + Color.BLACK + ">" + String.format(
                                                "%,.0f",
                                                candleStrengthModel.dValue.toDouble()
                                            ) + "%" + "</font>"
                                        )
                                    )
                                }
                            }
                            // Column two applies the same rule to OLD_Value2 and writes to
                            // mTxtPer2.
                            if (candleStrengthModel.keyName == SelectedKey2) {
                                val value: Double = candleStrengthModel.dValue.toDouble()
                                if (OLD_Value2 < value) {
                                    mTxtPer2.setText(
                                        Html.fromHtml(
                                            "<font color=" + GREENCOLOR + ">" + String.format(
                                                "%,.0f",
                                                candleStrengthModel.dValue.toDouble()
                                            ) + "%" + "</font>"
                                        )
                                    )
                                } else if (OLD_Value2 > value) {
                                    mTxtPer2.setText(
                                        Html.fromHtml(
                                            "<font color=" + Color.RED + ">" + String.format(
                                                "%,.0f",
                                                candleStrengthModel.dValue.toDouble()
                                            ) + "%" + "</font>"
                                        )
                                    )
                                } else if (OLD_Value2 == value) {
                                    mTxtPer2.setText(
                                        Html.fromHtml(
                                            "<font color=" + Color.BLACK + ">" + String.format(
                                                "%,.0f",
                                                candleStrengthModel.dValue.toDouble()
                                            ) + "%" + "</font>"
                                        )
                                    )
                                }
                            }
                            // Column three applies the same rule to OLD_Value3 and writes to
                            // mTxtPer3.
                            if (candleStrengthModel.keyName == SelectedKey3) {
                                val value: Double = candleStrengthModel.dValue.toDouble()
                                if (OLD_Value3 < value) {
                                    mTxtPer3.setText(
                                        Html.fromHtml(
                                            "<font color=" + GREENCOLOR + ">" + String.format(
                                                "%,.0f",
                                                candleStrengthModel.dValue.toDouble()
                                            ) + "%" + "</font>"
                                        )
                                    )
                                } else if (OLD_Value3 > value) {
                                    mTxtPer3.setText(
                                        Html.fromHtml(
                                            "<font color=" + Color.RED + ">" + String.format(
                                                "%,.0f",
                                                candleStrengthModel.dValue.toDouble()
                                            ) + "%" + "</font>"
                                        )
                                    )
                                } else if (OLD_Value3 == value) {
                                    mTxtPer3.setText(
                                        Html.fromHtml(
                                            "<font color=" + Color.BLACK + ">" + String.format(
                                                "%,.0f",
                                                candleStrengthModel.dValue.toDouble()
                                            ) + "%" + "</font>"
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                print(e)
            }
        }


        /**
         * Full refresh for the three columns. It reloads the saved keys, shows them on the labels,
         * and then runs the three column updaters. It is first called from the layout callback,
         * right after ViewSet becomes true.
         */
        fun DataSet() {
            try {
                // The preference keys hold the user's choice for each column. Their fallback
                // values are the same defaults as in the companion fields.
                SelectedKey1 = AppClass.pref.getString("RIGHT_KEY_1", "EURUSD").toString()
                SelectedKey2 = AppClass.pref.getString("RIGHT_KEY_2", "AUDCAD").toString()
                SelectedKey3 = AppClass.pref.getString("RIGHT_KEY_3", "EURAUD").toString()
                // The labels are written before any data lookup, so the chosen symbols appear even
                // when HomeScreen's lists are still empty.
                mTxtKeyValue1.setText(SelectedKey1)
                mTxtKeyValue2.setText(SelectedKey2)
                mTxtKeyValue3.setText(SelectedKey3)
                // The three updaters are independent, and each catches its own exceptions. A
                // failure in one does not stop the other two.
                TrendingVolumeDataSet()
                PRDataSet()
                Candle_strengthDataSet()
            } catch (e: Exception) {
                print(e)
            }
        }

        /**
         * Shows or hides the info icon from the current help setting. Before the first layout has
         * set ViewSet, neither branch runs and the icon keeps the state chosen in onCreateView.
         */
        fun CheckInfoViews() {
            try {
                // Checking ViewSet first means mImgInfo has been assigned by the time it is
                // touched, since ViewSet is set only after onCreateView has bound it.
                if (ViewSet && AppClass.INFO_HELP) {
                    mImgInfo.visibility = View.VISIBLE
                } else if (ViewSet && !AppClass.INFO_HELP) {
                    mImgInfo.visibility = View.INVISIBLE
                }
            } catch (e: Exception) {
                print(e)
            }
        }

    }


}
