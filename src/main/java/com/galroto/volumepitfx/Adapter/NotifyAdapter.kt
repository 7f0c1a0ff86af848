/*
 * Shows notifications as RecyclerView rows with heading, body and time, and a null list entry
 * becomes a loading row instead. A scroll listener calls a load-more callback when the last
 * visible row comes near the end, and the isLoading flag holds back further calls until setLoaded
 * runs. replaceAndRefresh swaps the list contents in place and redraws every row. Tapping a row
 * opens ManualNotification with that row's heading and body as extras.
 */
package com.galroto.volumepitfx.Adapter

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galroto.volumepitfx.Activity.ManualNotification
import com.galroto.volumepitfx.Application.AppClass
import com.galroto.volumepitfx.OneSignal.Notification
import com.galroto.volumepitfx.R

/**
 * getItemCount, getItemViewType, onBindViewHolder and replaceAndRefresh use only moArrayList, which
 * only the secondary constructor sets, so building with the primary constructor alone throws on
 * first layout.
 */
class NotifyAdapter(private val mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    internal var Width = 0
    internal lateinit var mNotification: Notification
    internal lateinit var moContext: Context
    internal lateinit var moArrayList: ArrayList<Notification>
    /**
     * Set when onLoadMore fires and cleared only by setLoaded, so one load runs at a time.
     */
    private var isLoading = false
    /**
     * With 20 items, a last visible position of 15 fires the load (20 <= 15 + 5), while 14 does
     * not (20 <= 19 is false).
     */
    private val visibleThreshold = 5
    private var lastVisibleItem = 0
    private var totalItemCount = 0
    /**
     * Must match what getItemViewType returns; onCreateViewHolder treats any unknown type as an
     * item row.
     */
    private var VIEW_TYPE_ITEM = 0
    private val VIEW_TYPE_LOADING = 1

    fun setLoaded() {
        isLoading = false
    }

    /** Calls onLoadMore once the list nears its end; nothing more until setLoaded. */
    fun setOnLoadMore(recyclerView: RecyclerView, onLoadMore: () -> Unit) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Posted: scroll callbacks also run at the end of a layout, where the list may not change.
                recyclerView.post {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    totalItemCount = layoutManager.itemCount
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                    // Read inside the posted block, so it sees the state at run time, not at
                    // scroll time.
                    if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                        isLoading = true
                        onLoadMore()
                    }
                }
            }
        })
    }

    private val notifications = ArrayList<Notification>()
    /**
     * Clears and refills the list the rows are read from, then redraws them;
     * thereIsMoreNotifications is not used.
     */
    fun replaceAndRefresh(notifications: List<Notification>, thereIsMoreNotifications: Boolean) {
        moArrayList.clear()
        moArrayList.addAll(notifications)
        Log.i(TAG, "list size: " + moArrayList.size)
        notifyDataSetChanged()
    }

    companion object {
        private const val TYPE_ITEM = 0
        private var TAG = "NotifyAdapter"
        private const val TYPE_LOADING = 1
    }

    /**
     * Keeps the caller's list by reference, so replaceAndRefresh also changes that list for the
     * caller.
     */
    constructor(moContext: Context, mNotificationArrayList: ArrayList<Notification>) : this(moContext) {
        this.moContext = moContext
        moArrayList = mNotificationArrayList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_ITEM) {
            val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.notification_item, parent, false)
            NotificationView_holder(itemView)
        } else if (viewType == VIEW_TYPE_LOADING) {
            val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
            LoadingViewHolder(itemView)
        } else {
            val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.notification_item, parent, false)
            NotificationView_holder(itemView)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Any exception while binding is printed and dropped, and the row keeps whatever text it
        // last showed.
        try {
            if (viewHolder is NotificationView_holder) {
                // mNotification is shared by all rows and overwritten on each bind. The holder
                // keeps its own reference in lNotification so that its click uses the right item.
                mNotification = moArrayList[position]
                viewHolder.lNotification = mNotification
                viewHolder.txt_notification.text = mNotification.headings.en
                viewHolder.txt_notifydetail.text = mNotification.contents.en
                viewHolder.txt_time.text = mNotification.formatedTime
            } else if (viewHolder is LoadingViewHolder) {
                viewHolder.progressBar!!.isIndeterminate = true
            }
        } catch (e: java.lang.Exception) {
            System.out.print(e)
        }
    }

    override fun getItemCount(): Int {
        return moArrayList.size
    }

    override fun getItemViewType(position: Int): Int {

        // A null entry marks the loading row, which onCreateViewHolder turns into a
        // LoadingViewHolder.
        return if (moArrayList[position] == null) VIEW_TYPE_LOADING else VIEW_TYPE_ITEM
    }

    inner class NotificationView_holder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        internal var lNotification: Notification? = null
        lateinit var cnt_frameNotification: ConstraintLayout
        lateinit var txt_notification: TextView
        lateinit var txt_notifydetail: TextView
        lateinit var txt_time: TextView
        override fun onClick(contentClick: View) {
            cnt_frameNotification
        }

        /**
         * The views are found once for each holder, and RecyclerView reuses the holder for many
         * positions.
         */
        init {
            try {
                cnt_frameNotification = itemView.findViewById(R.id.cnt_frameNotification)
                txt_notification = itemView.findViewById(R.id.txt_notification)
                txt_notifydetail = itemView.findViewById(R.id.txt_notifydetail)
                txt_time = itemView.findViewById(R.id.txt_time)
                cnt_frameNotification.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // lNotification is read when the click happens, so the extras come from
                        // the item most recently bound to this holder.
                        val intent = Intent(moContext, ManualNotification::class.java)
                        // Lets startActivity work when moContext is not an Activity context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // lNotification is only set in onBindViewHolder, so `!!` throws if a click
                        // comes before the first bind.
                        intent.putExtra(AppClass.EXTRA_TITLE, lNotification!!.headings.en)
                        intent.putExtra(AppClass.EXTRA_TEXT, lNotification!!.contents.en)
                        moContext.startActivity(intent)
                    }
                })
            } catch (e: java.lang.Exception) {
                System.out.print(e)
            }
        }
    }


    /**
     * Holder for the loading row. Only onBindViewHolder touches progressBar, and it uses `!!`
     * there.
     */
    inner class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var progressBar: ProgressBar? = null

    }


}
