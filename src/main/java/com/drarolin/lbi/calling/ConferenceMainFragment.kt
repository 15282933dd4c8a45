/*
 * Runs the conference screen: a grid of LMT video tiles backed by chatMembers, where slot 0 holds
 * the local user and the other slots start empty. The Twilio room and the Firebase room node both
 * live on the hosting VideoCallingActivity. This fragment listens to that node and fills
 * contactIdentities from it, while ConnectToRoomListener fills remoteParts from the Twilio room. A
 * remote tile is filled only once a Twilio identity is present in both maps, so either source may
 * arrive first. An admin picks contacts to invite before connecting, while other users connect as
 * soon as the view is created.
 */
package com.drarolin.lbi.calling

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import com.twilio.video.ConnectOptions
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalParticipant
import com.twilio.video.LocalVideoTrack
import com.twilio.video.RemoteParticipant
import com.twilio.video.Video
import com.drarolin.lbi.R
import com.drarolin.lbi.base.CURRENT_USER
import com.drarolin.lbi.models.CallParticipant
import com.drarolin.lbi.models.CallerModel
import com.drarolin.lbi.models.LbiUser
import com.drarolin.lbi.models.TwilioLbiUser
import java.io.Serializable
import twillodemo.ishaqhassan.myapplication.SpanningGridLayoutManager

/**
 * Acts as its own Firebase ChildEventListener on the room node, so every room entry change for
 * this call arrives through the callbacks below.
 */
class ConferenceMainFragment : Fragment(), ChildEventListener {

    /**
     * Assigned in onViewCreated before initRecycler sets its layout manager and adapter.
     */
    private lateinit var videoChats: RecyclerView

    /**
     * Always LMT slots long, and null marks an empty tile. Positions double as adapter positions,
     * so each change is followed by notifyItemChanged at the same index.
     */
    lateinit var chatMembers: ArrayList<CallParticipant?>

    lateinit var chatMembersAdapter: VideosAdapter

    /**
     * Maximum tile count, which also bounds the invite picker. For example, with only the local
     * user present, canSelectMore is 4 - 1 = 3.
     */
    val LMT = 4

    /**
     * Twilio remote participants keyed by identity. ConnectToRoomListener writes to it on connect
     * and whenever a participant joins.
     */
    lateinit var remoteParts: MutableMap<String?, RemoteParticipant?>

    /**
     * Copied from the activity in onViewCreated, before initRecycler attaches this listener to it.
     */
    var roomFirebaseRef: DatabaseReference? = null

    /**
     * Not created here; connectToRoom asserts it is non-null, so it must be assigned before a
     * connect.
     */
    var localVideoTrack: LocalVideoTrack? = null

    /**
     * Firebase room entries keyed by twilioIdentity. A missing key keeps setRemoteParticipant
     * retrying.
     */
    private lateinit var contactIdentities: MutableMap<String, TwilioLbiUser?>

    var localAudioTrack: LocalAudioTrack? = null

    /**
     * Contacts chosen in the invite picker, parsed from the JSON string it returns.
     */
    private var contacts: Array<LbiUser>? = null

