package com.drarolin.lbi.calling

import android.view.View
import android.widget.TextView
import com.drarolin.lbi.R
import com.drarolin.lbi.base.CURRENT_USER
import com.drarolin.lbi.models.CallParticipant

/**
 * A tile of a member in the call: shows the member's name, and gives the admin a button that
 * removes the member (reported to the click listener as callEndMember). The own tile has none.
 */
open class VideoItemConnectedViewHolder(v: View, isAdmin: Boolean) : VideoItemViewHolder(v, isAdmin) {

    override fun bind(
        callParticipant: CallParticipant?,
        videoClickListener: ((CallParticipant?, View, Int) -> Unit)?,
        onInviteClick: ((CallParticipant?, View, Int) -> Unit)?
    ) {
        super.bind(callParticipant, videoClickListener, onInviteClick)
        itemView.findViewById<TextView>(R.id.memberName).text = callParticipant?.user?.fullName ?: ""

        val callEndMember = itemView.findViewById<View>(R.id.callEndMember)
        if (isAdmin && callParticipant?.user?.id != CURRENT_USER?.id) {
            show(callEndMember)
            callEndMember.setOnClickListener {
                videoClickListener?.invoke(callParticipant, it, adapterPosition)
            }
        } else {
            hide(callEndMember)
        }
    }
}
