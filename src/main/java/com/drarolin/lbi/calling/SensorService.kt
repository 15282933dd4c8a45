/*
 * A foreground service that watches the signed-in user's node under "triggerCall" and opens
 * IncomingVIdeaCallActivity whenever that node holds a CallerModel. onCreate puts the service in
 * the foreground with a low-importance notification, on a channel from Android O on. Each
 * onStartCommand replaces the database listener, and with no signed-in user the service stops
 * itself. onDestroy detaches the listener and, while a user is signed in, sends the
 * BgMonitorService broadcast. The timer methods log a counter every second once startTimer is
 * called.
 */
package com.drarolin.lbi.calling

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import android.support.annotation.NonNull
import android.support.v4.app.NotificationCompat
import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.drarolin.lbi.models.CallerModel
import java.util.Timer
import java.util.TimerTask

class SensorService : Service(), ValueEventListener {
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    var counter = 0
    private var triggerRef: DatabaseReference? = null
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()

        // Notification id 1; the notification keeps the service running in the foreground.
        startForeground(1, notification)

    }

    /**
     * Handy shortcut to build the default notification for this service.
     */
    val notification: Notification
        get() {


            // On O and later the channel id is the string createChannel returns; older versions
            // ignore the id.
            val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createChannel()
            } else {
                // If earlier version channel ID is not used
                ""
            }
            return NotificationCompat.Builder(this, channelId)
                .setContentTitle("Call Monitoring Service")
                .setSmallIcon(android.R.drawable.sym_call_incoming)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_SERVICE).build()

        }

    @TargetApi(Build.VERSION_CODES.O)
    @NonNull
    @Synchronized
    private fun createChannel(): String {

        val mNotificationManager = getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager
        val name = "Call Monitoring Service"
        // The user-visible name of the channel.
        val description = "Monitoring Service"
        val importance = NotificationManager.IMPORTANCE_LOW
        // The arguments are id, visible name and importance, so "Call Monitoring Service" is the
        // id and "Monitoring Service" is what the user sees.
        val mChannel = NotificationChannel(name, description, importance)

        // Configure the notification channel.
        mChannel.enableLights(true)
        // Sets the notification light color for notifications posted to this
        // channel, if the device supports this feature.
        mChannel
            .lightColor = Color.BLUE

        mNotificationManager.createNotificationChannel(mChannel)

        return name
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)



        if(FirebaseAuth.getInstance().uid!=null) {
            // Each start (BgMonitorReceiver restarts a running service too) watches once, not again.
            triggerRef?.removeEventListener(this)
            triggerRef =
                FirebaseDatabase.getInstance().reference.child("triggerCall")
                    .child(FirebaseAuth.getInstance().uid!!)
            triggerRef!!.addValueEventListener(this)
        }else stopSelf()
        // START_STICKY lets the system recreate the service after killing it, calling this method
        // again with a null intent, which is never read here.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i("EXIT", "ondestroy!")
        triggerRef?.removeEventListener(this)
        if(FirebaseAuth.getInstance().currentUser!=null)
        // The broadcast is sent only while signed in, so after sign-out the service stays stopped.
        sendBroadcast(Intent("${application.packageName}.BgMonitorService"))
    }


    fun startTimer() {
        //set a new Timer
        timer = Timer()

        //initialize the TimerTask's job
        initializeTimerTask()

        //schedule the timer, after the first 1000ms the TimerTask will run every 1000ms
        timer!!.schedule(timerTask, 1000, 1000)
    }

    fun initializeTimerTask() {
        timerTask = object : TimerTask() {
            override fun run() {
                // counter is incremented on the timer's own thread.
                Log.i("in timer", "in timer ++++  " + counter++)
            }
        }
    }

    fun stopTimerTask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            // A cancelled Timer cannot schedule again, so it is cleared and startTimer builds a
            // new one.
            timer!!.cancel()
            timer = null
        }
    }

    override fun onCancelled(p0: DatabaseError) {
    }

    override fun onDataChange(snapshot: DataSnapshot) {

        // A value listener fires at once with the current value, so a call already waiting on
        // attach opens the screen; once IncomingVIdeaCallActivity clears the node the value is
        // null and nothing opens.
        if (snapshot.getValue(CallerModel::class.java) != null) {
            val caller = snapshot.getValue(CallerModel::class.java)
            val incomingCallIntent = Intent(applicationContext,IncomingVIdeaCallActivity::class.java)
            // NEW_TASK is required to start an activity from a service context.
            incomingCallIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            incomingCallIntent.putExtra("roomName",caller?.roomName)
            incomingCallIntent.putExtra("callingUserName",caller?.callingUserName)
            incomingCallIntent.putExtra("callingCountryName",caller?.callingCountryName)
            incomingCallIntent.putExtra("callingUserImage",caller?.callingUserImage)
            startActivity(incomingCallIntent)
        }
    }
}