    /**
     * The only use is receiving camera on/off calls when an incoming entry's user id matches the
     * user it shows.
     */
    var videoFrag: VideoViewFragment? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_conference, container, false)
    }


    /**
     * Builds slot 0 from the current user and the local participant, falling back to identity "0"
     * while the room is not yet connected, as happens for an admin before inviting. It then
     * creates the adapter with its click and invite callbacks, and attaches the Firebase listener
     * last so entries only arrive once the adapter exists.
     */
    private fun initRecycler() {
        chatMembers = arrayListOf()
        for (i in 1..LMT) {
            if (i == 1) {
                chatMembers.add(
                    CallParticipant(
                        TwilioLbiUser(
                            CURRENT_USER ?: LbiUser(),
                            getCallsActivity()?.room?.localParticipant?.identity ?: "0",
                            1
                        ), getCallsActivity()?.room?.localParticipant, room = getCallsActivity()?.roomName ?: ""))
            } else
                chatMembers.add(null)
        }
        chatMembersAdapter = VideosAdapter(chatMembers,onVideoItemClick = { mem, view, position ->
            // The local tiles report their own buttons: endCallBtn ends the call, muteActionFab
            // switches the microphone and flipCameraBtn the camera.
            when(view.id){
                // For a remote tile, removing the member's Firebase entry fires onChildRemoved on
                // every listener. An admin clears the tile there, and a non-admin whose id matches
                // the removed key closes the call.
                R.id.callEndMember, R.id.endCallBtn -> {
                    if (mem?.participant is LocalParticipant)
                        this@ConferenceMainFragment.activity?.finish()
                    else
                    getFirebaseRoomRef(getCallsActivity()?.roomName ?: "-", mem?.user?.id).removeValue()
                }
                R.id.localSpeakerToggleButton, R.id.muteActionFab ->{
                    // the icon shows the state the track is switched to
                    if (localAudioTrack?.isEnabled!!) {
                        (view as FloatingActionButton).setImageResource(R.drawable.microphoneoff)
                    } else {
                        (view as FloatingActionButton).setImageResource(R.drawable.microphone)
                    }
                    // The new state is the opposite of the one read before the icon was set.
                    localAudioTrack?.enable(!localAudioTrack!!.isEnabled)
                }
                R.id.localVideoToggleButton, R.id.flipCameraBtn ->{
                    if (localVideoTrack!!.isEnabled) {
                        this@ConferenceMainFragment.view!!.findViewById<FloatingActionButton>(R.id.localVideoToggleButton)
                            .setImageResource(R.drawable.videocameraoff)
                    } else {
                        this@ConferenceMainFragment.view!!.findViewById<FloatingActionButton>(R.id.localVideoToggleButton)
                            .setImageResource(R.drawable.videocamera)
                    }
                    // mem comes from the adapter, so its slot is found by lookup to update the
                    // stored user's local camera state.
                    val index = chatMembers.indexOf(mem)
                    val chatMember = chatMembers[index]
                    localVideoTrack?.enable(!localVideoTrack?.isEnabled!!)
                    if (localVideoTrack?.isEnabled == true) {
                        chatMember?.user?.callState = 5
                    } else
                        chatMember?.user?.callState = 6
                    chatMembersAdapter.notifyItemChanged(index)
                    // Firebase stores the camera state as 3 (on) or 4 (off). Locally it is 5 or 6.
                    // For example, turning video on sets 5 here and writes 3, and the remote side
                    // then calls cameraEnabled.
                    getFirebaseRoomRef(getCallsActivity()?.roomName ?: "-",chatMember?.user?.id).child("callState").setValue(chatMember?.user?.callState.let { if(it==5)3 else 4 })
                }
            }
        }
        ,
            onInviteClick = { mem, view, position ->
                if (getCallsActivity()?.isAdmin == true) {
                    // Non-admins can tap the invite tile, but nothing happens for them.
                    inviteMems()
                }
            },
            isAdmin = getCallsActivity()?.isAdmin ?: false
        )
        videoChats.layoutManager = SpanningGridLayoutManager(this.context!!, 2)
        videoChats.adapter = chatMembersAdapter
        // Attached after the adapter is set, because every callback ends in notifyItemChanged on
        // chatMembersAdapter.
        roomFirebaseRef?.addChildEventListener(this)
    }

    override fun onDestroyView() {
        // Detached with the view so later Firebase events cannot reach the adapter or views of a
        // destroyed layout.
        roomFirebaseRef?.removeEventListener(this)
        super.onDestroyView()
    }

    /**
     * Null when the fragment is detached or hosted elsewhere; callers fall back with ?: defaults.
     */
    internal fun getCallsActivity(): VideoCallingActivity? {
        return activity as? VideoCallingActivity
    }

    @SuppressLint("CutPasteId")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contactIdentities = mutableMapOf()
        remoteParts = mutableMapOf()
        roomFirebaseRef = getCallsActivity()?.roomFirebaseRef
        videoChats = view.findViewById(R.id.videoChats)
        context?.let { turnSpeakerOn(it, true) }
        this.view!!.findViewById<FloatingActionButton>(R.id.endCallBtn).setOnClickListener {
            activity?.finish()
        }
        // The icon follows the state read back from isSpeakerphoneOn, not the state just
        // requested.
        if (context?.let { !isSpeakerphoneOn(it) } == true) {
            this.view!!.findViewById<FloatingActionButton>(R.id.localSpeakerToggleButton)
                .setImageResource(R.drawable.speakeroff)
        }
        this.view!!.findViewById<FloatingActionButton>(R.id.localSpeakerToggleButton).setOnClickListener {
            if (context?.let { !isSpeakerphoneOn(it) } == true) {
                this.view!!.findViewById<FloatingActionButton>(R.id.localSpeakerToggleButton)
                    .setImageResource(R.drawable.speaker)
                // While the speaker is on, volume keys control the voice call stream; otherwise
                // they return to the default stream.
                activity?.volumeControlStream = AudioManager.STREAM_VOICE_CALL
                context?.let { turnSpeakerOn(it, true) }
            } else {
                context?.let { turnSpeakerOn(it, false) }
                activity?.volumeControlStream = AudioManager.USE_DEFAULT_STREAM_TYPE
                this.view!!.findViewById<FloatingActionButton>(R.id.localSpeakerToggleButton)
                    .setImageResource(R.drawable.speakeroff)
            }
        }
        // initRecycler must run first in both branches, because inviteMems and the connect path
        // both read chatMembers and the adapter.
        if (getCallsActivity()?.isAdmin == true) {
            initRecycler()
            inviteMems()
        } else {
            initRecycler()
            connectRightNow()
        }

    }

    /**
     * Empty strings stand in for a missing activity room name or token.
     */
    private fun connectRightNow() {
        connectToRoom(roomName = getCallsActivity()?.roomName ?: "", getCallsActivity()?.token ?: "")
    }

    /**
     * Excludes the ids of filled slots, with 0 for a member without an id. canSelectMore is LMT
     * minus the filled slots, so the local user plus one invitee leaves 2.
     */
    private fun inviteMems() {
        val intent = Intent(context, InviteContactsOnCall::class.java)
        val selected = (chatMembers.filterNotNull().map {
            it.user?.id ?: 0
        }).toTypedArray()
        // The Int array is passed as a Serializable extra as it stands.
        intent.putExtra("excludeContacts", selected as Serializable)
        intent.putExtra("canSelectMore", LMT - selected.size)
        intent.putExtra("maxSelection", LMT)
        startActivityForResult(intent, INVITE_CALL_REQ_CODE)
    }

    /**
     * Pairs the Firebase entry with the Twilio participant in one tile, placing it through
     * adjustItem. Only a non-negative index is redrawn.
     */
    internal fun setRemoteParticipant(remoteParticipant: RemoteParticipant?) {
        // retry until the Firebase entry for this identity has arrived
        if (contactIdentities[remoteParticipant?.identity] == null) {
            // Handler() binds to the calling thread's looper. The retry runs every 1000 ms for as
            // long as the fragment is added.
            Handler().postDelayed({
                if (isAdded) setRemoteParticipant(remoteParticipant)
            }, 1000)
            return
        }
        val cpart = CallParticipant(contactIdentities[remoteParticipant?.identity], remoteParticipant, remoteParticipant?.identity,room = getCallsActivity()?.roomName ?: "")
        val index = chatMembers.adjustItem(cpart)
        if (index >= 0)
            chatMembersAdapter.notifyItemChanged(index)
    }

    /**
     * The Room returned by Video.connect is stored on the activity, so code that checks room sees
     * the connection at once. Room events go to ConnectToRoomListener.
     */
    private fun connectToRoom(roomName: String, token: String) {
        val selectedLocalMedia = mutableListOf<LocalVideoTrack>()
        selectedLocalMedia.add(localVideoTrack!!)
        val selectedLocalAudio = mutableListOf<LocalAudioTrack>()
        selectedLocalAudio.add(localAudioTrack!!)

        val connectOptions = ConnectOptions.Builder(token)
            .roomName(roomName)
            .audioTracks(selectedLocalAudio)
            .videoTracks(selectedLocalMedia)
            .build()
        getCallsActivity()?.room = Video.connect(this.context!!, connectOptions, ConnectToRoomListener(this))
    }

    /**
     * Any result other than RESULT_OK with data closes the activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == INVITE_CALL_REQ_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                contacts =
                        Gson().fromJson(data.getStringExtra("contacts"), Array<LbiUser>::class.java)
                // Continues if already connected or at least one contact was chosen. A first
                // invite with no picks closes the call, while the same result after connecting
                // leaves it running.
                if (getCallsActivity()?.room != null || (contacts?.size ?: 0) > 0) {
                    if (getCallsActivity()?.room == null) {
                        // Connect now
                      connectRightNow()
                    }
                    for (contact in contacts ?: arrayOf()) {
                        // Until they join, an invited contact's identity is their id as a string
                        // and their callState is 1.
                        val twLbiContact = TwilioLbiUser(contact, contact.id.toString(), 1)
                        val index = chatMembers.adjustItem(CallParticipant(twLbiContact, null, room = getCallsActivity()?.roomName?:"-"))
                        chatMembersAdapter.notifyItemChanged(index)
                        // Writing under the contact's id fires onChildAdded here. The caller
                        // details go to triggerCall/<firebaseId>.
                        roomFirebaseRef?.child(contact.id.toString())?.setValue(twLbiContact)
                        FirebaseDatabase.getInstance().getReference("triggerCall").child(contact.firebaseId).setValue(
                            CallerModel().apply {
                                roomName = getCallsActivity()?.roomName
                                callingCountryName = CURRENT_USER?.country
                                callingUserName = CURRENT_USER?.fullName
                                callingUserImage = CURRENT_USER?.image
                            }
                        )
                    }
                } else {
                    activity?.finish()
                }
            } else {
                activity?.finish()
            }
        }
    }

    /**
     * Firebase read errors are ignored.
     */
    override fun onCancelled(p0: DatabaseError) {
    }

    /**
     * Child order is not used.
     */
    override fun onChildMoved(p0: DataSnapshot, p1: String?) {
    }

    /**
     * Changes take the same path as additions, so a callState update re-runs the matching and
     * camera forwarding.
     */
    override fun onChildChanged(snapshot: DataSnapshot, p1: String?) {
        updateContactIdentities(snapshot.getValue(TwilioLbiUser::class.java))

    }

    override fun onChildAdded(snapshot: DataSnapshot, p1: String?) {
        updateContactIdentities(snapshot.getValue(TwilioLbiUser::class.java))
    }

    /**
     * For a non-admin, the removal matters only when its key is this user's id, which ends the
     * call. For an admin, the removed member's tile is cleared.
     */
    override fun onChildRemoved(snapshot: DataSnapshot) {
        if (getCallsActivity()?.isAdmin == false) {
            val currentUser = CURRENT_USER
            // Keys are user ids written with toString, so they are parsed back to Int for the
            // comparison.
            if (currentUser != null && (snapshot.key?.toInt() ?: 0) == currentUser.id)
                activity?.finish()
            return
        }
        val twUser = snapshot.getValue(TwilioLbiUser::class.java)
        // Looked up with a probe that has no Twilio participant, so the match depends on
        // CallParticipant equality over the remaining fields.
        val index = chatMembers.indexOf(CallParticipant(twUser, null, room = getCallsActivity()?.roomName?:""))
        if(index>=0){
            chatMembers[index] = null
            chatMembersAdapter.notifyItemChanged(index)
        }
    }

    companion object {
        /**
         * Request code that routes the invite picker's result to onActivityResult.
         */
        val INVITE_CALL_REQ_CODE = 1
    }

    /**
     * Skips the current user's own entry, then records the entry under its identity. A tile is
     * touched only if Twilio already reported that identity. Entries with callState 3 or 4 are
     * forwarded to videoFrag when it shows the same user id. A matching tile is updated in place;
     * otherwise adjustItem places a new one.
     */
    private fun updateContactIdentities(twilioContact: TwilioLbiUser?) {
        logit(this, "updateContactIdentities twilioContact")
        if (twilioContact?.id != CURRENT_USER?.id) {
            // An entry whose identity is null is stored under "0".
            contactIdentities[twilioContact?.twilioIdentity ?: "0"] = twilioContact
            if (twilioContact?.twilioIdentity != null) {
                if (remoteParts.containsKey(twilioContact.twilioIdentity)) {
                    val participant = CallParticipant(twilioContact, null, twilioContact.twilioIdentity, room = getCallsActivity()?.roomName ?: "")
                    val index = chatMembers.indexOf(participant)
                    logit(this, "updateContactIdentities OUT ${twilioContact.twilioIdentity}")

                    when(twilioContact.callState){
                        3 ->{
                            if (videoFrag?.twilioLbiUser?.id  == twilioContact.id){
                            videoFrag?.cameraEnabled()
                            }
                        }
                        4 -> {
                            if (videoFrag?.twilioLbiUser?.id == twilioContact.id){
                            videoFrag?.cameraDisabled()
                            }
                        }
                    }
                    if (index >= 0) {
                        logit(this, "updateContactIdentities IF $index")
                        chatMembers[index]?.user = twilioContact
                        chatMembers[index]?.participant = remoteParts[twilioContact.twilioIdentity]
                        chatMembersAdapter.notifyItemChanged(index)
                    } else {
                        if (remoteParts.containsKey(twilioContact.twilioIdentity)) {
                            val parts = CallParticipant(twilioContact, remoteParts[twilioContact.twilioIdentity], twilioContact.twilioIdentity, room = getCallsActivity()?.roomName ?: "")
                            val adjustedIndex = chatMembers.adjustItem(parts)
                            if (adjustedIndex >= 0)
                                chatMembersAdapter.notifyItemChanged(adjustedIndex)
                        }
                        logit(this, "updateContactIdentities ELSE")
                    }
                } else {
                    logit(this, "updateContactIdentities remote not found")
                }
            } else {
                logit(this, "updateContactIdentities identity null")
            }
        } else {
            logit(this, "updateContactIdentities same user")

        }
    }
}
