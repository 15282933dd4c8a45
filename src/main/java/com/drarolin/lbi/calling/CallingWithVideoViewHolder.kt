/*
 * Renders a participant's video into the tile's VideoView and decides whether the local call
 * controls stay visible. After the base binding it shows the controls, then branches on
 * participant type. A remote participant gets a listener that attaches newly delivered tracks to
 * this view, and its first track is also attached at once if it has no renderer. A local
 * participant's first video track is attached directly. Subclasses add button handlers on top of
 * this.
 */
package com.drarolin.lbi.calling

import android.view.View
import com.twilio.video.LocalParticipant
import com.twilio.video.RemoteParticipant
import com.twilio.video.VideoView
import com.drarolin.lbi.R
import com.drarolin.lbi.models.CallParticipant

abstract class CallingWithVideoViewHolder (v: View, isAdmin: Boolean) : VideoItemConnectedViewHolder(v, isAdmin) {

    override fun bind(callParticipant: CallParticipant?, videoClickListener: ((CallParticipant?, View, Int) -> Unit)?,
                      onInviteClick: ((CallParticipant?, View, Int) -> Unit)?) {

        super.bind(callParticipant, videoClickListener, onInviteClick)
        val videoItemView = itemView.findViewById<VideoView>(R.id.videoItemView)
        // applyZOrder(true) places this view's video surface above other video surfaces, so it
        // stays visible when tiles overlap.
        videoItemView.applyZOrder(true)

        val localCallControls = itemView.findViewById<View>(R.id.localCallControls)
        show(localCallControls)

        // Only the first video track is rendered; a participant without one shows no video yet.
        if (callParticipant?.participant is RemoteParticipant){
            // For a remote participant, the controls stay visible only to an admin. For a local
            // participant, they stay shown.
            if(!isAdmin){
                hide(localCallControls)
            }
            logit(this, "hello is RemoteParticipant ${(callParticipant.participant as RemoteParticipant).remoteVideoTracks.size}")
            (callParticipant.participant as RemoteParticipant)
                .setListener(remoteParticipantListener(callParticipant, { track ->
                    (callParticipant.participant as RemoteParticipant)
                        .videoTracks.get(0)?.videoTrack?.renderers?.clear()
                    // When the listener delivers a track, the renderer list of the participant's
                    // first track is cleared first. Then this view is added as a renderer of the
                    // delivered track.
                    logit(this@CallingWithVideoViewHolder, "hello subs")
                    track?.addRenderer(videoItemView)
                }))

            // Attach the remote video directly when no renderer is attached yet
            if((callParticipant.participant as RemoteParticipant).videoTracks?.firstOrNull()?.videoTrack?.renderers?.size?:0 <= 0){
                (callParticipant.participant as RemoteParticipant)
                    .videoTracks.firstOrNull()?.videoTrack?.renderers?.clear()
                (callParticipant.participant as RemoteParticipant)
                    .videoTracks.firstOrNull()?.videoTrack?.addRenderer(videoItemView)
            }
        } else if(callParticipant?.participant is LocalParticipant) {
            (callParticipant.participant as LocalParticipant)
                .localVideoTracks?.firstOrNull()?.videoTrack?.addRenderer(videoItemView)
        }
    }
}
