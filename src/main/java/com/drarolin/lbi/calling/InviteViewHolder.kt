/*
 * View holder for the invite item: the superclass binds everything else, and this class adds a
 * click on inviteLayout that reports the participant, the item view and the position.
 */
package com.drarolin.lbi.calling

import android.view.View
import com.drarolin.lbi.R
import com.drarolin.lbi.models.CallParticipant

class InviteViewHolder(v: View, isAdmin: Boolean) : VideoItemViewHolder(v,isAdmin) {
    override fun bind(callParticipant: CallParticipant?,videoClickListener: ((CallParticipant?, View, Int) -> Unit)?, onInviteClick: ((CallParticipant?, View, Int) -> Unit)?) {
        super.bind(callParticipant,videoClickListener,onInviteClick)
        onInviteClick?.let {
            itemView.findViewById<View>(R.id.inviteLayout).setOnClickListener {
                // adapterPosition is read when the click happens, so it reflects where the item is
                // at that moment.
                onInviteClick(callParticipant,itemView,adapterPosition)
            }
        }
    }
}
