// Stand-in for OneSignal 3 (not served, see OneSignal.java): the content of a push.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    /** The "data" object sent with the push, or null. */
    public JSONObject additionalData;
    public String title;
    public String body;
    public String groupKey;
    public String collapseId;
}
