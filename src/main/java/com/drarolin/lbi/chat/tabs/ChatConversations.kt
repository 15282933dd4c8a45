/*
 * Lists the signed-in user's chats. A child listener on chat/users/user-<id>/chats keeps a map of
 * items by key. Every added, changed or removed child rebuilds the sorted row list and redraws the
 * whole RecyclerView. A one-time value read hides the spinner after the first load.
 * ConversationsAdapter turns each ChatListItem into a ConversationListItem for
 * ConversationViewHolder, and a click opens the matching chat screen. The listener is attached in
 * onViewCreated and removed in onDestroyView.
 */
package com.drarolin.lbi.chat.tabs

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.drarolin.lbi.ChatMessagesActivity
import com.drarolin.lbi.GroupMessagesActivity
import com.drarolin.lbi.R
import com.drarolin.lbi.base.CHAT_CONTACT_INTENT_KEY
import com.drarolin.lbi.base.CHAT_LIST_ITEM
import com.drarolin.lbi.base.CURRENT_USER
import com.drarolin.lbi.base.millsToAgo
import com.drarolin.lbi.chat.models.ChatListItem
import com.drarolin.lbi.chat.models.ChatMessage
import com.drarolin.lbi.chat.models.ChatUser
import com.drarolin.lbi.chat.models.ConversationListItem
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Date

/**
 * The user's conversations: the chat items under chat/users/user-<id>/chats, newest first, each with
 * its unread count. A group item opens GroupMessagesActivity, any other the chat with its contact.
 */
class ChatConversations : ChatBaseFragment() {

    // Chat items by their key under .../chats, kept up to date by the child listener
    private val chatItems = HashMap<String, ChatListItem>()
    // The rows shown: chatItems, newest message first
    private val chats = ArrayList<ChatListItem>()
    /**
     * Stays null when no user is signed in, and then no listener is attached.
     */
    private var chatsRef: DatabaseReference? = null
    private var chatsListener: ChildEventListener? = null

    init {
        setTitle("Conversations")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chat_contacts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.contactsList)
        list.layoutManager = LinearLayoutManager(context)
        // The adapter holds this same chats list. showChats therefore refills it in place rather
        // than replacing it.
        list.adapter = ConversationsAdapter(chats) { openChat(it) }

        // With no signed-in user the list stays empty and the spinner stays visible.
        val user = CURRENT_USER ?: return
        val ref = FirebaseDatabase.getInstance().getReference("chat/users/user-${user.id}/chats")
        chatsRef = ref
        chatsListener = object : ChildEventListener {
            // Added and changed children both go to putChat, which overwrites by key. An item with
            // a new last message therefore replaces its older copy.
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                putChat(snapshot)
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                putChat(snapshot)
            }

            override fun onChildRemoved(snapshot: DataSnapshot) {
                // The row is dropped from the map, and the list is rebuilt from what is left.
                chatItems.remove(snapshot.key)
                showChats()
            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {
            }

            override fun onCancelled(error: DatabaseError) {
            }
        }
        ref.addChildEventListener(chatsListener!!)
        // Value events come after the child events of the same data, so the list is loaded by then
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            // The spinner is hidden on success and on failure alike.
            override fun onDataChange(snapshot: DataSnapshot) {
                view.findViewById<ProgressBar>(R.id.loadingProgressbar).visibility = View.GONE
            }

            override fun onCancelled(error: DatabaseError) {
                view.findViewById<ProgressBar>(R.id.loadingProgressbar).visibility = View.GONE
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the listener once the view is gone. showChats reaches the list through view?.,
        // so a late callback does nothing visible.
        chatsListener?.let { chatsRef?.removeEventListener(it) }
        chatsListener = null
    }

    private fun putChat(snapshot: DataSnapshot) {
        // A child that cannot be read as a ChatListItem is ignored.
        val item = snapshot.getValue(ChatListItem::class.java) ?: return
        chatItems[snapshot.key!!] = item
        showChats()
    }

