/*
 * Binds a tile that, after the inherited binding, reveals the local call controls. It sends taps
 * on the end-call, flip-camera and mute buttons to the shared videoClickListener.
 */
package com.drarolin.lbi.calling

import android.support.design.widget.FloatingActionButton
import android.view.View
import com.drarolin.lbi.R
import com.drarolin.lbi.models.CallParticipant

class CallingWithOutVideLocalViewHolder (v: View, isAdmin: Boolean) : VideoItemConnectedViewHolder(v, isAdmin) {
    override fun bind(callParticipant: CallParticipant?, videoClickListener: ((CallParticipant?, View, Int) -> Unit)?, onInviteClick: ((CallParticipant?, View, Int) -> Unit)?) {
        super.bind(callParticipant, videoClickListener, onInviteClick)

        show(itemView.findViewById<View>(R.id.localCallControls))

        // All three handlers pass the clicked view to the same listener, so the caller tells the
        // actions apart by that view. adapterPosition is read when the tap happens, not at bind
        // time. A null listener makes each tap do nothing.
        itemView.findViewById<FloatingActionButton>(R.id.endCallBtn).setOnClickListener {
            if (videoClickListener != null) {
                videoClickListener.invoke(callParticipant, it, adapterPosition)
            }
        }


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
