/*
 * Shows a list of CBBVModel rows in a RecyclerView, one middle_recycler_view item per entry, and
 * shows the delta, key name, total, seller and buyer values of each row as text. The bound row
 * colors its delta and key text red when the delta parses to a negative integer and greenU
 * otherwise. Callers swap the whole data set through replaceAndRefresh, which refills the
 * constructor's list in place and then asks RecyclerView to rebind every row. The two private
 * helpers resize a shadow view and a key view to sizes read from Middle.
 */
package com.galroto.volumepitfx.Adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galroto.volumepitfx.Application.AppClass
import com.galroto.volumepitfx.Fragment.Middle
import com.galroto.volumepitfx.Model.CBBVModel
import com.galroto.volumepitfx.R
import com.loopeer.shadow.ShadowView

/**
 * The list is kept by reference and changed in place by replaceAndRefresh, so any other holder of
 * the same list sees the new contents.
 */
class MiddleAllCurrencyAdapter (internal var moContext: Context, internal var moArrayList: ArrayList<CBBVModel>) :
    RecyclerView.Adapter<MiddleAllCurrencyAdapter.KeyName_holder>(){

    var ViewHeight: Int = 0

    var selectedImgBack: ImageView = ImageView(moContext)
    var selectedImgBackwhite: ImageView = ImageView(moContext)
    var mTxtDValue: TextView = TextView(moContext)
    var mTxtDKey: TextView = TextView(moContext)
    var mSelectedTxtDValue: TextView = TextView(moContext)
    var mSelectedTxtDKey: TextView = TextView(moContext)

    lateinit var mTxtKeyname : TextView
    lateinit var mContBackView : ConstraintLayout
    lateinit var mCBBVModel: CBBVModel
    companion object{
        var selectedPosition :Int = -1
    }


    inner class KeyName_holder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        var lPosition: Int = -1
        lateinit var lCBBVModel: CBBVModel

        lateinit var mImgBack1 : ImageView
        lateinit var mImgBackwhite1 : ImageView
        lateinit var mCnt1: ConstraintLayout
        lateinit var lTxtDValue: TextView
        lateinit var lTxtDKey: TextView
        lateinit var mShadowLayout1: ShadowView
        lateinit var mMainView: ConstraintLayout
        lateinit var lTxtBValue: TextView
        lateinit var lTxtSValue: TextView
        lateinit var lTxtTValue: TextView


        /**
         * Each row view is looked up once per holder. If an id is missing, the assignment throws,
         * the error is printed, and the fields after it stay uninitialized.
         */
        init {
            try {


                mImgBack1 = itemView.findViewById<ImageView>(R.id.img_back)
                mImgBackwhite1 = itemView.findViewById<ImageView>(R.id.img_backwhite)
                mCnt1 = itemView.findViewById<ConstraintLayout>(R.id.cnt_1)
                lTxtDValue = itemView.findViewById<TextView>(R.id.txt_DValue)
                lTxtDKey = itemView.findViewById<TextView>(R.id.txt_DKey)
                mShadowLayout1 = itemView.findViewById<ShadowView>(R.id.shadowLayout)
                mMainView = itemView.findViewById<ConstraintLayout>(R.id.mainView)
                lTxtBValue = itemView.findViewById<TextView>(R.id.txt_BValue)
                lTxtSValue = itemView.findViewById<TextView>(R.id.txt_SValue)
                lTxtTValue = itemView.findViewById<TextView>(R.id.txt_TValue)


            } catch (e: NullPointerException) {
                print(e)
            } catch (e: Exception) {
                print(e)
            }

        }

        override fun onClick(contentClick: View) {
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KeyName_holder {

        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        return KeyName_holder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.middle_recycler_view, parent, false)
        )
    }

    /**
     * The list is cleared before it is refilled. If CbbvModels is moArrayList itself, clear
     * empties the source first, so the adapter ends up with no rows.
     */
    fun replaceAndRefresh(CbbvModels: List<CBBVModel>) {
        moArrayList.clear()
        moArrayList.addAll(CbbvModels)
        notifyDataSetChanged()
    }


    override fun onBindViewHolder(holder: KeyName_holder, position: Int) {
        try {
            // This is an adapter-level field, so after each bind it holds the model that was bound
            // last, not a per-row value.
            mCBBVModel = moArrayList[position]
            holder.lPosition = position
            holder.lTxtDValue.text = mCBBVModel.getDelta()
            holder.lTxtDKey.text = mCBBVModel.getKeyName()
            holder.lTxtTValue.text = mCBBVModel.getDTotalValue()
            holder.lTxtSValue.text = mCBBVModel.getDSellerValue()
            holder.lTxtBValue.text = mCBBVModel.getDBuyerValue()

            // For example, "-3" gives red, while "0" or "5" gives greenU. A value that is not an
            // integer, such as "1.5", throws NumberFormatException. The catch below handles it
            // after the texts are already set, so the colors stay as the recycled holder last had
            // them.
            if (Integer.parseInt(mCBBVModel.getDelta()) < 0)
            {
                holder.lTxtDValue.setTextColor(Color.RED)
                holder.lTxtDKey.setTextColor(Color.RED)
            }
            else
            {
                holder.lTxtDValue.setTextColor(ContextCompat.getColor(moContext, R.color.greenU))
                holder.lTxtDKey.setTextColor(ContextCompat.getColor(moContext, R.color.greenU))
            }
        }
        catch (e: Exception) {
            print(e)
        }

    }



    override fun getItemCount(): Int {
        return moArrayList.size
    }

    private fun SelectedView(cShadowLayout: View, cTxtDKey: View) {
        try {

            // The shadow gets CheckedHeightView while the key text gets CheckedHeightView2, unlike
            // UnSelectView, which gives both views the same unchecked size.
            AppClass().SetLayoutWidthHeight(cShadowLayout, Middle.CheckedHeightView, Middle.CheckedHeightView)
            AppClass().SetLayoutWidthHeight(cTxtDKey, Middle.CheckedHeightView2, Middle.CheckedHeightView2)
        } catch (e: Exception) {
            print(e)
        }
    }

    /**
     * Both views get the same unchecked size, which is read from Middle each time this runs.
     */
    private fun UnSelectView(cShadowLayout: View, cTxtDKey: View) {
        try {
            AppClass().SetLayoutWidthHeight(cShadowLayout, Middle.uncheckedHeightView, Middle.uncheckedHeightView)
            AppClass().SetLayoutWidthHeight(cTxtDKey, Middle.uncheckedHeightView, Middle.uncheckedHeightView)
        } catch (e: Exception) {
            print(e)
        }
    }
}