    private fun showChats() {
        chats.clear()
        // Sorted by lastMsgTime, newest first. For example, times 300, 100, 200 give rows 300,
        // 200, 100. Ties keep the map's own order, which HashMap does not fix.
        chats.addAll(chatItems.values.sortedByDescending { it.lastMsgTime })
        // The whole list was rebuilt, so every row is redrawn.
        view?.findViewById<RecyclerView>(R.id.contactsList)?.adapter?.notifyDataSetChanged()
    }

    private fun openChat(item: ChatListItem) {
        // A null isGroup counts as a one-to-one chat.
        val intent = if (item.isGroup == true) {
            Intent(activity, GroupMessagesActivity::class.java)
        } else {
            Intent(activity, ChatMessagesActivity::class.java).putExtra(CHAT_CONTACT_INTENT_KEY, item.user)
        }
        // Both screens get the item under CHAT_LIST_ITEM, and GroupMessagesActivity finishes
        // without it.
        startActivity(intent.putExtra(CHAT_LIST_ITEM, item))
    }

    class ConversationsAdapter(private val chats: List<ChatListItem>, private val onItemClick: (ChatListItem) -> Unit) : RecyclerView.Adapter<ConversationViewHolder>() {

        override fun getItemCount() = chats.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConversationViewHolder {
            val itemLayoutView = LayoutInflater.from(parent.context).inflate(R.layout.conversation_list_item, parent, false)
            return ConversationViewHolder(itemLayoutView)
        }

        override fun onBindViewHolder(holder: ConversationViewHolder, position: Int) {
            val item = chats[position]
            // The listener is set on each bind with that row's item, so a recycled holder opens
            // the right chat.
            holder.itemView.setOnClickListener { onItemClick(item) }
            holder.onBind(conversationOf(item))
        }

        /**
         * The row's dialog: a group shows its own or its product's image, a one-to-one chat the
         * contact's picture and country.
         */
        private fun conversationOf(item: ChatListItem): ConversationListItem {
            val user = ChatUser(item.user.id.toString(), item.user.fullName, item.user.image)
            // The message has no id and is dated from lastMsgTime, which the row shows as an age.
            // A new group item with time 0 is dated at the epoch.
            val lastMessage = ChatMessage(null, item.lastMessage, user, Date(item.lastMsgTime))
            return if (item.isGroup == true) {
                // A group uses its own image, falling back to its product's image, and shows no
                // country.
                ConversationListItem(item.conversationId, item.image ?: item.product?.Product_Image, item.title, null, listOf(user), lastMessage, item.unreadCount)
            } else {
                ConversationListItem(item.conversationId, item.user.image, item.title, item.user.country, listOf(user), lastMessage, item.unreadCount)
            }
        }
    }

    class ConversationViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val img: CircleImageView = itemView.findViewById(R.id.dialogAvatar)
        val nameTv: TextView = itemView.findViewById(R.id.dialogName)
        val countryTv: TextView = itemView.findViewById(R.id.dialogCountryTv)
        val lastMessageTv: TextView = itemView.findViewById(R.id.dialogLastMessage)
        val dateTv: TextView = itemView.findViewById(R.id.dialogDate)
        val unreadTv: TextView = itemView.findViewById(R.id.dialogUnreadBubble)

        fun onBind(dialog: ConversationListItem) {
            // Without a picture, the drawable named "user", as in the contacts list
            if (dialog.dialogPhoto == null) {
                Glide.with(itemView.context)
                        .load(itemView.context.resources.getIdentifier("user", "drawable", itemView.context.packageName))
                        .override(100, 100)
                        .into(img)
            } else {
                Glide.with(itemView.context)
                        .load(dialog.dialogPhoto)
                        .override(100, 100)
                        .into(img)
            }
            nameTv.text = dialog.dialogName
            countryTv.text = dialog.country
            // The country line is hidden when the country is null or empty.
            countryTv.visibility = if (dialog.country.isNullOrEmpty()) View.GONE else View.VISIBLE
            lastMessageTv.text = dialog.lastMessage.text
            dateTv.text = millsToAgo(dialog.lastMessage.createdAt.time)
            unreadTv.text = dialog.unreadCount.toString()
            // The unread bubble shows only for a count above 0.
            unreadTv.visibility = if (dialog.unreadCount > 0) View.VISIBLE else View.GONE
        }
    }
}
