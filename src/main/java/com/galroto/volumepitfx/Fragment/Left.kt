/*
 * Shows a market dashboard for one selected instrument key. It covers bull and bear percentages, a
 * bar placing the current price inside its yearly range, a buyers/sellers/total glass, a four-day
 * volume history, a candle-strength value and a 5-column grid of every key's strength. Views and
 * state are kept in companion statics, so the data methods can run without a fragment instance.
 * Each data method reads the current and OLDDATA lists on HomeScreen, finds the SelectedKey entry
 * and colours the new value green, red or black against the old one. onCreateView binds views,
 * then getViewHeight waits for layout to measure bar heights, sets ViewSet and finally calls
 * DataSet; until then, or while a tooltip is open, the data methods write nothing.
 */
package com.galroto.volumepitfx.Fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.DisplayMetrics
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
import com.galroto.volumepitfx.Adapter.KeyAdapter
import com.galroto.volumepitfx.Application.AppClass
import com.galroto.volumepitfx.Model.CBBVHistoryModel
import com.galroto.volumepitfx.Model.CBBVModel
import com.galroto.volumepitfx.Model.Candle_strengthAlertModel
import com.galroto.volumepitfx.Model.Candle_strengthModel
import com.galroto.volumepitfx.Model.KeyNameModel
import com.galroto.volumepitfx.Model.PRModel
import com.galroto.volumepitfx.Model.TrendingVolumesModel
import com.galroto.volumepitfx.R
import com.google.gson.reflect.TypeToken
import com.loopeer.shadow.ShadowView
import com.tooltip.OnDismissListener
import com.tooltip.Tooltip
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Implements OnGlobalLayoutListener with an empty body, handles clicks on the key label, the
 * settings and notification icons and the four info icons, and receives tooltip dismissals.
 */
