// Stand-in for OneSignal 3 (served 3.x builds need Google Play services and FCM versions no registry here
// serves): push service held in the process. init() gives this device a player id (kept in the app's
// preferences); postNotification keeps every sent JSON in sentNotifications and delivers it to this device
// when its player id is in include_player_ids and it is subscribed. Delivery goes first to a service that
// the manifest declares for com.onesignal.NotificationExtender, otherwise (or when that service does not
// take it) the notification is shown (deliveredNotifications) and the received handler gets it.
// openNotification(..) is the user tapping a shown notification.
package com.onesignal;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class OneSignal {

    static final String EXTENDER_ACTION = "com.onesignal.NotificationExtender";
    static final String EXTRA_JSON = "json";
    private static final String PREFS = "OneSignal";

    /** Every notification posted from this device, as sent. */
    public static final List<JSONObject> sentNotifications = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Notifications shown on this device and not yet opened or cancelled. */
    public static final List<OSNotification> deliveredNotifications = Collections.synchronizedList(new ArrayList<OSNotification>());
    public static volatile boolean subscribed = true;
    public static volatile String email;

    private static volatile Builder settings;
    private static volatile Context appContext;
    private static volatile String userId;
    private static final AtomicInteger nextNotificationId = new AtomicInteger(1);

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface PostNotificationResponseHandler {
        void onSuccess(JSONObject response);

        void onFailure(JSONObject response);
    }

    public static class Builder {
        final Context context;
        /**
         * This option is kept but never read, and neither is autoPromptLocation. A push is added
         * to deliveredNotifications whether or not the app is in focus, where the SDK shows an
         * in-app alert for InAppAlert. No location prompt is ever made.
         */
        OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        boolean autoPromptLocation;
        boolean unsubscribeWhenNotificationsAreDisabled;
        NotificationReceivedHandler receivedHandler;
        NotificationOpenedHandler openedHandler;

        Builder(Context context) {
            this.context = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            displayOption = option;
            return this;
        }

        public Builder autoPromptLocation(boolean enable) {
            autoPromptLocation = enable;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            unsubscribeWhenNotificationsAreDisabled = set;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public void init() {
            Context app = context.getApplicationContext();
            SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = prefs.getString("player_id", null);
            if (id == null) {
                // The id is made on the device; the SDK gets its player id from OneSignal's
                // servers when it registers.
                id = UUID.randomUUID().toString();
                prefs.edit().putString("player_id", id).apply();
            }
            subscribed = prefs.getBoolean("subscribed", true);
            email = prefs.getString("email", null);
            appContext = app;
            userId = id;
            settings = this;
        }
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        return new OSPermissionSubscriptionState(new OSSubscriptionState(userId));
    }

    public static void setSubscription(boolean enable) {
        subscribed = enable;
        Context app = appContext;
        if (app != null) app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("subscribed", enable).apply();
    }

    /**
     * The address is only stored in memory and in the preferences; the SDK links it to the player
     * on OneSignal's servers.
     */
    public static void setEmail(String address) {
        email = address;
        Context app = appContext;
        if (app != null) app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("email", address).apply();
    }

    public static void postNotification(JSONObject notification, PostNotificationResponseHandler handler) {
        JSONObject sent;
        try {
            sent = new JSONObject(notification.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        sentNotifications.add(sent);
        JSONArray ids = sent.optJSONArray("include_player_ids");
        int recipients = ids == null ? 0 : ids.length();
        boolean toThisDevice = false;
        for (int i = 0; i < recipients; i++) {
            if (userId != null && userId.equals(ids.optString(i))) toThisDevice = true;
        }
        Handler main = new Handler(Looper.getMainLooper());
        if (handler != null) {
            main.post(() -> {
                try {
                    if (recipients == 0) {
                        handler.onFailure(new JSONObject().put("errors", new JSONArray().put("No player ids in include_player_ids")));
                    } else {
                        handler.onSuccess(new JSONObject().put("id", UUID.randomUUID().toString()).put("recipients", recipients));
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
        if (toThisDevice && subscribed && notificationsAllowed()) main.post(() -> receive(sent));
    }

    private static boolean notificationsAllowed() {
        Builder b = settings;
        if (b == null || !b.unsubscribeWhenNotificationsAreDisabled) return true;
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager == null || manager.areNotificationsEnabled();
    }

    /** A push arriving on this device: the extender service declared in the manifest sees it first. */
    private static void receive(JSONObject json) {
        Context app = appContext;
        Intent intent = new Intent(EXTENDER_ACTION).setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            show(json);
            return;
        }
        ServiceInfo info = services.get(0).serviceInfo;
        NotificationExtenderService service;
        try {
            service = (NotificationExtenderService) Class.forName(info.name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + info.name, e);
        }
        intent.setClassName(info.packageName, info.name).putExtra(EXTRA_JSON, json.toString());
        service.runInProcess(app, intent);
    }

    static OSNotificationPayload payloadOf(JSONObject json) {
        OSNotificationPayload payload = new OSNotificationPayload();
        JSONObject headings = json.optJSONObject("headings");
        JSONObject contents = json.optJSONObject("contents");
        payload.title = headings == null ? null : headings.optString("en", null);
        payload.body = contents == null ? null : contents.optString("en", null);
        payload.additionalData = json.optJSONObject("data");
        String group = json.optString("android_group", "");
        payload.groupKey = group.isEmpty() ? null : group;
        payload.collapseId = json.has("collapse_id") ? json.optString("collapse_id") : null;
        return payload;
    }

    /** Shows the notification (one with the same collapse id is replaced, keeping its id) and tells the received handler. */
    static void show(JSONObject json) {
        OSNotificationPayload payload = payloadOf(json);
        int id = -1;
        synchronized (deliveredNotifications) {
            if (payload.collapseId != null) {
                for (Iterator<OSNotification> it = deliveredNotifications.iterator(); it.hasNext(); ) {
                    OSNotification shown = it.next();
                    if (payload.collapseId.equals(shown.payload.collapseId)) {
                        id = shown.androidNotificationId;
                        it.remove();
                    }
                }
            }
            if (id == -1) id = nextNotificationId.getAndIncrement();
            OSNotification notification = new OSNotification(id, payload);
            deliveredNotifications.add(notification);
            Builder b = settings;
            if (b != null && b.receivedHandler != null) {
                new Handler(Looper.getMainLooper()).post(() -> b.receivedHandler.notificationReceived(notification));
            }
        }
    }

    /** The user taps a shown notification: it is dismissed and the opened handler gets it. False if it is not shown. */
    public static boolean openNotification(OSNotification notification) {
        if (!deliveredNotifications.remove(notification)) return false;
        Builder b = settings;
        if (b != null && b.openedHandler != null) {
            // Only the handler runs; the SDK also opens the app's launcher activity by default.
            new Handler(Looper.getMainLooper()).post(() -> b.openedHandler.notificationOpened(new OSNotificationOpenResult(notification)));
        }
        return true;
    }

    /**
     * Only removes the entry from deliveredNotifications. No system notification is posted here,
     * so none is cancelled, unlike the SDK.
     */
    public static void cancelNotification(int id) {
        synchronized (deliveredNotifications) {
            deliveredNotifications.removeIf(n -> n.androidNotificationId == id);
        }
    }

    public static void cancelGroupedNotifications(String group) {
        synchronized (deliveredNotifications) {
            deliveredNotifications.removeIf(n -> group != null && group.equals(n.payload.groupKey));
        }
    }

    public static void clearOneSignalNotifications() {
        deliveredNotifications.clear();
    }

    static void logProcessingError(String service, Exception e) {
        Log.e("OneSignal", service + ".onNotificationProcessing failed; the notification is shown", e);
    }
}
