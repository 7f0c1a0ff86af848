/*
 * A base screen that hears connectivity changes only while it is resumed, because the receiver is
 * registered in onResume and unregistered in onPause. Subclasses override the empty
 * onNetworkConnectionChanged to act on them.
 */
package com.galroto.volumepitfx.Connectivity

import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.appcompat.app.AppCompatActivity

/**
 * Listens for connectivity changes while the screen is in front and hands them to
 * onNetworkConnectionChanged.
 */
open class BaseConnectionActivity : AppCompatActivity(), ConnectivityReceiver.ConnectivityReceiverListener {
    private val connectivityReceiver = ConnectivityReceiver()

    override fun onResume() {
        super.onResume()
        // The receiver reports to one static listener, so the screen claims that slot before
        // registering.
        ConnectivityReceiver.connectivityReceiverListener = this
        registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(connectivityReceiver)
    }

    override fun onNetworkConnectionChanged(isConnected: Boolean) {}
}
