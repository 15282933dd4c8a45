// Stand-in for OneSignal 3 (not served, see OneSignal.java): this device's subscription.
package com.onesignal;

public class OSSubscriptionState {
    private final String userId;

    OSSubscriptionState(String userId) {
        this.userId = userId;
    }

    /** The player id made at init; null before init. */
    public String getUserId() {
        return userId;
    }
}
