// Stand-in for OneSignal 3 (not served, see OneSignal.java): a push shown on this device.
package com.onesignal;

public class OSNotification {
    public int androidNotificationId;
    public OSNotificationPayload payload;

    OSNotification(int androidNotificationId, OSNotificationPayload payload) {
        this.androidNotificationId = androidNotificationId;
        this.payload = payload;
    }
}
