package com.drarolin.lbi.calling

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives "<package>.BgMonitorService", sent when SensorService is destroyed and when the ringing
 * screen closes, and starts SensorService again so incoming calls keep being watched.
 */
class BgMonitorReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        context.startService(Intent(context, SensorService::class.java))
    }
}
