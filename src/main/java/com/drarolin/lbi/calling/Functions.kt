/*
 * Gathers the helpers a video call screen relies on: speaker and audio focus control, slot
 * placement in participant lists, room state in Firebase Realtime Database, a Twilio Video
 * participant listener, access token fetching and local track creation. Remote track events reach
 * the listener, which rewrites the participant's node under ongoingVideoRooms/roomName/uid with a
 * numeric callState and then hands the track to the caller's callbacks. The audio helpers share
 * one module-level focus request, so turnSpeakerOn(false) abandons whatever request the last
 * turnSpeakerOn(true) stored. The JvmName wrappers expose the extensions to Java callers as plain
 * static calls.
 */
package com.drarolin.lbi.calling

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.twilio.video.AudioOptions
import com.twilio.video.CameraCapturer
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalVideoTrack
import com.twilio.video.RemoteAudioTrack
import com.twilio.video.RemoteAudioTrackPublication
import com.twilio.video.RemoteDataTrack
import com.twilio.video.RemoteDataTrackPublication
import com.twilio.video.RemoteParticipant
import com.twilio.video.RemoteVideoTrack
import com.twilio.video.RemoteVideoTrackPublication
import com.twilio.video.TwilioException
import com.drarolin.lbi.base.CURRENT_USER
import com.drarolin.lbi.base.toJson
import com.drarolin.lbi.models.CallParticipant
import com.drarolin.lbi.models.TwilioAuthToken
import com.drarolin.lbi.models.TwilioLbiUser

import java.util.ArrayList

/**
 * Returns the Settings.Secure ANDROID_ID string; getTwilioToken uses it both in the request path
 * and as the stored identity.
 */
fun Context.getUniqueDeviceId() = Settings.Secure.getString(
    contentResolver,
    Settings.Secure.ANDROID_ID
)

fun Context.toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

/**
 * Logs at error level, tagged with the simple class name of the receiver, and passes through
 * Log.e's return value.
 */
fun Any.logit(msg: String): Int {
    return Log.e(this::class.java.simpleName, msg)
}

@JvmName("logitFor") fun logit(obj: Any, msg: String): Int = obj.logit(msg)

/**
 * Serialises with a fresh Gson each time; getTwilioToken stores this JSON and later parses it back
 * with Gson.
 */
fun TwilioAuthToken.toJson() = Gson().toJson(this)

/**
 * Two participants count as the same when their identity strings are equal, whatever else differs.
 */
fun RemoteParticipant.equals(otherItem: Any?): Boolean {
    return if (otherItem is RemoteParticipant) {
        otherItem.identity == identity
    } else {
        false
    }
}

// From API 26 focus is abandoned by naming the request that took it.
private var audioFocusRequest: AudioFocusRequest? = null

/**
 * With toggle true it routes audio to the speaker and takes transient focus; with false it gives
 * focus back and routes away from the speaker.
 */
fun Context.turnSpeakerOn(toggle: Boolean = false): Boolean {
    val audioManager = (getSystemService(Context.AUDIO_SERVICE) as AudioManager)

    if (toggle) {
        audioManager.isSpeakerphoneOn = true
        requestAudioFocus(audioManager)
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Stays a no-op if no request was ever stored, since audioFocusRequest is only set on the
        // API 26+ request path.
        audioFocusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
    } else {
        audioManager.abandonAudioFocus(null)
    }

    // Both branches end here, so the communication mode is set for either value of toggle.
    audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
    audioManager.isSpeakerphoneOn = toggle

    // Reads the state back from AudioManager rather than echoing toggle, so the caller sees what
    // the system actually applied.
    return audioManager.isSpeakerphoneOn

}

/**
 * Asks for transient gain for voice; on API 26+ the built request is kept in audioFocusRequest so
 * it can be abandoned later.
 */
fun requestAudioFocus(audioManager: AudioManager) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        audioManager.requestAudioFocus(
            AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).run {
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .run {
                            setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                            setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            build()
                        }
                )
                // Android's builder rejects delayed focus gain without a listener at build time,
                // which is why the empty listener below is set.
                setAcceptsDelayedFocusGain(true)
                setOnAudioFocusChangeListener{}
                build()
            }.also { audioFocusRequest = it }
        )
    } else {
        // Before API 26 focus is tied to the voice call stream with a null listener, matching
        // abandonAudioFocus(null) in turnSpeakerOn.
        audioManager.requestAudioFocus(
            null,
            AudioManager.STREAM_VOICE_CALL,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
        )
    }
}

