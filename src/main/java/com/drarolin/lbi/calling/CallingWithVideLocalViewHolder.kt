/*
 * Extends the video tile binding with flip-camera and mute handlers that forward taps to
 * videoClickListener. Unlike the no-video local holder, it wires no end-call button.
 */
package com.drarolin.lbi.calling

import android.support.design.widget.FloatingActionButton
import android.view.View
import com.drarolin.lbi.R
import com.drarolin.lbi.models.CallParticipant

class CallingWithVideLocalViewHolder (v: View, isAdmin: Boolean) : CallingWithVideoViewHolder(v, isAdmin) {
    override fun bind(
        callParticipant: CallParticipant?,
        videoClickListener: ((CallParticipant?, View, Int) -> Unit)?,
        onInviteClick: ((CallParticipant?, View, Int) -> Unit)?
    ) {
        super.bind(callParticipant, videoClickListener, onInviteClick)

        // Each handler gives the listener the clicked view and the adapter position current at tap
        // time. When the listener is null, the tap is ignored.
        itemView.findViewById<FloatingActionButton>(R.id.flipCameraBtn).setOnClickListener {
            if (videoClickListener != null) {
                videoClickListener.invoke(callParticipant, it, adapterPosition)
            }
        }

        itemView.findViewById<FloatingActionButton>(R.id.muteActionFab).setOnClickListener {
            if (videoClickListener != null) {
                videoClickListener.invoke(callParticipant, it, adapterPosition)
            }
        }

    }
}
