// Stand-in for OneSignal 3 (not served, see OneSignal.java): the service an app declares for the action
// com.onesignal.NotificationExtender to see each push first. onStartCommand hands the push to
// onNotificationProcessing; unless that returns true, the notification is shown as usual. There is no
// separate push process here, so OneSignal runs the declared service in the app's process.
package com.onesignal;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends Service {

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String json = intent == null ? null : intent.getStringExtra(OneSignal.EXTRA_JSON);
        if (json != null) {
            JSONObject push;
            try {
                push = new JSONObject(json);
            } catch (JSONException e) {
                return START_NOT_STICKY;
            }
            boolean handled = false;
            try {
                handled = onNotificationProcessing(new OSNotificationReceivedResult(OneSignal.payloadOf(push)));
            } catch (Exception e) {
                OneSignal.logProcessingError(getClass().getName(), e);
            }
            if (!handled) OneSignal.show(push);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Creates, starts and destroys this service on the given context, as the system would for one push. */
    void runInProcess(Context base, Intent intent) {
        attachBaseContext(base);
        onCreate();
        onStartCommand(intent, 0, 1);
        onDestroy();
    }
}