@JvmName("turnSpeakerOnFor") fun turnSpeakerOn(context: Context, toggle: Boolean): Boolean = context.turnSpeakerOn(toggle)

/**
 * Reads the current speaker state only; unlike turnSpeakerOn it changes neither the mode nor
 * focus.
 */
fun Context.isSpeakerphoneOn(): Boolean =
    (getSystemService(Context.AUDIO_SERVICE) as AudioManager).isSpeakerphoneOn

@JvmName("isSpeakerphoneOnFor") fun isSpeakerphoneOn(context: Context): Boolean = context.isSpeakerphoneOn()

fun View.hide(){
    this.visibility = View.GONE
}

@JvmName("hideView") fun hide(view: View) = view.hide()

fun View.show(){
    this.visibility = View.VISIBLE
}

@JvmName("showView") fun show(view: View) = view.show()

// Puts the item over the entry of the same participant, or else into the first empty slot
fun <T> ArrayList<T>.adjustItem(item: T): Int {
    // Holds the first null slot seen, or -1 when there is none.
    var free = -1
    // forEachIndexed is inline, so the return inside it leaves adjustItem itself. A matching entry
    // is therefore preferred even when an empty slot comes before it. Example: in [A, null, B] an
    // item for B replaces index 2 and returns 2, while a new C lands at index 1.
    forEachIndexed { index, existing ->
        if(existing == null){
            if (free < 0) free = index
        }else if(existing is CallParticipant) {
             // Entries that are not CallParticipant are skipped; item is cast to CallParticipant,
             // so a non-CallParticipant item throws once any CallParticipant entry is met.
             if(
                 existing.user?.id == (item as CallParticipant).user?.id ||
                 existing.user?.twilioIdentity == item.user?.twilioIdentity
             ){
                 // The receiver is the list, so the log tag is ArrayList.
                 logit("adjusting for $index")
                 this[index] = item
                 return index
             }
        }
    }

    // If there is no match and no null slot, the list is left unchanged and -1 is returned.
    if (free >= 0) this[free] = item
    return free
}

/**
 * Without uid it points at the whole room node; with uid it points at that user's child, named by
 * the uid's decimal text.
 */
fun getFirebaseRoomRef(roomName: String, uid: Int? = null) =
    if(uid == null)
        FirebaseDatabase.getInstance().getReference("ongoingVideoRooms").child(roomName)
    else
        FirebaseDatabase.getInstance().getReference("ongoingVideoRooms").child(roomName).child("$uid")


/**
 * With a null user id this resolves to the child "0", never to the whole room node.
 */
fun getFirebaseParticipantRef(callParticipant: CallParticipant) =
    getFirebaseRoomRef(callParticipant.roomName, callParticipant.user?.id ?: 0)

/**
 * setValue replaces the whole child, so any field left out of twilioLbiUser is removed.
 */
fun setFirebaseRoomUser(roomName: String, uid: Int, twilioLbiUser: TwilioLbiUser) {
    getFirebaseRoomRef(roomName, uid).setValue(twilioLbiUser)
}

/**
 * Reads once. A cancelled read reports (null, false); a node that does not exist still reports
 * online as true with a null user.
 */
fun getFirebaseRoomUser(roomName: String, uid: Int, onComplete: (TwilioLbiUser?, isOnline: Boolean)  -> Unit) {
    getFirebaseRoomRef(roomName, uid).addListenerForSingleValueEvent(
        object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                onComplete(null, false)
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                onComplete(snapshot.getValue(TwilioLbiUser::class.java), true)
            }
        }
    )
}

/**
 * Each track event is mapped to a callState write on this participant's node: 3 on video subscribe
 * or enable, 4 on disable, 0 on unpublish or subscription failure.
 */
