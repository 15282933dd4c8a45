/*
 * On each connectivity broadcast, reads the current state from ConnectivityManager, writes it to
 * the Firebase Realtime Database under usersActiveStatus/<uid> for the signed-in user, and
 * forwards it to the listener. The companion object hands out one shared receiver, and the
 * listener is a single static field. Nothing is written or forwarded while no listener is set.
 */
package com.drarolin.lbi.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase

class ConnectivityReceiver : BroadcastReceiver() {


    override fun onReceive(context: Context, arg1: Intent) {

        // The state comes from ConnectivityManager, not from the broadcast intent's extras.
        val isConnected = ConnectivityReceiver.isConnected

        if (connectivityReceiverListener != null) {


            if (FirebaseAuth.getInstance().currentUser != null) {
                val databaseRef = FirebaseDatabase.getInstance().getReference("usersActiveStatus").child(FirebaseAuth.getInstance().currentUser?.uid
                        ?: "")
                databaseRef.setValue(isConnected)
                // onDisconnect tells the database server to write false once this client's
                // connection drops, so the stored status falls back to offline.
                databaseRef.onDisconnect().setValue(false)
            }

            connectivityReceiverListener!!.onNetworkConnectionChanged(isConnected)
        }
    }

    companion object {

        private var mInstance: ConnectivityReceiver? = null
        var connectivityReceiverListener: ConnectivityReceiverListener? = null

        val instance: ConnectivityReceiver
            get() {
                if (mInstance == null)
                    mInstance = ConnectivityReceiver()
                return mInstance!!
            }

        /**
         * A null active network counts as disconnected, and a network that is still connecting
         * counts as connected.
         */
        val isConnected: Boolean
            get() {
                val cm = MyApplication.mInstance?.applicationContext
                        ?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                var activeNetwork: NetworkInfo? = cm.getActiveNetworkInfo()
                return (activeNetwork != null && activeNetwork.isConnectedOrConnecting())
            }
    }


    interface ConnectivityReceiverListener {
        fun onNetworkConnectionChanged(isConnected: Boolean)
    }


}
