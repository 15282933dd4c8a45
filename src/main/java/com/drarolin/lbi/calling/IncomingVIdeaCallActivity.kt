/*
 * Shows an incoming video call over the lock screen, wakes the screen, loops the default ringtone
 * and listens to the call's room in the Firebase database. Answering hands the room name and
 * wake-lock tag to VideoCallingActivity. Declining, pressing back or a 30-second timeout goes
 * through endCall, which removes the user's room entry, releases the wake lock and finishes. If
 * the current user's child disappears from the room, the screen closes. exitConfigs tears down the
 * ringtone, timeout and listener, clears the user's triggerCall node and sends the
 * BgMonitorService broadcast, while isEnded decides whether the room entry is still removed.
 */
package com.drarolin.lbi.calling

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.media.Ringtone
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import android.provider.Settings
import android.view.WindowManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.onesignal.OneSignal
import com.drarolin.lbi.R
import com.drarolin.lbi.base.BaseActivity
import com.drarolin.lbi.base.CURRENT_USER
import com.drarolin.lbi.base.loadImageUrl
import kotlinx.android.synthetic.main.activity_incomming_video_call.*

class IncomingVIdeaCallActivity : BaseActivity(), ChildEventListener, Runnable {
    lateinit var roomName: String
    lateinit var roomFirebaseRef: DatabaseReference
    var alreadyGotVideo = false
    lateinit var player: MediaPlayer
    lateinit var ring: Ringtone
    var callHandler: Handler? = null
    private var mWakeLock: PowerManager.WakeLock? = null
    private var mPowerManager: PowerManager? = null
    // The current time is appended so each incoming call gets its own tag, which is also passed to
    // the call screen.
    val wakeLockTag = "LBI_SERVICE" + System.currentTimeMillis().toString()
    // Set once the call is answered or ended, and from then on it stops any further removal of the
    // room entry.
    private var isEnded = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        mPowerManager = (getSystemService(Context.POWER_SERVICE)) as PowerManager
        // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on, together with the
        // window flags above.
        mWakeLock = mPowerManager?.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP, wakeLockTag)
        try {
            // The 15-second timeout lets the lock release itself even if endCall never runs; a
            // failure here is only printed.
            mWakeLock?.acquire(15*1000L)
        }catch (e:Exception){
            e.printStackTrace()
        }
        callHandler= Handler()
        setContentView(R.layout.activity_incomming_video_call)
        player = MediaPlayer.create(this, Settings.System.DEFAULT_RINGTONE_URI)
        player.start()
        // Restarting on completion makes the ringtone loop until player.stop in exitConfigs.
        player.setOnCompletionListener { player.start() }
        roomName = intent.getStringExtra("roomName")
        logit(this,roomName)
        roomFirebaseRef = getFirebaseRoomRef(roomName)
        // Only onChildRemoved reacts; the other callbacks are left empty.
        roomFirebaseRef.addChildEventListener(this)

        OneSignal.clearOneSignalNotifications()
        localMicToggleButton.setOnClickListener {
            // Ringtone, timeout and room listener are torn down before the call screen starts, so
            // nothing keeps ringing or ends the call later. Answered, the room entry stays for the
            // call screen, which takes it over on connecting.
            isEnded = true
            exitConfigs()
            val videoCallIntent = Intent(this, VideoCallingActivity::class.java)
            videoCallIntent.putExtra("roomName", roomName)
            videoCallIntent.putExtra("wakeLockTag",  wakeLockTag)
            startActivity(videoCallIntent)
            finish()
        }
        callerNameTv.text = intent.getStringExtra("callingUserName")
        callerCountryTv.text = intent.getStringExtra("callingCountryName")
        try {
            incomingCallLoadingUserImage.loadImageUrl(intent.getStringExtra("callingUserImage"))
        }catch (e:Exception){}
        // After 30000 ms run() ends the call as unanswered, unless exitConfigs has removed this
        // callback first.
        callHandler?.postDelayed(this,30*1000L)
        endCallButton.setOnClickListener {
            endCall()
        }
    }

    override fun onChildAdded(p0: DataSnapshot, p1: String?) {

    }

    override fun onChildChanged(p0: DataSnapshot, p1: String?) {

    }

    override fun onChildRemoved(removedSnapShot: DataSnapshot) {
        // Child keys are compared as strings, so a user with id 57 matches key "57"; with no
        // current user the key "0" is checked.
        if (removedSnapShot.key == (CURRENT_USER?.id ?: 0).toString()) {
           finish()
        }
    }

    override fun onCancelled(p0: DatabaseError) {

    }

    override fun onChildMoved(p0: DataSnapshot, p1: String?) {

    }


    override fun run() {
        endCall()
    }
    private fun endCall(){
        // The room entry is removed once, and not at all once the call was answered; isEnded then
        // also keeps exitConfigs from removing it.
        if(!isEnded) getFirebaseRoomRef(roomName,CURRENT_USER?.id).removeValue()
        isEnded=true
        try{ mWakeLock?.release() }catch (e:Exception){}
        finish()
    }
    // This can run several times for one screen (for example from onBackPressed and then
    // onDestroy), so each step has to be repeatable.
    private fun exitConfigs(){
        callHandler?.removeCallbacks(this)
        // Needs a signed-in user. Clearing this node makes SensorService's listener receive an
        // empty value, so it opens no second call screen.
        FirebaseDatabase.getInstance().getReference("triggerCall").child(FirebaseAuth.getInstance().uid!!).removeValue()
        player.stop()
        roomFirebaseRef.removeEventListener(this)
        sendBroadcast(Intent("${application.packageName}.BgMonitorService"))
        if(!isEnded) {
            getFirebaseRoomRef(roomName, CURRENT_USER?.id).removeValue()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        exitConfigs()
        // The player is released only after exitConfigs has stopped it.
        player.release()
    }

    override fun onStop() {
        super.onStop()
        // A screen turned off or covered keeps ringing until answered, declined or timed out.
        if (isFinishing) {
            // endCall sets isEnded first, so the exitConfigs that follows does not remove the room
            // entry a second time.
            endCall()
            exitConfigs()
        }
    }

    override fun onBackPressed() {
        // super finishes the activity, and endCall then removes the room entry and releases the
        // wake lock.
        super.onBackPressed()
        endCall()
        exitConfigs()
    }

}