fun remoteParticipantListener(
    callParticipant: CallParticipant,
    onVideoOn: (RemoteVideoTrack?) -> Unit = {},
    onVideoOff: (RemoteVideoTrack?) -> Unit = {}
) = object : RemoteParticipant.Listener {
    override fun onVideoTrackUnpublished(
        remoteParticipant: RemoteParticipant?,
        remoteVideoTrackPublication: RemoteVideoTrackPublication?
    ) {
        // If user is null, null is written to the child "0", and Firebase treats that as a delete.
        getFirebaseParticipantRef(callParticipant)
            .setValue(callParticipant.user?.also {
                // also mutates the user object held by callParticipant, so the in-memory
                // participant keeps the last state that was written.
                it.callState = 0
            })
        logit("onVideoTrackUnpublished")
    }

    override fun onAudioTrackSubscriptionFailed(
        remoteParticipant: RemoteParticipant?,
        remoteAudioTrackPublication: RemoteAudioTrackPublication?,
        twilioException: TwilioException?
    ) {

    }

    override fun onAudioTrackDisabled(
        remoteParticipant: RemoteParticipant?,
        remoteAudioTrackPublication: RemoteAudioTrackPublication?
    ) {
        logit("onAudioTrackDisabled")
    }

    override fun onDataTrackSubscribed(
        remoteParticipant: RemoteParticipant?,
        remoteDataTrackPublication: RemoteDataTrackPublication?,
        remoteDataTrack: RemoteDataTrack?
    ) {
        logit("onDataTrackSubscribed")
    }

    override fun onVideoTrackSubscribed(
        participant: RemoteParticipant,
        remoteVideoTrackPublication: RemoteVideoTrackPublication,
        remoteVideoTrack: RemoteVideoTrack
    ) {
        getFirebaseParticipantRef(callParticipant)
            .setValue(callParticipant.user?.also {
                it.callState = 3
            })
        // Receives the subscribed track, which here is non-null.
        onVideoOn(remoteVideoTrack)
        logit("onVideoTrackSubscribed")
    }

    override fun onAudioTrackUnsubscribed(
        remoteParticipant: RemoteParticipant?,
        remoteAudioTrackPublication: RemoteAudioTrackPublication?,
        remoteAudioTrack: RemoteAudioTrack?
    ) {
        logit("onAudioTrackUnsubscribed")
    }

    override fun onAudioTrackUnpublished(
        remoteParticipant: RemoteParticipant?,
        remoteAudioTrackPublication: RemoteAudioTrackPublication?
    ) {

    }

    override fun onAudioTrackSubscribed(
        remoteParticipant: RemoteParticipant?,
        remoteAudioTrackPublication: RemoteAudioTrackPublication?,
        remoteAudioTrack: RemoteAudioTrack?
    ) {
        logit("onAudioTrackSubscribed")
    }

    override fun onDataTrackUnsubscribed(
        remoteParticipant: RemoteParticipant?,
        remoteDataTrackPublication: RemoteDataTrackPublication?,
        remoteDataTrack: RemoteDataTrack?
    ) {

    }

    override fun onVideoTrackPublished(
        remoteParticipant: RemoteParticipant?,
        remoteVideoTrackPublication: RemoteVideoTrackPublication?
    ) {

    }

    override fun onDataTrackUnpublished(
        remoteParticipant: RemoteParticipant?,
        remoteDataTrackPublication: RemoteDataTrackPublication?
    ) {

    }

    override fun onVideoTrackUnsubscribed(
        remoteParticipant: RemoteParticipant?,
        remoteVideoTrackPublication: RemoteVideoTrackPublication?,
        remoteVideoTrack: RemoteVideoTrack?
    ) {
        // Only the current user's own node is deleted; for anyone else the node keeps its last
        // written state.
        if(callParticipant.user?.id == CURRENT_USER?.id)
            getFirebaseRoomRef(callParticipant.roomName, callParticipant.user?.id ?: 0).removeValue()

        onVideoOff(remoteVideoTrack)
        logit("onVideoTrackUnsubscribed")
    }

    override fun onDataTrackPublished(
        remoteParticipant: RemoteParticipant?,
        remoteDataTrackPublication: RemoteDataTrackPublication?
    ) {
    }

    override fun onVideoTrackEnabled(
        remoteParticipant: RemoteParticipant?,
        remoteVideoTrackPublication: RemoteVideoTrackPublication?
    ) {
        getFirebaseParticipantRef(callParticipant)
            .setValue(callParticipant.user?.also {
                it.callState = 3
            })
        // The publication's track can be null, so onVideoOn must handle null.
        onVideoOn(remoteVideoTrackPublication?.remoteVideoTrack)
        logit("onVideoTrackEnabled")
    }

    override fun onAudioTrackEnabled(
        remoteParticipant: RemoteParticipant?,
        remoteAudioTrackPublication: RemoteAudioTrackPublication?
    ) {

    }

    override fun onVideoTrackSubscriptionFailed(
        remoteParticipant: RemoteParticipant?,
        remoteVideoTrackPublication: RemoteVideoTrackPublication?,
        twilioException: TwilioException?
    ) {
        getFirebaseParticipantRef(callParticipant)
            .setValue(callParticipant.user?.also {
                it.callState = 0
            })
        logit("onVideoTrackSubscriptionFailed")
    }

    override fun onDataTrackSubscriptionFailed(
        remoteParticipant: RemoteParticipant?,
        remoteDataTrackPublication: RemoteDataTrackPublication?,
        twilioException: TwilioException?
    ) {
        logit("onDataTrackSubscriptionFailed")
    }

    override fun onVideoTrackDisabled(
        remoteParticipant: RemoteParticipant?,
        remoteVideoTrackPublication: RemoteVideoTrackPublication?
    ) {
        getFirebaseParticipantRef(callParticipant)
            .setValue(callParticipant.user?.also {
                it.callState = 4
            })
        // The track is passed so the caller can detach it; it may be null, as in
        // onVideoTrackEnabled.
        onVideoOff(remoteVideoTrackPublication?.remoteVideoTrack)
        logit("onVideoTrackDisabled")
    }

    override fun onAudioTrackPublished(
        remoteParticipant: RemoteParticipant?,
        remoteAudioTrackPublication: RemoteAudioTrackPublication?
    ) {

    }
}

