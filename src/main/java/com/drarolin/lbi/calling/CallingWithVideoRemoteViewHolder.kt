/*
 * A concrete video tile whose override only calls CallingWithVideoViewHolder's binding, which
 * handles both remote and local participants.
 */
package com.drarolin.lbi.calling

import android.view.View
import com.drarolin.lbi.models.CallParticipant

class CallingWithVideoRemoteViewHolder (v: View, isAdmin: Boolean) : CallingWithVideoViewHolder(v, isAdmin) {
    override fun bind(
        callParticipant: CallParticipant?,
        videoClickListener: ((CallParticipant?, View, Int) -> Unit)?,
        onInviteClick: ((CallParticipant?, View, Int) -> Unit)?
    ) {
        super.bind(callParticipant, videoClickListener, onInviteClick)
    }


}
