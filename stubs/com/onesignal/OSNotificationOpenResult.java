// Stand-in for OneSignal 3 (not served, see OneSignal.java): the notification the user tapped.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;

    OSNotificationOpenResult(OSNotification notification) {
        this.notification = notification;
    }
}
