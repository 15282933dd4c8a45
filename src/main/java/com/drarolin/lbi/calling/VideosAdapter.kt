/*
 * Feeds a RecyclerView of call slots, where each slot's view type is its participant's callState
 * and picks a layout and holder class. Every holder gets the isAdmin flag, and the binding is left
 * to each holder's bind along with both click callbacks. Slots that are null or whose state is not
 * mapped fall back to an invite cell for admins or a blank cell otherwise.
 */
package com.drarolin.lbi.calling

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.drarolin.lbi.R
import com.drarolin.lbi.models.CallParticipant

/**
 * A list entry may be null, and each such entry still takes up a slot.
 */
class VideosAdapter(
        private val chats: ArrayList<CallParticipant?>,
        private val onVideoItemClick: ((callParticipant: CallParticipant?, view: View, position: Int) -> Unit)?,
        private val onInviteClick: ((callParticipant: CallParticipant?, view: View, position: Int) -> Unit)?,
        private val isAdmin:Boolean
) : RecyclerView.Adapter<VideoItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoItemViewHolder {

        // Used for view type 0 and for any value not listed in the when below.
        val fallbackHolder: VideoItemViewHolder = if (isAdmin) InviteViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.video_item_invite, parent, false),isAdmin) else BlankViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.video_item_blank, parent, false),isAdmin)

        // Each call inflates every layout below, and only the one chosen by viewType is returned.
        val callingViewHolder = CallingViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.video_item_calling, parent, false),isAdmin)

        val callingWithVideoRemoteViewHolder = CallingWithVideoRemoteViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.video_view_item, parent, false),isAdmin)

        val connectingViewHolder = ConnectingViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.video_item_connectinng, parent, false),isAdmin)

        val callingWithOutVideoViewHolder = CallingWithOutVideoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.video_item_camera_off, parent, false),isAdmin)

        val callingWithVideLocalViewHolder = CallingWithVideLocalViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.video_view_local_item, parent, false),isAdmin)


        val callingWithOutVideLocalViewHolder = CallingWithOutVideLocalViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.video_item_local_camera_off, parent, false),isAdmin)



        // For example, a user with callState 4 gets CallingWithOutVideoViewHolder, and a callState
        // of 7 gets the fallback holder.
        return when(viewType) {
            1->callingViewHolder
            3->callingWithVideoRemoteViewHolder
            2->connectingViewHolder
            4->callingWithOutVideoViewHolder
            5->callingWithVideLocalViewHolder
            6->callingWithOutVideLocalViewHolder
            else->fallbackHolder
        }
    }

    // The participant's call state is used as the view type
    override fun getItemViewType(position: Int): Int {

        // An empty slot, or a participant with no user or no callState, counts as 0 and gets the
        // fallback holder.
        return  chats[position]?.user?.callState?:0
    }


    /**
     * Null slots are counted too, and each one is drawn with the fallback holder.
     */
    override fun getItemCount() = chats.size

    override fun onBindViewHolder(holder: VideoItemViewHolder, position: Int) {

        // The participant may be null and either callback may be null; bind receives them as they
        // are.
        holder.bind(chats[position], onVideoItemClick, onInviteClick)

    }
}