/**
 * Calls onToken either with a cached token or, after a network fetch, with the response body; on a
 * failed fetch onToken is never called.
 */
fun Context.getTwilioToken(roomName: String, onToken: (String) -> Unit) {
    val sp = this.getSharedPreferences("MY__DATA", Context.MODE_PRIVATE)
    // With no stored value getString returns an empty string, which Gson parses to null, so a
    // first run counts as having no token.
    fun getToken(): TwilioAuthToken? =
        Gson().fromJson(
            sp.getString("accessToken", ""),
            TwilioAuthToken::class.java
        )

    fun saveToken(token: TwilioAuthToken) {
        with(sp.edit()) {
            putString("accessToken", token.toJson())
            apply()
        }
    }

    // One hour is 3,600,000 ms. Elvis binds tighter than the comparison, so the test is
    // (createdTime ?: 0) < now - ONE_HOUR. Example: a token created at 1,000,000,000 is refetched
    // at 1,003,600,001, since the threshold there is 1,000,000,001.
    val ONE_HOUR: Long = 1000 * 60 * 60

    // A cached token is reused while it is less than an hour old
    if (getToken() == null || getToken()?.createdTime ?: 0 < System.currentTimeMillis() - ONE_HOUR) {

        // The base can be overridden through the lbi.videoUrl system property; the device id and
        // room name form the rest of the path.
        val url = System.getProperty("lbi.videoUrl", "https://video-service.example/") + "api/getTwilio/${getUniqueDeviceId()}/${roomName}"
        // A new request queue is created on each fetch.
        val queue = Volley.newRequestQueue(this)
        val stringRequest = StringRequest(
            Request.Method.GET, url,
            Response.Listener<String> { response ->
                saveToken(
                    TwilioAuthToken(
                        token = response,
                        serIdentity = getUniqueDeviceId()
                    )
                )
                // The token is saved before onToken runs, so a call made from within onToken finds
                // the fresh cache.
                onToken(response)

            },
            Response.ErrorListener {
                // Prefers the server's response body as text and falls back to the error's own
                // string form.
                toast(it.networkResponse?.data?.let { data -> String(data) } ?: it.toString())
            }
        )

        queue.add(stringRequest)
    } else {
        // The branch above has already ruled out a null token, so the empty-string fallback is
        // only reached if the stored token field itself is null.
        onToken(getToken()?.token ?: "")
    }

}

/**
 * Uses the front camera; the flags set whether each track starts enabled, and both tracks are
 * always created.
 */
fun getLocalTracks(context: Context, videoEnabled: Boolean = true, audioEnabled: Boolean = true): CallingLocalTracks {
    val localVideoTrack: LocalVideoTrack =
        LocalVideoTrack.create(
            context,
            videoEnabled,
            CameraCapturer(context, CameraCapturer.CameraSource.FRONT_CAMERA)
        )

    // Echo cancellation is turned on so that speaker output is not sent back into the call.
    val localAudioTrack: LocalAudioTrack =
        LocalAudioTrack.create(
            context,
            audioEnabled,
            AudioOptions.Builder()
                .echoCancellation(true)
                .build()

        )
    return CallingLocalTracks(localVideoTrack, localAudioTrack)
}

/**
 * Handler() binds to the calling thread's Looper and throws on a thread without one. The handler
 * is returned so the caller can cancel with removeCallbacksAndMessages(null), because the wrapping
 * lambda is not visible to removeCallbacks.
 */
fun setTimeout(onTimeout: () -> Unit, duration: Long) = Handler().also { it.postDelayed({onTimeout()}, duration) }
