/*
 * Inspects each OneSignal push before display. A payload with the isCalling key opens the incoming
 * call screen and passes the room and caller details to it as extras.
 */
package com.drarolin.lbi.base

import android.content.Intent
import com.onesignal.NotificationExtenderService
import com.onesignal.OSNotificationReceivedResult
import com.drarolin.lbi.calling.IncomingVIdeaCallActivity

class OneSignalgNotificationCaptureService : NotificationExtenderService() {

    override fun onNotificationProcessing(notification: OSNotificationReceivedResult?): Boolean {
        if (notification != null) {
            val data = notification.payload.additionalData
            if (data?.has("isCalling") == true) {
                // getString throws if roomName, callingUserName or callingCountryName is absent,
                // so the screen is not started.
                startActivity(Intent(applicationContext , IncomingVIdeaCallActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtra("roomName" , data.getString("roomName"))
                    putExtra("callingUserName" , data.getString("callingUserName"))
                    putExtra("callingCountryName" , data.getString("callingCountryName"))
                    // A caller without a picture sends none.
                    putExtra("callingUserImage" , data.optString("callingUserImage"))
                })
                // Returning false lets OneSignal display the notification as usual, even after the
                // call screen has been opened.
                return false
            }
        }
        return false
    }

}
