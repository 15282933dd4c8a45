/*
 * Sets up the app process and acts as the React Native host and OneSignal push handler. onCreate
 * starts crash reporting, the native library loader, the default font, OneSignal, FastSave and an
 * activity lifecycle listener, in that order. The lifecycle listener keeps activeActivity pointing
 * at the resumed activity and writes the user's online flag to Firebase. notificationReceived
 * reads activeActivity to clear pushes for the conversation on screen, and notificationOpened
 * always opens the chat list.
 */
package com.drarolin.lbi.base

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.BV.LinearGradient.LinearGradientPackage
import com.appizona.yehiahd.fastsave.FastSave
import com.crashlytics.android.Crashlytics
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.shell.MainReactPackage
import com.facebook.soloader.SoLoader
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import com.onesignal.OSNotification
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal
import com.drarolin.lbi.ChatActivity
import com.drarolin.lbi.ChatMessagesActivity
import com.drarolin.lbi.GroupAddMembers
import com.drarolin.lbi.GroupInfoActivity
import com.drarolin.lbi.GroupMessagesActivity
import com.drarolin.lbi.R
import com.drarolin.lbi.models.NotificationData
import com.drarolin.lbi.rn_modules.RnModulesPackage
import io.fabric.sdk.android.Fabric
import uk.co.chrisjenx.calligraphy.CalligraphyConfig
import java.util.Arrays

class MyApplication : Application(), ReactApplication, OneSignal.NotificationReceivedHandler, OneSignal.NotificationOpenedHandler {

    private var activeActivity: Activity? = null

    companion object {
        /**
         * Stays null until onCreate runs and then holds the one Application instance.
         */
        var mInstance: MyApplication? = null
    }

    /**
     * React packages handed to the host through getPackages; Arrays.asList gives a fixed-size
     * list.
     */
    var packages = Arrays.asList<ReactPackage>(
            MainReactPackage(), RnModulesPackage(), LinearGradientPackage()        )

    override fun getReactNativeHost(): ReactNativeHost {
        return mReactNativeHost
    }

    /**
     * Developer support is off, and the package list is read from the outer class on each call.
     */
    private val mReactNativeHost = object : ReactNativeHost(this) {
        override fun getUseDeveloperSupport(): Boolean {
            return false
        }

        override fun getPackages(): List<ReactPackage> {
            return this@MyApplication.packages
        }
    }

    override fun onCreate() {
        super.onCreate()
        MyApplication.mInstance = this 
        Fabric.with(this, Crashlytics())
        // Must run before any React Native native code is loaded.
        SoLoader.init(this, false)


        CalligraphyConfig.initDefault(CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Montserrat-Light.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        )
        // This object receives both the received and the opened callbacks; pushes arriving in the
        // foreground are still shown as notifications.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .autoPromptLocation(false)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .setNotificationReceivedHandler(this)
                .setNotificationOpenedHandler(this)
                .init()
        FastSave.init(this)

        // Registered last, so the online flag is only written once every service above is ready.
        setupActivityListener()
    }

    /**
     * Kept in a single static field, so a new listener replaces the previous one.
     */
    fun setConnectivityListener(listener: ConnectivityReceiver.ConnectivityReceiverListener) {
        ConnectivityReceiver.connectivityReceiverListener = listener
    }

    private fun setupActivityListener() {
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity) {
                // Cleared on every pause, so notificationReceived sees null between one activity
                // pausing and the next resuming.
                activeActivity = null
                pauseApp(activity)
            }

            // Going from ChatActivity to a non-chat screen writes false on pause and nothing on
            // resume, so the flag stays false.
            override fun onActivityResumed(activity: Activity) {
                activeActivity = activity
                activeApp(activity)
            }

            override fun onActivityStarted(activity: Activity) {

            }

            override fun onActivityDestroyed(activity: Activity) {

            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                
            }

        })
    }

    /**
     * True only for the five chat and group screens; every other activity leaves the online flag
     * untouched on resume.
     */
    fun checkIfChatActivities(activity: Activity): Boolean {
        if (activity is ChatActivity
                || activity is ChatMessagesActivity
                || activity is GroupMessagesActivity
                || activity is GroupInfoActivity
                || activity is GroupAddMembers)
            return true
        return false
    }

    fun activeApp(activity: Activity) {
        if (checkIfChatActivities(activity)
                && CURRENT_USER != null)
            // With an id of 42 this writes true to chat/users/user-42/isOnline.
            FirebaseDatabase.getInstance().getReference("chat/users/user-${CURRENT_USER?.id}/isOnline")
                    .setValue(true)
    }
    fun stopApp(activity: Activity) {

    }

    fun pauseApp(activity: Activity) {
        // Runs for any paused activity, chat screen or not.
        if (CURRENT_USER != null)
            FirebaseDatabase.getInstance().getReference("chat/users/user-${CURRENT_USER?.id}/isOnline")
                    .setValue(false)
    }

 
    override fun notificationOpened(result: OSNotificationOpenResult?) {
        // The payload is ignored; NEW_TASK is required because the start comes from the
        // Application context rather than an Activity.
        startActivity(Intent(this, ChatActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        })
    }

    override fun notificationReceived(notification: OSNotification) {
        // Logged at error level through console.
        console.log("noti", notification.androidNotificationId.toString())
        if (activeActivity != null) {
            (activeActivity as? ChatMessagesActivity)?.apply {
                // Skipped when the screen has no conversation or the push has no extra data.
                if (conversationId != null && notification.payload.additionalData != null) {
                    try {
                        val data = Gson().fromJson<NotificationData>(notification.payload.additionalData.toString(), NotificationData::class.java)
                        // For open conversation "abc", a push for "abc" clears group "chats-abc"
                        // and this notification; a push for "xyz" clears group "chats-xyz" but
                        // leaves this notification shown.
                        OneSignal.cancelGroupedNotifications("chats-${data.conversationId}")
                        if (conversationId == data.conversationId)
                            OneSignal.cancelNotification(notification.androidNotificationId)
                    } catch (e: Exception) {
                        // A payload that does not parse is only printed, and the notification
                        // stays.
                        e.printStackTrace()
                    }
                }
            }
            (activeActivity as? GroupMessagesActivity)?.apply {
                if (conversationId != null && notification.payload.additionalData != null) {
                    try {
                        val data = Gson().fromJson<NotificationData>(notification.payload.additionalData.toString(), NotificationData::class.java)
                        OneSignal.cancelGroupedNotifications("chats-${data.conversationId}")
                        if (conversationId == data.conversationId)
                            OneSignal.cancelNotification(notification.androidNotificationId)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
