/*
 * Turns each connectivity broadcast into connected or not and passes it to the single listener
 * held in the companion, which BaseConnectionActivity sets on resume.
 */
package com.galroto.volumepitfx.Connectivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

/**
 * Reports every connectivity change to the screen that is in front.
 */
class ConnectivityReceiver : BroadcastReceiver() {

    companion object {
        var connectivityReceiverListener: ConnectivityReceiverListener? = null
    }

    override fun onReceive(context: Context, intent: Intent?) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        // No active network counts as disconnected; with no listener set, the change is dropped.
        connectivityReceiverListener?.onNetworkConnectionChanged(activeNetwork != null && activeNetwork.isConnected)
    }

    interface ConnectivityReceiverListener {
        fun onNetworkConnectionChanged(isConnected: Boolean)
    }
}
