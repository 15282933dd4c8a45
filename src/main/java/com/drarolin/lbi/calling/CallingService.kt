package com.drarolin.lbi.calling

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder

class CallingService : Service() {

    private val handler = Handler()

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Each tick logs once and schedules the next 5 s (5*1000 ms) later on this thread's
        // looper; a further start replaces the pending tick rather than adding one.
        handler.removeCallbacksAndMessages(null)
        runContinuously()
        return START_STICKY
    }

    private fun runContinuously() {
        handler.postDelayed(object : Runnable {
            override fun run() {
                logit(this@CallingService, "Hello world")
                runContinuously()
            }
        }, 5*1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        // Starts the service again on destroy, so it does not stay stopped.
        startService(Intent(this, CallingService::class.java))
    }
}
