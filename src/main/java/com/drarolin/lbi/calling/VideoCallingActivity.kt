package com.drarolin.lbi.calling

import android.content.Context
import android.os.Bundle
import android.os.PowerManager
import com.google.firebase.database.DatabaseReference
import com.twilio.video.Room
import com.drarolin.lbi.R
import com.drarolin.lbi.base.BaseActivity
import com.drarolin.lbi.base.CURRENT_USER

/**
 * The call screen. Started without "roomName" by a master, who opens a new room and is its admin;
 * started from the ringing screen with "roomName" and "wakeLockTag" to join that room. The token
 * comes first, then the local tracks are made and handed to ConferenceMainFragment.
 */
class VideoCallingActivity : BaseActivity() {

    var room: Room? = null

    var roomName: String? = null

    var isAdmin = false

    var token: String? = null

    var roomFirebaseRef: DatabaseReference? = null

    private var localTracks: CallingLocalTracks? = null

    private var conferenceFragment: ConferenceMainFragment? = null

    private var wakeLock: PowerManager.WakeLock? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_calling)

        roomName = intent.getStringExtra("roomName")
        isAdmin = roomName == null
        if (isAdmin) {
            // A new room, named after its master and the time it was opened.
            roomName = "room-${CURRENT_USER?.id ?: 0}-${System.currentTimeMillis()}"
        }
        val name = roomName ?: ""
        roomFirebaseRef = getFirebaseRoomRef(name)

        // The ringing screen hands over its wake lock tag so the screen stays on during the call.
        intent.getStringExtra("wakeLockTag")?.let { tag ->
            wakeLock = (getSystemService(Context.POWER_SERVICE) as PowerManager)
                .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP, tag)
            wakeLock?.acquire()
        }

        getTwilioToken(name) { accessToken ->
            // The token can arrive after the screen was left.
            if (isFinishing || isDestroyed) return@getTwilioToken
            token = accessToken
            val tracks = getLocalTracks(this)
            localTracks = tracks
            val conference = ConferenceMainFragment()
            conference.localVideoTrack = tracks.localVideoTrack
            conference.localAudioTrack = tracks.localAudioTrack
            conferenceFragment = conference
            supportFragmentManager.beginTransaction()
                .replace(R.id.conferenceContainer, conference)
                .commit()
        }
    }

    override fun onDestroy() {
        conferenceFragment?.let { roomFirebaseRef?.removeEventListener(it) }
        room?.disconnect()
        room = null
        localTracks?.let {
            it.localVideoTrack.release()
            it.localAudioTrack.release()
        }
        localTracks = null
        if (wakeLock?.isHeld == true) wakeLock?.release()
        super.onDestroy()
    }
}
