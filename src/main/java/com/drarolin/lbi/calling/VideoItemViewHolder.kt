package com.drarolin.lbi.calling

import android.support.v7.widget.RecyclerView
import android.view.View
import com.drarolin.lbi.models.CallParticipant

/**
 * A tile of the call grid. Each holder binds its own layout; this base binds nothing itself.
 */
open class VideoItemViewHolder(v: View, val isAdmin: Boolean) : RecyclerView.ViewHolder(v) {

    open fun bind(
        callParticipant: CallParticipant?,
        videoClickListener: ((CallParticipant?, View, Int) -> Unit)?,
        onInviteClick: ((CallParticipant?, View, Int) -> Unit)?
    ) {
    }
}
