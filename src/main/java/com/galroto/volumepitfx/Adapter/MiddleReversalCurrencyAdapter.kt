/*
 * Shows a list of CBBVModel rows in a RecyclerView, each with delta, key name, and total, seller
 * and buyer values. Rows come from the list given to the constructor, or from replaceAndRefresh.
 * onBindViewHolder looks up the model at the row's position and writes its strings into views the
 * holder looked up once when it was created. The delta and key text turn red for a negative delta
 * and green otherwise.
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

import com.galroto.volumepitfx.Model.CBBVModel
import com.galroto.volumepitfx.R
import com.loopeer.shadow.ShadowView

import java.util.ArrayList

class MiddleReversalCurrencyAdapter(internal var moContext: Context, internal var moArrayList: ArrayList<CBBVModel>) :
    RecyclerView.Adapter<MiddleReversalCurrencyAdapter.KeyName_holder>() {

    companion object {
        /**
         * It lives in the companion object, so every adapter instance shares one value, which
         * starts at -1.
         */
        var SelectedPosition = -1
    }

    /**
     * Set again on each bind, so it holds the last bound model; reading it before the first bind
     * throws.
     */
    lateinit var mCBBVModel: CBBVModel
    var ViewHeight:Int = 0
    var SelectedImgBack:ImageView = ImageView(moContext)
    var SelectedImgBackwhite:ImageView = ImageView(moContext)

    var mTxtDValue:TextView = TextView(moContext)
    var mTxtDKey:TextView = TextView(moContext)

    var mSelectedTxtDValue:TextView = TextView(moContext)
    var mSelectedTxtDKey:TextView = TextView(moContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KeyName_holder {
        // Recomputed for every new holder. For example, a parent measured at 600 px gives 100; an
        // unmeasured parent gives 0.
        ViewHeight = parent.measuredHeight/6
        return KeyName_holder(LayoutInflater.from(parent.context).inflate(R.layout.middle_recycler_view, parent, false))
    }


    /**
     * The new items are copied into the same list object the adapter was built with. If the
     * argument is that same list, clear() empties it first and no rows remain.
     */
    fun replaceAndRefresh(CbbvModels: List<CBBVModel>) {
        moArrayList.clear()
        moArrayList.addAll(CbbvModels)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: KeyName_holder, position: Int) {

        // If delta is not an integer string, toInt() throws and the catch swallows it. For
        // example, "-3" gives red and "0" gives green, but for "1.5" the recycled row keeps its
        // earlier colour.
        try {
            mCBBVModel = moArrayList[position]

            holder.lPosition = position
            holder.lTxtDValue.text = mCBBVModel.delta
            holder.lTxtDKey.text = mCBBVModel.keyName

            holder.lTxtTValue.text = mCBBVModel.dTotalValue
            holder.lTxtSValue.text = mCBBVModel.dSellerValue
            holder.lTxtBValue.text = mCBBVModel.dBuyerValue

            // set text color
            if(mCBBVModel.delta.toInt() < 0)
            {
                holder.lTxtDValue.setTextColor(Color.RED)
                holder.lTxtDKey.setTextColor(Color.RED)
            }
            else
            {
                holder.lTxtDValue.setTextColor(ContextCompat.getColor(moContext, R.color.greenU))
                holder.lTxtDKey.setTextColor(ContextCompat.getColor(moContext, R.color.greenU))
            }

        }catch (e:Exception){print(e)}

    }

    override fun getItemCount(): Int {
        return moArrayList.size
    }

    /**
     * The views are looked up once here and reused on each bind. If a lookup throws, the fields
     * after it stay unset and fail on first access.
     */
    inner class KeyName_holder(itemView: View) : RecyclerView.ViewHolder(itemView),View.OnClickListener {
        lateinit var mMainView:ConstraintLayout
        lateinit var lTxtDValue: TextView
        lateinit var lTxtDKey: TextView
        lateinit var mImgBack1:ImageView
        lateinit var mImgBackwhite1:ImageView
        lateinit var mCnt1:ConstraintLayout
        lateinit var lCBBVModel:CBBVModel
        lateinit var mShadowLayout1: ShadowView

        lateinit var lTxtTValue:TextView
        lateinit var lTxtSValue:TextView
        lateinit var lTxtBValue:TextView

        var lPosition = -1

        init {
            try
            {
                mImgBack1 = itemView.findViewById(R.id.img_back)
                mImgBackwhite1 = itemView.findViewById(R.id.img_backwhite)
                mCnt1 = itemView.findViewById(R.id.cnt_1)
                lTxtDValue = itemView.findViewById(R.id.txt_DValue)
                lTxtDKey = itemView.findViewById(R.id.txt_DKey)
                mShadowLayout1 = itemView.findViewById(R.id.shadowLayout)
                mMainView = itemView.findViewById(R.id.mainView)

                lTxtBValue = itemView.findViewById(R.id.txt_BValue)
                lTxtSValue = itemView.findViewById(R.id.txt_SValue)
                lTxtTValue = itemView.findViewById(R.id.txt_TValue)

            }catch (e:Exception){print(e)}
        }

        override fun onClick(contentClick: View) {
        }

    }

}
