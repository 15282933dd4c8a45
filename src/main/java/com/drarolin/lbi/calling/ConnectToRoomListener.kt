/*
 * Receives Twilio room events for ConferenceMainFragment and keeps its remoteParts map and tile
 * list in line with the room. On connect, it registers the participants already present and
 * publishes the local user to the Firebase room with callState 3, then sets the local tile to 5
 * once that write succeeds. Joining participants are only recorded, and their tiles appear when
 * the matching Firebase entry arrives. A leaving participant's tile is cleared and its Firebase
 * entry removed.
 */
package com.drarolin.lbi.calling

import android.util.Log
import com.twilio.video.RemoteParticipant
import com.twilio.video.Room
import com.twilio.video.TwilioException
import com.drarolin.lbi.base.CURRENT_USER
import com.drarolin.lbi.base.console
import com.drarolin.lbi.models.CallParticipant
import com.drarolin.lbi.models.LbiUser
import com.drarolin.lbi.models.TwilioLbiUser

/**
 * Callbacks read the fragment's lateinit fields, so initRecycler and onViewCreated must have run
 * before the connect.
 */
class ConnectToRoomListener(internal val fragment: ConferenceMainFragment) : Room.Listener {

    override fun onConnected(room: Room?) {
        Log.e("Connected","Yes")
        for (remoteParticipant in room?.remoteParticipants ?: emptyList<RemoteParticipant>()) {
            // Recorded so that Firebase entries arriving later can find the participant by
            // identity.
            fragment.remoteParts[remoteParticipant?.identity] = remoteParticipant
            fragment.setRemoteParticipant(remoteParticipant)
        }
        // Keyed by the current user's id as a string, or "0" when there is no current user.
        fragment.roomFirebaseRef?.child((CURRENT_USER?.id ?: 0).toString())
            ?.setValue(TwilioLbiUser(CURRENT_USER?:LbiUser(), room?.localParticipant?.identity ?: "0", 3))?.addOnCompleteListener {
            if (it.isSuccessful) {
                val cPart = CallParticipant(TwilioLbiUser(CURRENT_USER?:LbiUser(), room?.localParticipant?.identity ?: "", 3), room?.localParticipant, room?.localParticipant?.identity, room = room?.name ?: ""
                )
                val index =
                    fragment.chatMembers.indexOf(cPart)
                if (index >= 0) {
                    fragment.chatMembers[index]?.participant = room?.localParticipant
                    // 5 is the local code for camera on, matching the 3 just written to Firebase.
                    fragment.chatMembers[index]?.user?.callState = 5
                    fragment.chatMembersAdapter.notifyItemChanged(index)
                }
            }
        }
    }

    /**
     * Connection failures are not handled.
     */
    override fun onConnectFailure(room: Room?, twilioException: TwilioException?) {
    }

    override fun onDisconnected(room: Room?, twilioException: TwilioException?) {
    }


    /**
     * No tile is created here. It appears once updateContactIdentities finds this identity in
     * remoteParts.
     */
    override fun onParticipantConnected(room: Room?, remoteParticipant: RemoteParticipant?) {
        console.log("onParticipantConnected", "Yes")
        fragment.remoteParts[remoteParticipant?.identity] = remoteParticipant
    }

    override fun onParticipantDisconnected(room: Room?, remoteParticipant: RemoteParticipant?) {
        // Looked up with a probe holding only the participant and no user.
        val index: Int = fragment.chatMembers.indexOf(
            CallParticipant(null, remoteParticipant, room = fragment.getCallsActivity()?.roomName?:""))
        if (index >= 0) {
            logit(this, "onParticipantDisConnected")
            val cMember = fragment.chatMembers[index]
            // Removing the entry also fires onChildRemoved on other listeners of the room node.
            fragment.getCallsActivity()?.roomFirebaseRef?.child(cMember?.user?.id.toString())?.removeValue()
            fragment.chatMembers.set(index, null)
            fragment.chatMembersAdapter.notifyItemChanged(index)
        }
    }

    override fun onRecordingStarted(room: Room?) {
    }

    override fun onRecordingStopped(room: Room?) {
    }
}
