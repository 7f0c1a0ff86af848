package com.galroto.volumepitfx.Activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galroto.volumepitfx.Adapter.NotifyAdapter
import com.galroto.volumepitfx.Application.AppClass
import com.galroto.volumepitfx.OneSignal.Notification
import com.galroto.volumepitfx.OneSignal.NotificationsHolder
import com.galroto.volumepitfx.OneSignal.services.OneSignalNetworkService
import com.galroto.volumepitfx.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The app's OneSignal notifications, a page at a time by offset; the next page loads when the list
 * nears its end. A failed page leaves the list as it is.
 */
class NotificationList : AppCompatActivity() {

    private lateinit var mRrNotification: RecyclerView
    private lateinit var mNotifyAdapter: NotifyAdapter
    // A null entry is the adapter's loading row.
    private val mNotificationArrayList = ArrayList<Notification?>()
    /**
     * Always the count of notifications held: PageLoaded sets it from the list's size after the
     * loading row is gone, so it is the offset of the next page.
     */
    private var offset = 0
    /**
     * The server's total for the paging. The first load runs unconditionally, so the starting zero
     * is never compared.
     */
    private var totalCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_list)
        AppClass.StatusBarTransparent(this)
        mRrNotification = findViewById(R.id.rr_notification)
        mRrNotification.layoutManager = LinearLayoutManager(this)
        @Suppress("UNCHECKED_CAST")
        mNotifyAdapter = NotifyAdapter(this, mNotificationArrayList as ArrayList<Notification>)
        mRrNotification.adapter = mNotifyAdapter
        mNotifyAdapter.setOnLoadMore(mRrNotification) {
            // Asks for the next page only while fewer notifications are held than the server
            // reported.
            if (offset < totalCount) LoadNotifications() else mNotifyAdapter.setLoaded()
        }
        LoadNotifications()
    }

    private fun LoadNotifications() {
        // Added before the request so the loading row shows while the page is on its way;
        // PageLoaded takes it out again.
        mNotificationArrayList.add(null)
        mNotifyAdapter.notifyItemInserted(mNotificationArrayList.size - 1)
        OneSignalNetworkService.Factory.getInstance().getNotifications(
            "Basic " + getString(R.string.onesignal_rest_key), getString(R.string.onesignal_app_id), offset
        ).enqueue(object : Callback<NotificationsHolder> {
            // Posted to the main thread: Retrofit calls back there only where it detects Android's VM.
            override fun onResponse(call: Call<NotificationsHolder>, response: Response<NotificationsHolder>) {
                runOnUiThread { PageLoaded(if (response.isSuccessful) response.body() else null) }
            }

            override fun onFailure(call: Call<NotificationsHolder>, t: Throwable) {
                runOnUiThread { PageLoaded(null) }
            }
        })
    }

    /** Replaces the loading row with the page; a failed page (null) only removes it. */
    private fun PageLoaded(page: NotificationsHolder?) {
        // Drops the first null, the loading row added by LoadNotifications.
        mNotificationArrayList.remove(null)
        if (page != null) mNotificationArrayList.addAll(page.notifications)
        // For example, a page of 50 added to 100 held makes the next request start at offset 150.
        offset = mNotificationArrayList.size
        // A failed page ends the paging: the re-layout without the loading row would otherwise ask again at once.
        totalCount = page?.total_count ?: offset
        mNotifyAdapter.notifyDataSetChanged()
        mNotifyAdapter.setLoaded()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out)
    }
}
