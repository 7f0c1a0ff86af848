/*
 * Shows a list of key names as fixed-height rows and lets the user pick one for whichever of three
 * columns `AppClass.RIGHT_KEY_COLUMN` currently names. Binding highlights any row whose key name
 * equals `AppClass.MULTISELECTION` and records that row in the adapter's highlight fields. A click
 * writes the chosen name to `AppClass.editor` under that column's key, copies it into the static
 * fields of `Right`, and calls `Right.DataSet()`. It then moves the highlight to the clicked row
 * and hides the fragment's `TableView`. Adapter and holders share the highlight fields, so at most
 * one recorded row is cleared on each click.
 */
package com.galroto.volumepitfx.Adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.galroto.volumepitfx.Application.AppClass
import com.galroto.volumepitfx.Fragment.Right
import com.galroto.volumepitfx.Model.KeyNameModel
import com.galroto.volumepitfx.R

class RightKeyAdapter(
    internal var moContext: Context,
    internal var moArrayList: ArrayList<KeyNameModel>,
    var fragment: Fragment
) : RecyclerView.Adapter<RightKeyAdapter.KeyName_holder> () {

    // One sixth of the parent's measured height, used as each row's height
    var viewHeight = 0
    /**
     * Reassigned on every bind, so it holds only the most recently bound item; clicks read the
     * holder's own `lKeyNameModel` instead.
     */
    lateinit var mKeyNameModel: KeyNameModel
    var mContBackView1: ConstraintLayout? = null
    lateinit var mContBackView2: ConstraintLayout
    lateinit var mContBackView3: ConstraintLayout
    var mlTxtKeyname1: TextView? = null
    lateinit var mlTxtKeyname2: TextView
    lateinit var mlTxtKeyname3: TextView

    /**
     * `viewHeight` is set here before the holder is constructed, so the holder's `init` reads the
     * value just computed; for example, a parent measured at 605 gives 605 / 6 = 100 by integer
     * division. A parent not yet measured gives 0.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KeyName_holder {
        viewHeight = parent.measuredHeight / 6
        return KeyName_holder(LayoutInflater.from(parent.context)
            .inflate(R.layout.raw_key, parent, false))
    }

    /**
     * Any exception while binding is caught and printed, leaving that row partly bound.
     */
    override fun onBindViewHolder(holder: KeyName_holder, position: Int) {
        try {
            mKeyNameModel = moArrayList[position]
            // A row is highlighted only when its name equals `AppClass.MULTISELECTION` exactly;
            // each match overwrites the recorded highlight row, so the last matching row bound
            // wins.
            if (mKeyNameModel.keyName == AppClass.MULTISELECTION) {
                Log.e("MatchedData " + AppClass.MULTISELECTION, ": " + mKeyNameModel.keyName)
                holder.lContBackView.setBackgroundResource(R.drawable.gradient)
                // mContBackView1 and mlTxtKeyname1 track the highlighted row for every column.
                // They stay null until a bound row matches; a click before then only has no
                // highlight to clear.
                mContBackView1 = holder.lContBackView
                holder.lTxtKeyname.setTextColor(ContextCompat.getColor(moContext, android.R.color.white))
                mlTxtKeyname1 = holder.lTxtKeyname

            }else{
                // Recycled holders can still carry the gradient and white text from an earlier
                // position, so non-matching rows reset both.
                holder.lContBackView.background = null
                holder.lTxtKeyname.setTextColor(ContextCompat.getColor(moContext, android.R.color.black))
            }
            // Stored per holder so that `onClick` saves the item this row currently shows, not the
            // adapter's shared `mKeyNameModel`.
            holder.lKeyNameModel = mKeyNameModel
            holder.lTxtKeyname.text = mKeyNameModel.keyName
        }catch (e:Exception){print(e)}
    }

    override fun getItemCount(): Int {
       return moArrayList.size
    }

    inner class KeyName_holder (itemView: View) : RecyclerView.ViewHolder(itemView)
        ,View.OnClickListener{

        lateinit var lContBackView: ConstraintLayout
        lateinit var lTxtKeyname: TextView
        lateinit var lKeyNameModel: KeyNameModel

        init {
            try {
                lContBackView=itemView.findViewById(R.id.cont_backView)
                lTxtKeyname =itemView.findViewById(R.id.txt_keyname)
                // Only the text view listens for clicks, so taps on the rest of the row's
                // background do nothing.
                lTxtKeyname.setOnClickListener(this)

                // Applies the row height computed in `onCreateViewHolder` just before this holder
                // was built.
                AppClass().SetLayoutHeight(lContBackView, viewHeight)

            }catch (e:Exception){print(e)}
        }


        /**
         * Clicking before this holder is bound leaves `lKeyNameModel` uninitialized; the resulting
         * exception is caught by the surrounding `try`.
         */
        override fun onClick(contentClick: View) {
            if (contentClick == lTxtKeyname) {
                try {
                    // Only columns 1, 2 and 3 save a selection; any other value skips straight to
                    // hiding `TableView`.
                    if (AppClass.RIGHT_KEY_COLUMN == 1) {
                        AppClass.editor.putString(
                            "RIGHT_KEY_1",
                            lKeyNameModel.keyName
                        )
                        // `commit` writes synchronously, so the stored key is on disk before
                        // `Right.DataSet()` runs.
                        AppClass.editor.commit()
                        Right.mTxtKeyValue1.text = lKeyNameModel.keyName
                        Right.SelectedKey1 =lKeyNameModel.keyName
                        // Clears the previously recorded row's gradient before recording this one,
                        // so only one recorded row stays highlighted.
                        mContBackView1?.background = null
                        lContBackView.setBackgroundResource(R.drawable.gradient)
                        mContBackView1 = lContBackView
                        Right.DataSet()

                        mlTxtKeyname1?.setTextColor(
                            ContextCompat.getColor(
                                moContext,
                                android.R.color.black
                            )
                        )
                        lTxtKeyname.setTextColor(
                            ContextCompat.getColor(
                                moContext,
                                android.R.color.white
                            )
                        )
                        mlTxtKeyname1 = lTxtKeyname


                    } else if (AppClass.RIGHT_KEY_COLUMN == 2) {
                        AppClass.editor.putString(
                            "RIGHT_KEY_2",
                            lKeyNameModel.keyName
                        )
                        AppClass.editor.commit()
                        Right.mTxtKeyValue2.text =lKeyNameModel.keyName
                        Right.SelectedKey2 =lKeyNameModel.keyName
                        mContBackView1?.background = null
                        lContBackView.setBackgroundResource(R.drawable.gradient)
                        mContBackView1 = lContBackView
                        Right.DataSet()

                        mlTxtKeyname1?.setTextColor(
                            ContextCompat.getColor(
                                moContext,
                                android.R.color.black
                            )
                        )
                        lTxtKeyname.setTextColor(
                            ContextCompat.getColor(
                                moContext,
                                android.R.color.white
                            )
                        )
                        mlTxtKeyname1 = lTxtKeyname

                    }
                    else if (AppClass.RIGHT_KEY_COLUMN == 3) {
                        AppClass.editor.putString(
                            "RIGHT_KEY_3",
                            lKeyNameModel.keyName
                        )
                        AppClass.editor.commit()
                        Right.mTxtKeyValue3.text = lKeyNameModel.keyName
                        Right.SelectedKey3 =lKeyNameModel.keyName
                        // In this column `DataSet` runs before the highlight moves, while columns
                        // 1 and 2 move the highlight first.
                        Right.DataSet()
                        mContBackView1?.background = null
                        lContBackView.setBackgroundResource(R.drawable.gradient)
                        mContBackView1 = lContBackView

                        mlTxtKeyname1?.setTextColor(
                            ContextCompat.getColor(
                                moContext,
                                android.R.color.black
                            )
                        )
                        lTxtKeyname.setTextColor(
                            ContextCompat.getColor(
                                moContext,
                                android.R.color.white
                            )
                        )
                        mlTxtKeyname1 = lTxtKeyname
                    }

                    (fragment as Right).TableView.visibility = View.GONE

                }catch (e:Exception){print(e)}
            }
        }
    }
}
