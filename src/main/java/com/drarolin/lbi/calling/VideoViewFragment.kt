/*
 * Shows one call participant full-size: the fields are set by the host before the view is created,
 * then onViewCreated fills in the name and country, attaches the video track to the VideoView and
 * sets up controls based on the kind of track. For a LocalVideoTrack, the camera and mic buttons
 * flip the tracks, and the camera button also writes the matching callState to the room's Firebase
 * entry and swaps the "video disabled" overlay. For any other track, an admin gets a button that
 * removes the participant's room entry. Tapping the view pops the back stack, and onStop runs the
 * host's callback.
 */
package com.drarolin.lbi.calling

import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalVideoTrack
import com.twilio.video.VideoTrack
import com.twilio.video.VideoView
import com.drarolin.lbi.R
import com.drarolin.lbi.base.requireView
import com.drarolin.lbi.models.TwilioLbiUser

class VideoViewFragment : Fragment() {

    var isLocal = false

    /**
     * Must be assigned before onViewCreated, which reads fullName, country and id; otherwise
     * lateinit access throws.
     */
    lateinit var twilioLbiUser: TwilioLbiUser

    /**
     * When null, no renderer is attached and neither the overlay nor the local controls appear.
     */
    var videoTrack: VideoTrack? = null
    /**
     * The mic button reads this with !!, so it must be set whenever the video track is local.
     */
    var localAudioTrack: LocalAudioTrack? = null
    /**
     * Null when the host is another activity; then no Firebase writes happen and no admin controls
     * are shown.
     */
    private val callsActivity: VideoCallingActivity? get() = activity as? VideoCallingActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_view_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<VideoView>(R.id.videoSingleView).applyZOrder(true)
        requireView().findViewById<TextView>(R.id.participantName)?.text = twilioLbiUser.fullName
        requireView().findViewById<TextView>(R.id.countryTv)?.text = twilioLbiUser.country

        // Renders the track into the same VideoView whose z-order was just raised.
        videoTrack?.addRenderer(requireView().findViewById<VideoView>(R.id.videoSingleView))

        // Raises the z-order again after the delay of 50 given to setTimeout, once the view has
        // been laid out.
        setTimeout({
            requireView().findViewById<VideoView>(R.id.videoSingleView).applyZOrder(true)
        }, 50)

        view.setOnClickListener {
            activity?.supportFragmentManager?.popBackStack()
        }

        // A track that is present but disabled starts with the overlay showing.
        if (videoTrack != null && videoTrack!!.isEnabled == false)
            show(requireView().findViewById<LinearLayout>(R.id.videoDisabledLayout))


        if (videoTrack is LocalVideoTrack) {
            show(requireView().findViewById<LinearLayout>(R.id.localCallControls))
            requireView().findViewById<FloatingActionButton>(R.id.localVideoToggleButton).setOnClickListener {

                // Reads the state before toggling: if the camera is on, this click turns it off,
                // so callState 4, the off icon and the overlay are applied, and the enable call
                // below then flips the track.
                if (videoTrack!!.isEnabled) {
                    // Firebase is written only when the activity has a room name, while the icon
                    // and overlay still change.
                    callsActivity?.roomName?.let {
                        val firebaseRef = getFirebaseRoomRef(it, twilioLbiUser.id)

                        // 4: connected with the camera off
                        twilioLbiUser.callState = 4
                        firebaseRef.setValue(twilioLbiUser)
                    }
                    requireView().findViewById<FloatingActionButton>(R.id.localVideoToggleButton).setImageResource(R.drawable.videocameraoff)
                    cameraDisabled()
                } else {
                    if (callsActivity?.roomName != null) {
                        val firebaseRef = getFirebaseRoomRef(callsActivity?.roomName ?: "-", twilioLbiUser.id)
                        // 3: connected with video
                        twilioLbiUser.callState = 3
                        firebaseRef.setValue(twilioLbiUser)
                    }
                    requireView().findViewById<FloatingActionButton>(R.id.localVideoToggleButton).setImageResource(R.drawable.videocamera)
                    cameraEnabled()
                }
                (videoTrack as LocalVideoTrack).enable(!videoTrack!!.isEnabled)
            }

            requireView().findViewById<FloatingActionButton>(R.id.localMicToggleButton).setOnClickListener {

                // Same pattern as the camera toggle, but with no Firebase write.
                if (localAudioTrack!!.isEnabled) {
                    requireView().findViewById<FloatingActionButton>(R.id.localMicToggleButton).setImageResource(R.drawable.microphoneoff)
                } else {
                    requireView().findViewById<FloatingActionButton>(R.id.localMicToggleButton).setImageResource(R.drawable.microphone)
                }

                localAudioTrack?.enable(!localAudioTrack!!.isEnabled)
            }

        } else {
            // Remote participant: controls appear only for an admin.
            if (callsActivity != null && callsActivity?.isAdmin == true) {
                show(requireView().findViewById<LinearLayout>(R.id.remoteCallControls))
                requireView().findViewById<FloatingActionButton>(R.id.remoteCallEnd).setOnClickListener {
                    // Removes the participant's child, keyed by the id as a string, from the room
                    // node, then closes this view.
                    callsActivity?.roomFirebaseRef?.child(twilioLbiUser.id.toString())?.removeValue()
                    activity?.supportFragmentManager?.popBackStack()
                }
            }
        }
    }

    fun cameraDisabled() {
        show(requireView().findViewById<LinearLayout>(R.id.videoDisabledLayout))
    }

    fun cameraEnabled() {
        hide(requireView().findViewById<LinearLayout>(R.id.videoDisabledLayout))
    }

    /**
     * No-op by default; the host replaces it to react after the fragment stops.
     */
    var onStopCallBack: () -> Unit = {}
    override fun onStop() {
        super.onStop()
        onStopCallBack()
    }
}
