/*
 * Lists KeyNameModel rows, each showing a name and value, and highlights the row whose keyName
 * equals AppClass.SINGLESELECTION with a gradient and white text. Each row is given a sixth of the
 * list's measured height, computed in onCreateViewHolder just before the holder is built so the
 * holder's init can read it. Tapping a row's name moves the highlight by swapping the views the
 * adapter remembers, then saves the key in Left's static fields and under "LEFT_KEY", reloads
 * Left's data and hides its TableView. The fragment passed in must be a Left, because the click
 * handler casts to it.
 */
package com.galroto.volumepitfx.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.galroto.volumepitfx.Application.AppClass
import com.galroto.volumepitfx.Fragment.Left
import com.galroto.volumepitfx.Model.KeyNameModel
import com.galroto.volumepitfx.R

class KeyAdapter(
    internal var moContext: Context,
    internal var moArrayList: ArrayList<KeyNameModel>,
    var fragment: Fragment
) : RecyclerView.Adapter<KeyAdapter.KeyName_holder>() {
    /**
     * These hold the views of the currently highlighted row so a click can clear them without
     * rebinding the list; null while no bound row is the selected one.
     */
    var mContBackView: ConstraintLayout? = null
    var mTxtKeyname: TextView? = null
    var mTxtKeyper: TextView? = null
    /**
     * Shared scratch field overwritten on every bind; each holder keeps its own model in
     * lKeyNameModel.
     */
    lateinit var mKeyNameModel: KeyNameModel
    var viewHeight = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KeyName_holder {
        // Integer division: a list measured at 1200 px gives 200 px per row, and at 0 px gives 0.
        viewHeight = parent.measuredHeight / 6
        return KeyName_holder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.left_raw_key,
                parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: KeyName_holder, position: Int) {
        try {
            mKeyNameModel = moArrayList[position]
            // Selection is decided by keyName, so two rows with the same name would both be drawn
            // highlighted.
            if (mKeyNameModel.keyName == AppClass.SINGLESELECTION) {
                holder.lContBackView.setBackgroundResource(R.drawable.gradient)
                holder.lTxtKeyname.setTextColor(ContextCompat.getColor(moContext, android.R.color.white))
                holder.lTxtKeyper.setTextColor(ContextCompat.getColor(moContext, android.R.color.white))
                mContBackView = holder.lContBackView
                mTxtKeyname = holder.lTxtKeyname
                mTxtKeyper = holder.lTxtKeyper
            } else {
                // Holders are recycled, so a row that is not selected must be reset here or it
                // could keep a previous row's highlight.
                holder.lContBackView.background = null
                holder.lTxtKeyname.setTextColor(ContextCompat.getColor(moContext, android.R.color.black))
                holder.lTxtKeyper.setTextColor(ContextCompat.getColor(moContext, android.R.color.black))
            }
            // Stored so a later click on this holder reports the model it currently shows, not the
            // last one bound.
            holder.lKeyNameModel = mKeyNameModel
            holder.lTxtKeyname.text = mKeyNameModel.keyName
            holder.lTxtKeyper.text = mKeyNameModel.keyValue
        } catch (e: Exception) {
            print(e)
        }
    }

    override fun getItemCount(): Int {
        return moArrayList.size
    }

    /**
     * Clears before copying, so passing moArrayList itself would leave the list empty.
     */
    fun replaceAndRefresh(matchesModels: List<KeyNameModel>) {
        try {
            moArrayList.clear()
            moArrayList.addAll(matchesModels)
            notifyDataSetChanged()
        } catch (e: Exception) {
            print(e)
        }
    }

    inner class KeyName_holder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        lateinit var lKeyNameModel: KeyNameModel
        lateinit var lContBackView: ConstraintLayout
        lateinit var lTxtKeyname: TextView
        lateinit var lTxtKeyper: TextView
        lateinit var lImgCandle: ImageView
        override fun onClick(contentClick: View) {
            // Only the name TextView is registered as a click listener in init, so only taps on it
            // reach this branch.
            if (contentClick == lTxtKeyname) {
                try {
                    // The old highlight is cleared before the new one is applied, so tapping the
                    // already selected row clears it and sets it again, ending highlighted.
                    mContBackView?.background = null
                    lContBackView.setBackgroundResource(R.drawable.gradient)
                    mContBackView = lContBackView
                    mTxtKeyname?.setTextColor(ContextCompat.getColor(moContext, android.R.color.black))
                    lTxtKeyname.setTextColor(ContextCompat.getColor(moContext, android.R.color.white))
                    mTxtKeyname = lTxtKeyname
                    mTxtKeyper?.setTextColor(ContextCompat.getColor(moContext, android.R.color.black))
                    lTxtKeyper.setTextColor(ContextCompat.getColor(moContext, android.R.color.white))
                    mTxtKeyper = lTxtKeyper
                    // Left is updated through static members, so this works without touching the
                    // fragment instance until the cast below.
                    Left.mTxtKeyValue.text = lKeyNameModel.keyName
                    Left.SelectedKey = lKeyNameModel.keyName
                    AppClass.editor.putString("LEFT_KEY", lKeyNameModel.keyName)
                    // commit() saves "LEFT_KEY" synchronously before Left.DataSet() runs.
                    AppClass.editor.commit()
                    Left.DataSet()
                    (fragment as Left).TableView.visibility = View.GONE
                } catch (e: Exception) {
                    print(e)
                }
            }
        }

        init {
            try {
                lContBackView = itemView.findViewById(R.id.cont_backView)
                lTxtKeyname = itemView.findViewById(R.id.txt_keyname)
                lTxtKeyper = itemView.findViewById(R.id.txt_keyper)
                lImgCandle = itemView.findViewById(R.id.img_candle)
                lImgCandle.visibility = View.VISIBLE
                lTxtKeyname.setOnClickListener(this)
                // viewHeight belongs to the outer adapter and was set in onCreateViewHolder just
                // before this holder was constructed.
                AppClass().SetLayoutHeight(lContBackView, viewHeight)
            } catch (e: NullPointerException) {
                print(e)
            } catch (e: Exception) {
                print(e)
            }
        }
    }
}
