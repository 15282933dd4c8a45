/*
 * A connecting-state tile. After the inherited binding, it fills loadingUserImage with the
 * participant user's image URL, or with the bundled R.drawable.user image when there is no URL.
 */
package com.drarolin.lbi.calling

import android.view.View
import android.widget.ImageView
import com.drarolin.lbi.R
import com.drarolin.lbi.base.loadImageUrl
import com.drarolin.lbi.models.CallParticipant

open class ConnectingViewHolder (v: View, isAdmin: Boolean): VideoItemConnectedViewHolder(v, isAdmin) {
    override fun bind(callParticipant: CallParticipant?, videoClickListener: ((CallParticipant?, View, Int) -> Unit)?, onInviteClick: ((CallParticipant?, View, Int) -> Unit)?) {
        super.bind(callParticipant, videoClickListener, onInviteClick)
        // The `!!` below relies on this null check. Without an image URL, the image view shows
        // the layout's placeholder.
        if(callParticipant?.user?.image != null){
            // Both branches write to loadingUserImage on every bind, so a recycled holder never
            // keeps the previous participant's picture.
            val loadingUserImage = itemView.findViewById<ImageView>(R.id.loadingUserImage)
            loadingUserImage.loadImageUrl(callParticipant?.user?.image!!)
        } else itemView.findViewById<ImageView>(R.id.loadingUserImage).loadImageUrl(R.drawable.user)

    }
}