class Left : Fragment(), ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener,
    OnDismissListener {

    /**
     * Host activity, taken in onAttach and cleared in onDetach; onButtonPressed forwards to it
     * only while it is set.
     */
    private var listener: OnFragmentInteractionListener? = null
    lateinit var mImgSetting: ImageView
    lateinit var mImgNotification: ImageView
    /**
     * Hidden table that becomes visible when the selected key label is tapped.
     */
    lateinit var TableView: View
    private lateinit var mShadowLayoutSquare: ShadowView
    private lateinit var mShadowLayoutDay2: ShadowView
    private lateinit var mShadowLayoutDay3: ShadowView
    private lateinit var mShadowLayoutDay4: ShadowView
    private lateinit var mShadowLayoutPreday: ShadowView
    /**
     * The three day columns; onCreateView gives each the same width, 35% of 80% of the screen
     * width.
     */
    private lateinit var mCntDay2: ConstraintLayout
    private lateinit var mCntDay3: ConstraintLayout
    private lateinit var mCntDay4: ConstraintLayout
    /**
     * Its measured height becomes CandleProcess_Height, the 100% height for the price-range bar.
     */
    private lateinit var mLlProcess: LinearLayout
    private lateinit var mLlProcessView: LinearLayout
    private lateinit var mImgGlass: ImageView
    /**
     * Container whose measured height sets GlassProcess_Height and the first sizes of the glass
     * bars.
     */
    private lateinit var mLlGlassView: ConstraintLayout
    /**
     * Glass width is its measured height times this ratio: a 500px glass gives (500 *
     * 0.22).toInt() = 110px wide.
     */
    private val GLASS_IMAGE_RATIO = 0.22

    /**
     * Everything here outlives any single view. Lateinit views throw until onCreateView has bound
     * them, which is why every data method wraps its work in try/catch.
     */
    companion object {
        /**
         * Set in onCreateView; PRDataSet reads the 15dp minimum bar height through its resources.
         */
        lateinit var LeftActivity: Activity
        /**
         * Key whose data is shown. DataSet overwrites it from the "LEFT_KEY" preference, with this
         * value as the default.
         */
        var SelectedKey = "EURUSD"
        lateinit var mTxtKeyValue:TextView
        /**
         * Created in KeyListAdapter over KeyNameModelArrayList and refilled at the end of
         * Candle_strengthDataSet.
         */
        lateinit var loKeyAdapter: KeyAdapter
        /**
         * False until the price-bar container's first layout has been measured. Nothing in this
         * file sets it back, and every data method writes views only while it is true.
         */
        var ViewSet = false
        /**
         * Measured glass image height and the width derived from it through GLASS_IMAGE_RATIO;
         * CBBVDataSet resizes mLlGlassViewMain to these on each refresh.
         */
        var GlassView_height =0
        var GlassView_width =0
        /**
         * Full measured height of the glass container. Buyers and sellers each scale within half
         * of it.
         */
        var GlassProcess_Height = 0
        /**
         * Measured height of mLlProcess; PRDataSet maps 0–100% of the yearly range onto it.
         */
        var CandleProcess_Height = 0
        /**
         * Last bar height computed by PRDataSet, before the 15dp floor is applied.
         */
        var OldLiveCandleHeight = 0f
        /**
         * Open/closed toggles for the glass, process, bull/bear and candle info tooltips, flipped
         * on each tap of the matching icon.
         */
        var ToolTipC = false
        var ToolTipCP = false
        var ToolTipBull = false
        var ToolTipCandle = false
        /**
         * Candle-strength alert bounds. A value must be strictly above POSLIMIT or strictly below
         * NEGLIMIT; exactly 35 or -35 raises nothing.
         */
        var POSLIMIT = 35
        var NEGLIMIT = -35
        /**
         * Compared with the output of the "a" time pattern to pick the AM or PM alert flag.
         */
        var AM = "AM"
        var PM = "PM"
        /**
         * Texts appended after the key name in alert lines, loaded from string resources in
         * onCreateView.
         */
        lateinit var Above: String
        lateinit var Below: String

        /**
         * While true, Candle_strengthDataSet skips building the alert message and leaves every
         * AM/PM flag as it is.
         */
        var AlertShow = false
        /**
         * Rebuilt from dialogBuilder each time a non-empty alert message is produced.
         * dialogBuilder is configured once in onCreateView.
         */
        lateinit var alert: AlertDialog
        lateinit var dialogBuilder: AlertDialog.Builder

        /**
         * Resolved from R.color.greenU in onCreateView and written into font tags as a decimal
         * colour integer.
         */
        var GREENCOLOR = 0


        /**
         * Rows for the key grid: 30 placeholders with "0.0%" from onCreateView, later one row per
         * alert entry.
         */
        var KeyNameModelArrayList=ArrayList<KeyNameModel>()

        /**
         * Per-key candle-strength alert state, with value, date and AM/PM flags. It is mirrored to
         * the "ALERT_DATA" preference and replaced by a fresh parsed copy on every store.
         */
        var AlertArrayList = ArrayList<Candle_strengthAlertModel>()
        var localAlertArrayList = ArrayList<Candle_strengthAlertModel>()
        /**
         * Alert lines collected in one pass, one "KEY Above/Below" line each, joined by newlines.
         */
        var localAlertStringList = ""
        /**
         * Tooltip most recently shown. Any icon's second tap dismisses this one, whichever icon
         * opened it.
         */
        lateinit var ToolTipViews : Tooltip
        /**
         * True while a tooltip is open; all four data methods return without touching views while
         * it is set.
         */
        var ToolTipView=false

        /**
         * View references bound in onCreateView. They are static so the companion's data methods
         * can write them.
         */
        lateinit var mTxtBullPer: TextView
        lateinit var mTxtBearPer: TextView
        lateinit var mTxtCandlePer: TextView
        lateinit var mTxtHighProcess: TextView
        lateinit var mTxtLowProcess: TextView
        lateinit var mTxtProcess: TextView
        lateinit var mTxtPreviousDay: TextView
        lateinit var mTxtSD2: TextView
        lateinit var mTxtSD3: TextView
        lateinit var mTxtSD4: TextView
        lateinit var mTxtBD2: TextView
        lateinit var mTxtBD3: TextView
        lateinit var mTxtBD4: TextView
        lateinit var mTxtTD2: TextView
        lateinit var mTxtTD3: TextView
        lateinit var mTxtTD4: TextView
        private lateinit var mRrKeylist: RecyclerView
        /**
         * Bar whose height marks the current price inside the yearly range; PRDataSet resizes it.
         */
        lateinit var mLlProcesses: LinearLayout
        /**
         * Buyer and seller bars and their text columns; CBBVDataSet gives each text column the
         * same height as its bar so labels line up.
         */
        lateinit var mLlBuyers: LinearLayout
        lateinit var mLlBuyersTxt: LinearLayout
        lateinit var mLlSellers: LinearLayout
        lateinit var mLlSellersTxt: LinearLayout
        /**
         * Total bar and its text column, set to half the glass container height at first layout.
         */
        lateinit var mLlTotal: LinearLayout
        lateinit var mLlTotalTxt: LinearLayout
        lateinit var mLlGlassViewMain: ConstraintLayout
        lateinit var mLlGlassViewMain1: ConstraintLayout
        lateinit var mTxtBuyersGValue: TextView
        lateinit var mTxtTotalGValue: TextView
        lateinit var mTxtSellersGValue: TextView
        /**
         * Info icons; their visibility follows AppClass.INFO_HELP and each tap toggles a tooltip.
         */
        lateinit var mImgBullbearInfo: ImageView
        lateinit var mImgCandleInfo: ImageView
        lateinit var mImgProcessInfo: ImageView
        lateinit var mImgGlassInfo: ImageView

        @JvmStatic
        fun newInstance(): Left {
            val fragment = Left()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

        /**
         * Reapplies AppClass.INFO_HELP to the four info icons, but only after ViewSet, since
         * before that onCreateView has already applied it. INVISIBLE keeps each icon's space in
         * the layout.
         */
        fun CheckInfoViews(){
            try{
                if (ViewSet && AppClass.INFO_HELP){
                    mImgBullbearInfo.visibility = View.VISIBLE
                    mImgCandleInfo.visibility = View.VISIBLE
                    mImgProcessInfo.visibility = View.VISIBLE
                    mImgGlassInfo.visibility = View.VISIBLE
                }else if (ViewSet && !AppClass.INFO_HELP){
                    mImgBullbearInfo.visibility = View.INVISIBLE
                    mImgCandleInfo.visibility = View.INVISIBLE
                    mImgProcessInfo.visibility = View.INVISIBLE
                    mImgGlassInfo.visibility = View.INVISIBLE
                }
            }   catch (e:Exception){
                System.out.print(e)
            }

        }

        /**
         * Colours the selected key's bull and bear percentages against the previous snapshot. Old
         * values default to 0.0 when the key is missing from OLDDATA, so any positive new value
         * then shows green. Colour is decided on the unrounded doubles, while text uses "%.0f":
         * old 54.6 and new 54.8 both read "55", yet the new one is green.
         */
        fun TrendingVolumeDataSet(){
            try{
                Log.e("LogTesting","")
                // Both the current and the old list must hold data; with either empty, the views
                // keep their previous text.
                if(!ToolTipView && ViewSet && HomeScreen.hmTrendingVolumesModelArrayList.size != 0 && HomeScreen.hmOLDDATA_TrendingVolumesModelArrayList.size != 0){
                    var BullValue = 0.0
                    var BearValue = 0.0

                    // The first entry matching SelectedKey wins; later duplicates are ignored.
                    for(model:TrendingVolumesModel in HomeScreen.hmOLDDATA_TrendingVolumesModelArrayList){
                        if(model.keyName == SelectedKey){
                            BullValue = model.bullValue.toDouble()
                            BearValue = model.bearValue.toDouble()
                            break
                        }
                    }
                    for(model:TrendingVolumesModel in HomeScreen.hmTrendingVolumesModelArrayList){
                        if (model.keyName==SelectedKey){

                            val dBulls = model.bullValue.toDouble()
                            val dBears = model.bearValue.toDouble()

                            if (ViewSet) {
                                if (dBulls > BullValue) {
                                    // The colour goes into the font tag as the decimal integer of
                                    // the ARGB value.
                                    mTxtBullPer.setText(
                                        Html.fromHtml("<font color=" + GREENCOLOR + ">" + String.format(
                                            "%.0f",
                                            dBulls
                                        ) + "%</font>")
                                    )
                                } else if (dBulls < BullValue) {
                                    mTxtBullPer.setText(
                                        Html.fromHtml("<font color=" + Color.RED + ">" + String.format(
                                            "%.0f",
                                            dBulls
                                        ) + "%</font>")
                                    )
                                } else if (dBulls == BullValue) {
                                    mTxtBullPer.setText(
                                        Html.fromHtml("<font color=" + Color.BLACK + ">" + String.format(
                                            "%.0f",
                                            dBulls
                                        ) + "%</font>")
                                    )
                                }

                                // Bear value gets the same three-way colouring, against its own
                                // old value.
                                if (dBears > BearValue) {
                                    mTxtBearPer.setText(
                                        Html.fromHtml("<font color=" + GREENCOLOR + ">" + String.format(
                                            "%.0f",
                                            dBears
                                        ) + "%</font>")
                                    )
                                } else if (dBears < BearValue) {
                                    mTxtBearPer.setText(
                                        Html.fromHtml("<font color=" + Color.RED + ">" + String.format(
                                            "%.0f",
                                            dBears
                                        ) + "%</font>")
                                    )
                                } else if (dBears == BearValue) {
                                    mTxtBearPer.setText(
                                        Html.fromHtml("<font color=" + Color.BLACK + ">" + String.format(
                                            "%.0f",
                                            dBears
                                        ) + "%</font>")
                                    )
                                }
                            }
                            break
                        }
                    }
                }
            }catch (e:Exception){
                System.out.print(e)
            }
        }


        /**
         * Places the current price within the yearly low–high range and sizes mLlProcesses to that
         * share of CandleProcess_Height. Example: low 1.05, high 1.15, current 1.08 gives 0.03 *
         * 100 / 0.10 = 30%; with a 600px container the bar is 180px. The OLDDATA list only gates
         * the update and is not read. A price above the yearly high gives more than 100% and a bar
         * taller than its container.
         */
        fun PRDataSet(){
            try{
                if(!ToolTipView && ViewSet && HomeScreen.hmPRModelArrayList.size != 0 && HomeScreen.hmOLDDATA_PRModelArrayList.size != 0){
                    for(model:PRModel in HomeScreen.hmPRModelArrayList){
                        if (model.keyName==SelectedKey){
                            // When high equals low this is zero, and the division below yields NaN
                            // or an infinity.
                            val yearly = model.yearlyHigh.toDouble() - model.yearlyLow.toDouble()
                            val current = model.currentPrice.toDouble() - model.yearlyLow.toDouble()
                            val currentdata = current * 100 / yearly
                            val candle =
                                LeftActivity.resources.getDimension(R.dimen._15dp)
                            // Both lines compute the same value with the factors in a different
                            // order.
                            val TotalPercentage = CandleProcess_Height * currentdata / 100
                            val oldPercentage = currentdata * CandleProcess_Height / 100
                            OldLiveCandleHeight = TotalPercentage.toFloat()

                            Log.e("GetPercentage",":" + oldPercentage )
                            Log.e("GetPercentage",":" + TotalPercentage )
                            // The bar is never shorter than the 15dp minimum
                            var candleHeight = candle.toDouble()
                            // A NaN percentage is not above the minimum either, so the bar falls
                            // back to the 15dp minimum.
                            if (TotalPercentage > candleHeight) {
                                candleHeight = TotalPercentage
                            }
                            if (ViewSet) {
                                // Only positive infinity can get here, because negative infinity
                                // never exceeds the minimum. It falls back to the 15dp minimum
                                // instead of the Int.MAX_VALUE that toInt() would give.
                                if (candleHeight.toString() == "Infinity"){
                                    AppClass().SetLayoutHeight(mLlProcesses,candle.toInt())
                                }else{
                                    AppClass().SetLayoutHeight(mLlProcesses,candleHeight.toInt())
                                }

                                // The count of characters before the decimal point picks the
                                // precision. "1.0856" has 1, giving 4 decimals: 1.0856. "145.32"
                                // has 3, giving 145.320. "27350.5" has 5, giving 27350.5. A
                                // leading minus sign counts as a character.
                                val intYearlyHigh = model.yearlyHigh.split(".")[0]
                                val chrYearlyHigh = intYearlyHigh.toCharArray()

                                val intYearlyLow = model.yearlyLow.split(".")[0]
                                val chrYearlyLow = intYearlyLow.toCharArray()


                                val intCurrentPrice = model.currentPrice.split(".")[0]
                                val chrCurrentPrice = intCurrentPrice.toCharArray()

                                if (chrYearlyHigh.size == 1 || chrYearlyHigh.size == 2){
                                    mTxtHighProcess.text = String.format("%.4f", model.yearlyHigh.toDouble())
                                }else if (chrYearlyHigh.size == 3){
                                    mTxtHighProcess.text = String.format("%.3f", model.yearlyHigh.toDouble())
                                }else if (chrYearlyHigh.size == 4){
                                    mTxtHighProcess.text = String.format("%.2f", model.yearlyHigh.toDouble())
                                }else{
                                    mTxtHighProcess.text = String.format("%.1f", model.yearlyHigh.toDouble())
                                }

                                // Yearly low uses the same digit-count rule.
                                if (chrYearlyLow.size == 1 || chrYearlyLow.size == 2){
                                    mTxtLowProcess.text = String.format("%.4f", model.yearlyLow.toDouble())
                                }else if (chrYearlyLow.size == 3){
                                    mTxtLowProcess.text = String.format("%.3f", model.yearlyLow.toDouble())
                                }else if (chrYearlyLow.size == 4){
                                    mTxtLowProcess.text = String.format("%.2f", model.yearlyLow.toDouble())
                                }else{
                                    mTxtLowProcess.text = String.format("%.1f", model.yearlyLow.toDouble())
                                }

                                // Current price uses the same digit-count rule.
                                if (chrCurrentPrice.size == 1 || chrCurrentPrice.size == 2){
                                    mTxtProcess.text = String.format("%.4f", model.currentPrice.toDouble())
                                }else if (chrCurrentPrice.size == 3){
                                    mTxtProcess.text = String.format("%.3f", model.currentPrice.toDouble())
                                }else if (chrCurrentPrice.size == 4){
                                    mTxtProcess.text = String.format("%.2f", model.currentPrice.toDouble())
                                }else{
                                    mTxtProcess.text = String.format("%.1f", model.currentPrice.toDouble())
                                }

                            }
                            // Stops after the first matching key.
                            break
                        }
                    }
                }
            }catch (e:Exception){
                System.out.print(e)
            }
        }

        /**
         * Fills the glass and the four-day history for the selected key; all four CBBV lists must
         * be non-empty. Bar heights use integer math: with GlassProcess_Height 400, seller 30 and
         * buyer 40 out of total 70 give shares 42 and 57. Then (400/2) * 42 / 100 = 84px and
         * (400/2) * 57 / 100 = 114px. Values and colours are taken against the OLDDATA snapshot,
         * which defaults to 0.0 for a missing key.
         */
        fun CBBVDataSet(){
            try{
                if(!ToolTipView && ViewSet && HomeScreen.hmOLDDATA_CBBVModelArrayList.size != 0 && HomeScreen.hmCBBVModelArrayList.size != 0 && HomeScreen.hmOLDDATA_CBBVHistoryModelArrayList.size != 0 && HomeScreen.hmCBBVHistoryModelArrayList.size != 0){
                    var OLDTotalVal = 0.0
                    var OLDSellersVal = 0.0
                    var OLDBuyersVal = 0.0
                    // Old figures for the key, used only to choose each value's colour.
                    for(model:CBBVModel in HomeScreen.hmOLDDATA_CBBVModelArrayList){
                        if (model.keyName==SelectedKey){
                            OLDTotalVal = model.dTotalValue.toDouble()
                            OLDSellersVal = model.dSellerValue.toDouble()
                            OLDBuyersVal = model.dBuyerValue.toDouble()
                            break
                        }
                    }
                    for(model:CBBVModel in HomeScreen.hmCBBVModelArrayList){
                        if (model.keyName==SelectedKey){
                            // Integer division: a seller value of 30 against a total of 70 gives
                            // 30*100/70 = 42, not 42.86. A zero total divides by 1, so both shares
                            // are 0 and the glass and history views still refresh.
                            val SellersVal = (model.dSellerValue.toInt()*100)/model.dTotalValue.toInt().coerceAtLeast(1)
                            // Buyers use the same truncating share formula as sellers.
                            val BuyersVal = (model.dBuyerValue.toInt()*100)/model.dTotalValue.toInt().coerceAtLeast(1)
                            // Evaluated left to right in Int: half the height first, times the
                            // share, then divided by 100, so each step truncates.
                            val BuyersHeight = (GlassProcess_Height/2) * BuyersVal/100
                            val SellersHeight = (GlassProcess_Height/2) * SellersVal/100

                            val TotalVal = model.dTotalValue.toDouble()
                            val dSellers = model.dSellerValue.toDouble()
                            val dBuyers = model.dBuyerValue.toDouble()
                            if (ViewSet) {

                                // Bars and their text columns get the same height so each label
                                // stays level with its bar.
                                AppClass().SetLayoutHeight(mLlSellers,SellersHeight)
                                AppClass().SetLayoutHeight(mLlBuyers,BuyersHeight)
                                AppClass().SetLayoutHeight(mLlSellersTxt,SellersHeight)
                                AppClass().SetLayoutHeight(mLlBuyersTxt,BuyersHeight)
                                // Reapplies the glass size measured at layout, so the container
                                // keeps its computed width.
                                AppClass().SetLayoutWidthHeight(mLlGlassViewMain, GlassView_width, GlassView_height)

                                // Seller count, rounded to a whole number and coloured against the
                                // old seller value.
                                var SeTxt = ""
                                if (dSellers > OLDSellersVal){

                                    SeTxt  = "<font color=" + GREENCOLOR + ">" + String.format(
                                        "%.0f",
                                        model.dSellerValue.toDouble()
                                    )+"</font>"

                                }else if (dSellers < OLDSellersVal){

                                    SeTxt  = "<font color=" + Color.RED + ">" + String.format(
                                        "%.0f",
                                        model.dSellerValue.toDouble()
                                    )+"</font>"

                                }else if (dSellers == OLDSellersVal){
                                    SeTxt  = "<font color=" + Color.BLACK + ">" + String.format(
                                        "%.0f",
                                        model.dSellerValue.toDouble()
                                    )+"</font>"
                                }
                                // Buyer count, coloured the same way against the old buyer value.
                                var ByTxt = ""
                                if (dBuyers > OLDBuyersVal){

                                        ByTxt  = "<font color=" + GREENCOLOR + ">" + String.format(
                                            "%.0f",
                                            model.dBuyerValue.toDouble()
                                        )+"</font>"

                                }else if (dBuyers < OLDBuyersVal){

                                    ByTxt  = "<font color=" + Color.RED + ">" + String.format(
                                        "%.0f",
                                        model.dBuyerValue.toDouble()
                                    )+"</font>"

                                }else if (dBuyers == OLDBuyersVal){
                                    ByTxt  = "<font color=" + Color.BLACK + ">" + String.format(
                                        "%.0f",
                                        model.dBuyerValue.toDouble()
                                    )+"</font>"
                                }
                                var ToTxt = ""
                                // Total is compared as a double but printed as model.dTotalValue
                                // unformatted, unlike sellers and buyers.
                                if (TotalVal > OLDTotalVal){

                                    ToTxt  = "<font color=" + GREENCOLOR + ">" + model.dTotalValue + "</font>"

                                }else if (TotalVal < OLDTotalVal){

                                    ToTxt  = "<font color=" + Color.RED + ">" +  model.dTotalValue + "</font>"

                                }else if (TotalVal == OLDTotalVal){
                                    ToTxt  = "<font color=" + Color.BLACK + ">" + model.dTotalValue + "</font>"
                                }

                                mTxtSellersGValue.text = Html.fromHtml(SeTxt)

                                mTxtBuyersGValue.text = Html.fromHtml(ByTxt)

                                mTxtTotalGValue.text = Html.fromHtml(ToTxt)
                            }
                            break
                        }
                    }

                    // History: day 1 goes into one summary line, and days 2 to 4 fill separate
                    // seller, buyer and total cells, each rounded with "%.0f".
                    if (ViewSet){
                        for(model:CBBVHistoryModel in HomeScreen.hmCBBVHistoryModelArrayList){
                            if (model.keyName==SelectedKey) {
                                mTxtPreviousDay.text = "Buyers V " + String.format(
                                    "%.0f",
                                    model.d1BuyerValue.toDouble()
                                ) +
                                        "   Sellers V " + String.format(
                                    "%.0f",
                                    model.d1SellerValue.toDouble()
                                ) + "   Total V " +
                                        String.format("%.0f", model.d1TotalValue.toDouble())

                                mTxtSD2.text = (String.format("%.0f", model.d2SellerValue.toDouble()))
                                mTxtBD2.text = (String.format("%.0f", model.d2BuyerValue.toDouble()))
                                mTxtTD2.text = (String.format("%.0f", model.d2TotalValue.toDouble()))

                                mTxtSD3.text = (String.format("%.0f", model.d3SellerValue.toDouble()))
                                mTxtBD3.text = (String.format("%.0f", model.d3BuyerValue.toDouble()))
                                mTxtTD3.text = (String.format("%.0f", model.d3TotalValue.toDouble()))

                                mTxtSD4.text = (String.format("%.0f", model.d4SellerValue.toDouble()))
                                mTxtBD4.text = (String.format("%.0f", model.d4BuyerValue.toDouble()))
                                mTxtTD4.text = (String.format("%.0f", model.d4TotalValue.toDouble()))
                                break
                            }
                        }
                    }
                }
            }catch (e:Exception){
                System.out.print(e)
            }
        }


        /**
         * Runs five steps in order. It reads the old strength for the key, then loads and syncs
         * the persisted alert list and resets flags on a new day. Next it collects threshold
         * alerts for the current half-day and colours the selected key's strength. Last it
         * rebuilds the key grid from the alert list. Each step stores AlertArrayList, so the
         * preference always holds the latest flags.
         */
        fun Candle_strengthDataSet(){
            try{
                // Reused first for the selected key's coloured text, then for each grid row's
                // plain text.
                var TEXTVALUE = ""
                if(!ToolTipView && ViewSet) {
                    Log.e("ViewSet","")
                    // With either candle list empty, alerts and the grid are left untouched.
                    if(HomeScreen.hmOLDDATA_Candle_strengthModelArrayList.size != 0 && HomeScreen.hmCandle_strengthModelArrayList.size != 0){
                        var dOLDCandleStrengthVal = 0.0

                        for (model: Candle_strengthModel in HomeScreen.hmOLDDATA_Candle_strengthModelArrayList) {
                            if (model.keyName == SelectedKey) {
                                dOLDCandleStrengthVal = model.dValue.toDouble()
                                break
                            }
                        }

                        // Built on every call with the time zone of the device; the AM/PM marker
                        // in English, as Left.AM and Left.PM spell it.
                        val dateFormat = SimpleDateFormat("dd-MM-yyyy")
                        val timeFormat = SimpleDateFormat("a", Locale.ENGLISH)

                        // One Calendar instant feeds both formats, so date and AM/PM come from the
                        // same moment.
                        var calendar = Calendar.getInstance();

                        val CurrentDate = dateFormat.format(calendar.time)
                        val CurrentTime = timeFormat.format(calendar.time)

                        Log.e("OLDNew", "--+6++++++++++++--: $CurrentTime")

                        // Loads the persisted alert list on every call. If the preference is
                        // empty, the in-memory list from an earlier call is kept.
                        val jsonCandle = AppClass.pref.getString("ALERT_DATA", "")
                        if (jsonCandle != ""){
                            val type = object : TypeToken<List<Candle_strengthAlertModel?>?>() {}.type
                            AlertArrayList = AppClass.gson.fromJson(jsonCandle, type)
                        }
                        if (AlertArrayList.size != 0) {

                            // Entries are paired by position, not by key. The current list must be
                            // at least as long and in the same order, or the index throws and the
                            // outer catch ends the whole update. Keys past the alert list's length
                            // are not added.
                            for (i in 0 until AlertArrayList.size) {
                                AlertArrayList[i].dValue =
                                    HomeScreen.hmCandle_strengthModelArrayList[i].dValue.toDouble()
                                AlertArrayList[i].keyName =
                                    HomeScreen.hmCandle_strengthModelArrayList[i].keyName
                            }
                        }else{
                            // First run, or an empty list: one alert entry per current candle
                            // entry, with the same order and keys.
                            for (model: Candle_strengthModel in HomeScreen.hmCandle_strengthModelArrayList) {
                                val candleStrengthAlert = Candle_strengthAlertModel()
                                candleStrengthAlert.dValue =
                                    model.dValue.toDouble()
                                candleStrengthAlert.keyName = model.keyName
                                AlertArrayList.add(candleStrengthAlert)
                            }
                        }
                        // Stores the synced values right away, before the date check, so they
                        // persist even if a later step throws.
                        StoreAlertData()

                        // A new day resets the AM/PM alert flags
                        for (i in 0 until AlertArrayList.size) {
                            // Dates are compared as "dd-MM-yyyy" text; an entry with no stored
                            // date also counts as a new day.
                            if (!AlertArrayList[i].date.equals(CurrentDate)){
                                AlertArrayList[i].date = CurrentDate
                                AlertArrayList[i].alertAM = false
                                AlertArrayList[i].alertPM = false
                            }

                        }
                        // Stores the reset flags before alerts are evaluated.
                        StoreAlertData()

                        if (!AlertShow) {
                            // Cleared on each pass, so the message lists only alerts raised in
                            // this call.
                            localAlertStringList = ""
                            for (i in 0 until AlertArrayList.size) {
                                // The "a" pattern yields the English AM/PM marker, whatever the
                                // device's locale.
                                if (CurrentTime == Left.AM) {
                                    // Each key alerts at most once per morning and once per
                                    // afternoon. Example: dValue 40 adds "EURUSD Above" and sets
                                    // alertAM; a later call in the morning with 45 adds nothing.
                                    if (!AlertArrayList[i].alertAM) {
                                        // The flag is set only when a bound is crossed. A key at
                                        // 20 keeps alertAM false and can still alert later that
                                        // morning.
                                        if (AlertArrayList[i].dValue > POSLIMIT) {
                                            AlertArrayList[i].alertAM = true
                                            // The raw string puts a line break between the earlier
                                            // lines and the new one.
                                            localAlertStringList =
                                                if (localAlertStringList != "") {
                                                    """$localAlertStringList
${AlertArrayList[i].keyName} $Above"""
                                                } else {
                                                    (AlertArrayList[i].keyName + " " + Above)
                                                }
                                        } else if (AlertArrayList[i].dValue < NEGLIMIT) {
                                            AlertArrayList[i].alertAM = true
                                            localAlertStringList =
                                                if (localAlertStringList != "") {
                                                    """$localAlertStringList
${AlertArrayList[i].keyName} $Below"""
                                                } else {
                                                    (AlertArrayList[i].keyName + " " + Below)
                                                }
                                        }
                                    }
                                } else if (CurrentTime == Left.PM) {

                                    // Afternoon uses its own flag, so a key that alerted in the
                                    // morning can alert again after noon.
                                    if (!AlertArrayList[i].alertPM) {
                                        if (AlertArrayList[i].dValue > POSLIMIT) {
                                            AlertArrayList[i].alertPM = true
                                            localAlertStringList =
                                                if (localAlertStringList != "") {
                                                    """$localAlertStringList
${AlertArrayList[i].keyName} $Above"""
                                                } else {
                                                    (AlertArrayList[i].keyName + " " + Above)
                                                }

                                        } else if (AlertArrayList[i].dValue < NEGLIMIT) {
                                            AlertArrayList[i].alertPM = true
                                            localAlertStringList =
                                                if (localAlertStringList != "") {
                                                    """$localAlertStringList
${AlertArrayList[i].keyName} $Below"""
                                                } else {
                                                    (AlertArrayList[i].keyName + " " + Below)
                                                }

                                        }
                                    }
                                }
                            }
                            // Persists the raised flags so the same alert is not repeated after
                            // the app restarts on the same day.
                            StoreAlertData()
                            // A dialog is created only when at least one line was collected;
                            // otherwise the previous alert instance stays.
                            if (localAlertStringList != "") {
                                dialogBuilder.setMessage(localAlertStringList)
                                alert = dialogBuilder.create()
                            }

                        }

                        // Colours the selected key's strength against its OLDDATA value, with a
                        // percent sign inside the font tag.
                        for (model: Candle_strengthModel in HomeScreen.hmCandle_strengthModelArrayList) {
                            if (model.keyName == SelectedKey) {
                            val dValue = model.dValue.toDouble()
                            if (dValue > dOLDCandleStrengthVal) {

                                TEXTVALUE  = "<font color=" + GREENCOLOR + ">" + String.format(
                                    "%.0f",
                                    dValue
                                )+"%</font>"

                            }else if (dValue < dOLDCandleStrengthVal){

                                TEXTVALUE  = "<font color=" + Color.RED + ">" + String.format(
                                    "%.0f", dValue)+"%"+"</font>"

                            }else if (dValue == dOLDCandleStrengthVal){
                                TEXTVALUE  = "<font color=" + Color.BLACK + ">" + String.format(
                                    "%.0f", dValue)+"%"+"</font>"

                            }

                                if (ViewSet) {
                                    mTxtCandlePer.setText(Html.fromHtml(TEXTVALUE))
                                }
                            break
                        }
                        }
                        // A new list is built from AlertArrayList, so the grid follows that list's
                        // order and keys, not the placeholder keys.
                        KeyNameModelArrayList= ArrayList()
                        for(model: Candle_strengthAlertModel in AlertArrayList){
                            val keyNameModel = KeyNameModel()
                            keyNameModel.keyName = model.keyName
                            // Html.fromHtml(...).toString() drops the markup, leaving plain text
                            // such as "42%", so grid cells carry no colour.
                            TEXTVALUE  = Html.fromHtml("<font color=" + Color.BLACK + ">" + String.format(
                                "%.0f", model.dValue)+"%"+"</font>").toString()
                            keyNameModel.keyValue = TEXTVALUE
                            KeyNameModelArrayList.add(keyNameModel)
                        }
                        // Hands the rebuilt list to the key adapter.
                        loKeyAdapter.replaceAndRefresh(KeyNameModelArrayList)
                    }
                }
            }catch (e:Exception){
                System.out.print(e)
            }
        }

        /**
         * Serialises AlertArrayList to the "ALERT_DATA" preference with commit(), which writes
         * synchronously. It then parses it back, so afterwards AlertArrayList is a new list of new
         * objects. References to earlier entries no longer change the stored state.
         */
        private fun StoreAlertData() {
            val gson = AppClass.gson
            val json = gson.toJson(AlertArrayList)
            AppClass.editor.putString("ALERT_DATA", json)
            AppClass.editor.commit()
            // Reading back right after commit() returns the JSON just written.
            val jsonRecent = AppClass.pref.getString("ALERT_DATA", "")
            val type = object : TypeToken<List<Candle_strengthAlertModel?>?>() {}.type
            AlertArrayList = AppClass.gson.fromJson(jsonRecent, type)
        }

        /**
         * Loads the saved key, mirrors it to AppClass.SINGLESELECTION and the key label, then
         * refreshes the four panels in a fixed order. Each panel method catches its own
         * exceptions, so one failing panel does not stop the others. A failure before them, such
         * as an unbound mTxtKeyValue, skips all four.
         */
        fun DataSet(){
            try {
                // toString() turns the platform String returned by getString into a non-null
                // Kotlin String.
                SelectedKey = AppClass.pref.getString("LEFT_KEY", "EURUSD").toString()
                AppClass.SINGLESELECTION = SelectedKey
                mTxtKeyValue.text = SelectedKey
                TrendingVolumeDataSet()
                PRDataSet()
                CBBVDataSet()
                Candle_strengthDataSet()
            }catch (e:Exception){
                System.out.print(e)
            }
        }


    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { }
    }

    override fun onResume() {
        super.onResume()
        Log.e("LogTestingonResume", "")
    }

    override fun onPause() {
        super.onPause()
        Log.e("LogTestingonPause", "")
    }

    override fun onStart()
    {
        super.onStart()
        Log.e("LogTestingonStart", "")
    }

    /**
     * Hiding the fragment only logs; data updates keep running while it is hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        Log.e("LeftDe attach", "")
        super.onHiddenChanged(hidden)

    }

    /**
     * Binds every view into the companion statics, resolves colours and texts, and prepares the
     * alert dialog and the placeholder key list. It then registers the layout listeners and
     * creates the adapter. The inflated view is returned even when a step throws, with whatever
     * was bound up to that point.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        // Inflated without attaching; the fragment container adds the view itself.
        val view: View = inflater.inflate(R.layout.fragment_left, container, false)
        try {
            Log.e("LeftDe attach", "")

            // activity!! throws when the fragment is not attached, and the catch below then skips
            // all binding.
            LeftActivity = activity!!
            Above = activity!!.resources.getString(R.string.above)
            Below = activity!!.resources.getString(R.string.below)

            // Alert dialog that cannot be cancelled by back or outside taps; its "Ok" button only
            // closes it.
            dialogBuilder = AlertDialog.Builder(LeftActivity)
            dialogBuilder.setTitle("Attention").setCancelable(false).setPositiveButton(
                "Ok",
                DialogInterface.OnClickListener { _, _ -> }
                )

                GREENCOLOR=ContextCompat.getColor(activity!!, R.color.greenU)

                setUserVisibleHint(true);

                // getMetrics overwrites this same metrics object with the display's size in
                // pixels.
                val displayMetrics: DisplayMetrics = getResources().getDisplayMetrics()

                activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
                val height: Int = displayMetrics.heightPixels
                val width: Int = displayMetrics.widthPixels
                val TabPostion0_5 : Int = 30 * height/100
                // 80% of the screen width. With 1080px it is 864, and the day columns become 864 *
                // 35 / 100 = 302px wide.
                val TabPostion1_4 : Int = 80*width/100

                // The 30 keys shown before candle data arrives; the key grid lays them out 5 per
                // row.
                val data = arrayListOf("AUDCAD","AUDCHF","AUDJPY","AUDNZD","AUDUSD","CADCHF","CADJPY","CHFJPY","EURAUD","EURCAD","EURCHF","EURGBP","EURJPY","EURNZD","EURUSD","GBPAUD","GBPCAD","GBPCHF","GBPJPY","GBPNZD","GBPUSD","NZDCAD","NZDCHF","NZDJPY","NZDUSD","USDCAD","USDCHF","USDJPY","BTCUSD","GOLD")
                // Each inflate starts the shared list anew with 30 placeholder entries. The list
                // is only replaced when candle data arrives.
                KeyNameModelArrayList = ArrayList()
                for(i in data){
                    val keyNameModel = KeyNameModel()
                    keyNameModel.keyName = i
                    keyNameModel.keyValue = "0.0%"
                    KeyNameModelArrayList.add(keyNameModel)
                }


                mImgBullbearInfo = view.findViewById(R.id.img_bullbear_info)
                mImgCandleInfo = view.findViewById(R.id.img_candle_info)
                mImgProcessInfo = view.findViewById(R.id.img_process_info)
                mImgGlassInfo = view.findViewById(R.id.img_glass_info)
                // Initial info-icon visibility; CheckInfoViews applies later changes once ViewSet
                // is true.
                if (AppClass.INFO_HELP){
                    mImgBullbearInfo.visibility = View.VISIBLE
                    mImgCandleInfo.visibility = View.VISIBLE
                    mImgProcessInfo.visibility = View.VISIBLE
                    mImgGlassInfo.visibility = View.VISIBLE
                }else if (!AppClass.INFO_HELP){
                    mImgBullbearInfo.visibility = View.INVISIBLE
                    mImgCandleInfo.visibility = View.INVISIBLE
                    mImgProcessInfo.visibility = View.INVISIBLE
                    mImgGlassInfo.visibility = View.INVISIBLE
                }
                mShadowLayoutPreday = view.findViewById(R.id.shadowLayout_preday)
                mShadowLayoutDay2 = view.findViewById(R.id.shadowLayout_day2)
                mShadowLayoutDay3 = view.findViewById(R.id.shadowLayout_day3)
                mShadowLayoutDay4 = view.findViewById(R.id.shadowLayout_day4)
                mShadowLayoutSquare = view.findViewById(R.id.shadow_view)

                mLlProcessView = view.findViewById(R.id.ll_processView)
                mLlProcess = view.findViewById(R.id.ll_totalProcess)
                mLlProcesses = view.findViewById(R.id.ll_processes)

                mLlGlassView = view.findViewById(R.id.ll_glassView)
                mLlGlassViewMain = view.findViewById(R.id.ll_glassViewMain)
                mLlGlassViewMain1 = view.findViewById(R.id.cnt_value)

                mLlSellers = view.findViewById(R.id.ll_sellers)
                mLlSellersTxt = view.findViewById(R.id.ll_sellerstxt)
                mTxtBuyersGValue = view.findViewById(R.id.txt_buyersGValue)
                mTxtTotalGValue = view.findViewById(R.id.txt_totalGValue)
                mTxtSellersGValue = view.findViewById(R.id.txt_sellersGValue)
                mLlBuyers = view.findViewById(R.id.ll_buyers)
                mLlBuyersTxt = view.findViewById(R.id.ll_buyerstxt)
                mLlTotal = view.findViewById(R.id.ll_total)
                mLlTotalTxt = view.findViewById(R.id.ll_totaltxt)

                mImgGlass = view.findViewById(R.id.img_glass)
                mRrKeylist = view.findViewById(R.id.rr_Keylist)
                mTxtKeyValue = view.findViewById(R.id.txt_KeyValue)

                mImgSetting = view.findViewById(R.id.img_setting)
                mImgNotification = view.findViewById(R.id.img_notification)

                mCntDay2 = view.findViewById(R.id.cnt_day2)
                mCntDay3 = view.findViewById(R.id.cnt_day3)
                mCntDay4 = view.findViewById(R.id.cnt_day4)

                mTxtCandlePer = view.findViewById(R.id.txt_CandlePer)
                mTxtHighProcess = view.findViewById(R.id.txt_highProcess)
                mTxtLowProcess = view.findViewById(R.id.txt_lowprice)
                mTxtProcess = view.findViewById(R.id.txt_curprice)
                mTxtPreviousDay = view.findViewById(R.id.txt_previousDay)

                mTxtBullPer = view.findViewById(R.id.txt_bullPer)
                mTxtBearPer = view.findViewById(R.id.txt_bearPer)

                mTxtSD2 = view.findViewById(R.id.txt_SD2)
                mTxtBD2 = view.findViewById(R.id.txt_BD2)
                mTxtTD2 = view.findViewById(R.id.txt_TD2)

                mTxtSD3 = view.findViewById(R.id.txt_SD3)
                mTxtBD3 = view.findViewById(R.id.txt_BD3)
                mTxtTD3 = view.findViewById(R.id.txt_TD3)

                mTxtSD4 = view.findViewById(R.id.txt_SD4)
                mTxtBD4 = view.findViewById(R.id.txt_BD4)
                mTxtTD4 = view.findViewById(R.id.txt_TD4)

                // History cells use white text.
                mTxtBD2.setTextColor(Color.WHITE)
                mTxtBD3.setTextColor(Color.WHITE)
                mTxtBD4.setTextColor(Color.WHITE)

                mTxtSD2.setTextColor(Color.WHITE)
                mTxtSD3.setTextColor(Color.WHITE)
                mTxtSD4.setTextColor(Color.WHITE)

                mTxtTD2.setTextColor(Color.WHITE)
                mTxtTD3.setTextColor(Color.WHITE)
                mTxtTD4.setTextColor(Color.WHITE)

                // All clickable views share this fragment's onClick, which tells them apart by
                // identity.
                mImgSetting.setOnClickListener(this)
                mImgNotification.setOnClickListener(this)

                TableView = view.findViewById(R.id.tableView)

                // Clips the key grid's drawing to its background outline.
                mRrKeylist.setClipToOutline(true)
                mTxtKeyValue.setOnClickListener(this)

                mImgBullbearInfo.setOnClickListener(this)
                mImgCandleInfo.setOnClickListener(this)
                mImgProcessInfo.setOnClickListener(this)
                mImgGlassInfo.setOnClickListener(this)

                // The listeners fire only at first layout, after onCreateView returns. By then
                // KeyListAdapter has set loKeyAdapter, which DataSet needs.
                getViewHeight()
                val day_width = (TabPostion1_4*35)/100
                AppClass ().SetLayoutWidth(mCntDay2,day_width)
                AppClass ().SetLayoutWidth(mCntDay3,day_width)
                AppClass ().SetLayoutWidth(mCntDay4,day_width)

                // Builds the grid adapter over the placeholder list created above.
                KeyListAdapter()

            }catch (e:Exception){
            System.out.print(e)
        }catch (e:NoSuchMethodError){
            System.out.print(e)
        }
        return view
    }

    /**
     * Creates the shared key adapter over KeyNameModelArrayList, passing this fragment to it, and
     * attaches it to the key RecyclerView.
     */
    fun KeyListAdapter(){
        try {
            loKeyAdapter= KeyAdapter(activity!!, KeyNameModelArrayList,this)
            // This linear manager is replaced two lines down. The list uses the 5-column grid, so
            // 30 keys make 6 rows.
            mRrKeylist.layoutManager = LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false)
            val gridLayoutManager = GridLayoutManager(activity, 5)
            mRrKeylist.layoutManager = gridLayoutManager
            mRrKeylist.adapter = loKeyAdapter
        }catch (e:Exception){
            System.out.print(e)
        }
    }

    /**
     * Dispatches by view identity. The key label opens the table, the two top icons open pages
     * through HomeScreen, and each info icon toggles its tooltip. Opening a tooltip sets
     * ToolTipView, which pauses all data updates until it is dismissed.
     */
    override fun onClick(v: View?) {
        try{
             if (v == mTxtKeyValue){

                 // Reveals the key table.
                 TableView.visibility = View.VISIBLE
            } else if (v == mImgSetting){

                 HomeScreen.SettingsPage(activity!!)
            } else if (v == mImgNotification){

                 HomeScreen.NotificationPage(activity!!)
            } else if (v == mImgBullbearInfo){
                 // Second tap on the same icon closes whatever tooltip ToolTipViews holds and
                 // resumes data updates.
                 if (ToolTipBull){
                     ToolTipBull = false
                     ToolTipView = false
                     ToolTipViews.dismiss()
                 }else if (!ToolTipBull){
                     ToolTipBull = true
                     ToolTipShow(mImgBullbearInfo,activity!!.resources.getString(R.string.bullbearInfo),Gravity.BOTTOM)
                 }

            } else if (v == mImgCandleInfo){
                 if (ToolTipCandle){
                     ToolTipCandle = false
                     ToolTipView = false
                     ToolTipViews.dismiss()
                 }else if (!ToolTipCandle){
                     ToolTipCandle = true
                     ToolTipShow(mImgCandleInfo,activity!!.resources.getString(R.string.candleInfo),Gravity.BOTTOM)
                 }
             } else if (v == mImgProcessInfo){
                 // The process icon checks the closed state first; otherwise it toggles like the
                 // other icons.
                 if (!ToolTipCP){
                     ToolTipShow(mImgProcessInfo,activity!!.resources.getString(R.string.processInfo),Gravity.TOP)
                     ToolTipCP = true
                 }else if (ToolTipCP){
                     ToolTipCP = false
                     ToolTipView = false
                     ToolTipViews.dismiss()
             }
             } else if (v == mImgGlassInfo){
                 if (ToolTipC){
                     ToolTipView= false
                     ToolTipC = false
                     ToolTipViews.dismiss()
                 }else if (!ToolTipC){
                     ToolTipC = true
                     ToolTipShow(mImgGlassInfo,activity!!.resources.getString(R.string.glassInfo),Gravity.TOP)
                 }
             }

        }catch (e:Exception){
            System.out.print(e)
        }
    }

    /**
     * Called when any tooltip closes, including by its own tap or cancel. It clears ToolTipView so
     * data updates resume, and clears the process and bull/bear toggles.
     */
    override fun onDismiss() {
        ToolTipView  =false
        ToolTipCP = false
        ToolTipBull = false
     }

    /**
     * This fragment's onDismiss is called when the tooltip closes.
     */
    private fun ToolTipShow(view:View,msg : String,talGravity : Int)
    {

        // Builds a tooltip that closes on a tap on itself or outside, anchored to the icon with
        // the given gravity and reporting dismissal to this fragment.
        try{
            val toolTip =  Tooltip.Builder(view)
                .setText(msg)
                .setCancelable(true)
                .setDismissOnClick(true)
                .setBackgroundColor(ContextCompat.getColor(activity!!, R.color.popupback))
                .setTextColor(ContextCompat.getColor(activity!!, R.color.white))
                .setCornerRadius(resources.getDimension(R.dimen._3dp))
                .setGravity(talGravity)
                .setOnDismissListener(this)
                .build()

            // Kept in the companion so a second tap on any icon can dismiss it.
            ToolTipViews = toolTip
            ToolTipView = true
            ToolTipViews.show()
        }catch (e:Exception){
            System.out.print(e)
        }
    }

    /**
     * Required by the interface; no behaviour, since getViewHeight registers its own anonymous
     * listeners.
     */
    override fun onGlobalLayout() {

    }

    /**
     * Registers three one-shot layout listeners that read real sizes once Android has measured the
     * views. The price-bar listener sets CandleProcess_Height and ViewSet. The glass-image
     * listener sizes the glass container. The glass-area listener sets GlassProcess_Height and
     * initial bar heights, then calls DataSet.
     */
    private fun getViewHeight() {

        try{
            mLlProcess.getViewTreeObserver()
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {

                        // measuredHeight is valid here because layout has run.
                        CandleProcess_Height = mLlProcess.measuredHeight
                        // Below JELLY_BEAN only the older method name exists; either call removes
                        // the listener so it runs once.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            mLlProcess.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this)
                        } else {
                            mLlProcess.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this)
                        }
                        // The price bar starts at the full container height until PRDataSet
                        // resizes it.
                        AppClass().SetLayoutHeight(mLlProcesses,mLlProcess.measuredHeight)
                        // From here on the data methods write to the views.
                        ViewSet = true

                    }
                })
            mImgGlass.getViewTreeObserver().addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    GlassView_height = mImgGlass.measuredHeight
                    // Width follows height through GLASS_IMAGE_RATIO, keeping the glass
                    // proportions whatever the screen size.
                    GlassView_width = (GlassView_height * GLASS_IMAGE_RATIO).toInt()

                    val OLDGlass_height = GlassView_height * 15 / 100
                    val OLDGlass_height_height = GlassView_height * 95 / 100

                    AppClass().SetLayoutWidthHeight(mLlGlassViewMain, GlassView_width, GlassView_height)

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mImgGlass.getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this)
                    } else {
                        mImgGlass.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                    }
                }
            })
            mLlGlassView.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Initial split: total at half the height, buyers and sellers at a quarter
                    // each. A 400px container gives 200, 100 and 100.
                    GlassProcess_Height = mLlGlassView.measuredHeight
                    AppClass().SetLayoutHeight(mLlTotal,mLlGlassView.measuredHeight * 50/100)
                    AppClass().SetLayoutHeight(mLlTotalTxt,mLlGlassView.measuredHeight * 50/100)

                    AppClass().SetLayoutHeight(mLlBuyers,mLlGlassView.measuredHeight * 25/100)
                    AppClass().SetLayoutHeight(mLlSellers,mLlGlassView.measuredHeight * 25/100)

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mLlGlassView.viewTreeObserver
                            .removeGlobalOnLayoutListener(this)
                    } else {
                        mLlGlassView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                    // DataSet runs after GlassProcess_Height is known, so the first CBBV bar
                    // heights use the measured size.
                    DataSet()
                }
            })


        }catch (e:Exception){
            System.out.print(e)
        }
    }


    /**
     * Forwards the Uri to the host only while one is attached.
     */
    fun onButtonPressed(uri: Uri) {
        if (listener != null) {
            listener!!.onFragmentInteraction(uri)
        }
    }

    /**
     * The host activity must implement OnFragmentInteractionListener; otherwise attaching throws a
     * RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            Log.e("Left attach", "")
            listener = context
        } else {
            throw RuntimeException(
                context.toString() + " must implement OnFragmentInteractionListener"
            )
        }
    }

    /**
     * Drops the host reference so the detached fragment holds no activity through listener.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Must be implemented by activities that contain this fragment.
     */
    interface OnFragmentInteractionListener {
        /**
         * Receives the Uri passed to onButtonPressed.
         */
        fun onFragmentInteraction(uri: Uri)
    }
}
