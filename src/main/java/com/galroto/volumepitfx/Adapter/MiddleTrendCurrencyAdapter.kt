/*
 * Shows a list of CBBVModel rows in a RecyclerView, writing five strings per row and colouring the
 * delta value and key by the sign of delta. onCreateViewHolder inflates middle_recycler_view, and
 * KeyName_holder looks up its child views once. onBindViewHolder then writes each model's fields
 * into those views. replaceAndRefresh swaps the list contents and redraws every row. Exceptions
 * during view lookup or binding are printed instead of being thrown.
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

class MiddleTrendCurrencyAdapter(internal var moContext: Context,
    internal var moArrayList: ArrayList<CBBVModel>
) : RecyclerView.Adapter<MiddleTrendCurrencyAdapter.KeyName_holder>() {
    var viewHeight=0
    var selectedImgBack=ImageView(moContext)
    var selectedImgBackwhite=ImageView(moContext)
    var mTxtDValue=TextView(moContext)
    var mTxtDKey=TextView(moContext)
    var mSelectedTxtDValue=TextView(moContext)
    var mSelectedTxtDKey=TextView(moContext)
    companion object {

        var selectedPosition = -1
    }
    lateinit var mCBBVModel : CBBVModel
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KeyName_holder {
        // A sixth of the parent's measured height, so a 600 px parent gives 100. It is zero if the
        // parent has not been measured yet.
        viewHeight=parent.measuredHeight/6
        return KeyName_holder(LayoutInflater.from(parent.context)
            .inflate(R.layout.middle_recycler_view, parent, false))

    }

    /**
     * Mutates the same list object the adapter was built with, so any caller holding it sees the
     * change. If list is that same object, clear empties it first and addAll adds nothing.
     */
    fun replaceAndRefresh(list: List<CBBVModel>) {
        moArrayList.clear()
        moArrayList.addAll(list)
        this.notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: KeyName_holder, position: Int) {
        try {

              // Shared across all binds, so after a pass it holds the last bound row, not any
              // particular holder's row.
              mCBBVModel=moArrayList[position]
                holder.lPosition = position

                holder.lTxtDValue.text = mCBBVModel.delta
                holder.lTxtDKey.text = mCBBVModel.keyName
                holder.lTxtTValue.text = mCBBVModel.dTotalValue
                holder.lTxtSValue.text = mCBBVModel.dSellerValue
                holder.lTxtBValue.text = mCBBVModel.dBuyerValue
                // Delta "-3" gives red and "0" gives greenU. A non-integer such as "1.5" throws
                // before any colour is set, so a recycled holder keeps its previous colours while
                // its texts are already updated.
                if(mCBBVModel.delta.toInt()<0)
                {
                    holder.lTxtDValue.setTextColor(Color.RED)
                    holder.lTxtDKey.setTextColor(Color.RED)
                }
               else {
                    holder.lTxtDValue.setTextColor(ContextCompat.getColor(moContext, R.color.greenU))
                    holder.lTxtDKey.setTextColor(ContextCompat.getColor(moContext, R.color.greenU))
                }


        }
     catch (ex: Exception) {
        print(ex)}
}

    override fun getItemCount(): Int {
        return     moArrayList.size
    }

    inner class KeyName_holder : RecyclerView.ViewHolder, View.OnClickListener {
        /**
         * Stays -1 until the holder is first bound.
         */
        var lPosition: Int = -1
        lateinit var lTxtDValue: TextView
        lateinit var lTxtDKey: TextView
        lateinit var lTxtTValue: TextView
        lateinit var lTxtBValue: TextView
        lateinit var lTxtSValue: TextView
        lateinit var mCnt1: ConstraintLayout
        lateinit var mMainView: ConstraintLayout
        lateinit var mImgBack1: ImageView
        lateinit var mImgBackwhite1: ImageView
        lateinit var mShadowLayout1: ShadowView
        lateinit var lCBBVModel: CBBVModel
        /**
         * Child views are resolved once per holder so that binding only sets text and colour. A
         * failed lookup is printed, and any fields after it stay uninitialized.
         */
        constructor(itemView: View) : super(itemView) {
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


            }
			 catch (ex: Exception) {
        print(ex)}
    }

    override fun onClick(contentClick: View) {

        }

}}
