/*
 * Runs one group chat. onCreate reads the group's ChatListItem, builds three database references
 * and the message adapter. onStart attaches listeners to the group info, the user's own chat item
 * and the last 50 messages, and onStop removes them. The group info listener keeps groupInfo
 * current, and both the title and sending depend on it. A sent message is written first, and only
 * after that write succeeds is each member's chat item read, rewritten and pushed. An initial
 * message waits in initMsg until the first group info arrives, so it reaches the members known
 * then.
 */
package com.drarolin.lbi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.onesignal.OneSignal
import com.stfalcon.chatkit.commons.ImageLoader
import com.stfalcon.chatkit.messages.MessageHolders
import com.stfalcon.chatkit.messages.MessagesListAdapter
import com.drarolin.lbi.base.BaseActivity
import com.drarolin.lbi.base.CHAT_LIST_ITEM
import com.drarolin.lbi.base.CHAT_LIST_ITEM_INIT_MSG
import com.drarolin.lbi.base.CURRENT_USER
import com.drarolin.lbi.base.GROUP_ADD_MEM
import com.drarolin.lbi.base.sendPushNotification
import com.drarolin.lbi.chat.models.ChatListItem
import com.drarolin.lbi.chat.models.ChatMessage
import com.drarolin.lbi.chat.models.ChatUser
import com.drarolin.lbi.chat.models.GroupInfo
import com.drarolin.lbi.chat.viewholders.IncommingMessageViewholder
import com.drarolin.lbi.chat.viewholders.OutGoingMessageViewholder
import com.drarolin.lbi.models.LbiUser
import com.drarolin.lbi.models.NotificationData
import kotlinx.android.synthetic.main.activity_chat_messeges.*
import org.json.JSONObject
import java.util.Date

/**
 * A group's chat (a product group from the backend): the messages under
 * chat/conversations/<conversationId>, and the members in the group info at
 * chat/groupInfo/<conversationId>. Each message sent updates every member's chat item
 * (chat/users/user-<memberId>/chats/<conversationId>) and is pushed to the other members. The
 * toolbar title opens GroupInfoActivity.
 *
 * Extras: "chatListItem" (the group's ChatListItem) and, optionally, "chatListItemInitMsg", sent as
 * the first message.
 */
class GroupMessagesActivity : BaseActivity() {

    private val firebaseDatabase: FirebaseDatabase = FirebaseDatabase.getInstance()
    /**
     * Comes from the opened item. It builds every database path here and the notification group
     * key "chats-<conversationId>".
     */
    var conversationId: String? = null
    /**
     * Read from CURRENT_USER with !! in onCreate, so a missing signed-in user throws there.
     */
    lateinit var me: LbiUser
    private lateinit var chatListItem: ChatListItem
    /**
     * Stays null until the first group info snapshot. While it is null, the title click does
     * nothing and sending updates no member items.
     */
    private var groupInfo: GroupInfo? = null
    /**
     * The user's own item as last read. It travels inside each push's NotificationData.
     */
    private var myChatListItem: ChatListItem? = null
    // The first message, sent once the group info (and so the members) is read
    private var initMsg: String? = null

    /**
     * These three are set only after the extra check in onCreate. onStart tests chatRef to tell
     * whether onCreate returned early.
     */
    private lateinit var chatRef: DatabaseReference
    private lateinit var groupInfoRef: DatabaseReference
    private lateinit var myChatItemRef: DatabaseReference
    /**
     * Kept so onStop can remove the same listener instances. They are null between onStop and the
     * next onStart.
     */
    private var msgsListener: ChildEventListener? = null
    private var groupInfoListener: ValueEventListener? = null
    private var myChatItemListener: ValueEventListener? = null

    lateinit var adapter: MessagesListAdapter<ChatMessage>
    /**
     * The child listener is attached again on each onStart and then reports the last 50 messages
     * again. The adapter keeps its rows, so ids seen before are skipped here.
     */
    private val msgsList = ArrayList<String>() // to prevent duplicates

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without the extra the screen starts Splash and finishes before any layout or reference
        // is set up.
        val item = intent.getSerializableExtra(CHAT_LIST_ITEM) as ChatListItem?
        if (item == null) {
            startActivity(Intent(this, Splash::class.java))
            finish()
            return
        }
        chatListItem = item
        conversationId = item.conversationId
        // Only a fresh start takes the first message. A recreated screen has a saved state and
        // does not send it again.
        if (savedInstanceState == null) {
            initMsg = intent.getStringExtra(CHAT_LIST_ITEM_INIT_MSG)
        }

        setContentView(R.layout.activity_chat_messeges)
        setupToolbar(item.title)
        // The click is ignored until group info has loaded, because openGroupInfo needs groupInfo.
        toolbarTitle?.setOnClickListener { openGroupInfo() }
        me = CURRENT_USER!!

        chatRef = firebaseDatabase.getReference("chat/conversations/$conversationId")
        groupInfoRef = firebaseDatabase.getReference("chat/groupInfo/$conversationId")
        myChatItemRef = firebaseDatabase.getReference("chat/users/user-${me.id}/chats/$conversationId")

        chatMsgAudioRecBtn.setText("f130")
        chatMsgSendBtn.setText("f1d8")

        val holders = MessageHolders()
        holders.setIncomingTextConfig(IncommingMessageViewholder::class.java, R.layout.in_chat_message_layout)
        holders.setOutcomingTextConfig(OutGoingMessageViewholder::class.java, R.layout.out_chat_message_layout)

        // The sender id is me.id as a String, the same form sendChatMessage puts in ChatUser. That
        // match decides outgoing against incoming holders. A null image URL loads the drawable
        // named "user", looked up by name.
        adapter = MessagesListAdapter(me.id.toString(), holders, ImageLoader { imageView: ImageView?, imageUrl: String? ->
            if (imageUrl == null) {
                Glide.with(this).load(resources.getIdentifier("user", "drawable", packageName)).into(imageView)
            } else {
                Glide.with(this).load(imageUrl).into(imageView)
            }
        })
        messagesList.setAdapter(adapter)

        msgEt.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                handleMsgEt(v)
                true
            } else {
                false
            }
        }
        chatMsgSendBtn.setOnClickListener {
            handleMsgEt(msgEt)
        }
    }

    override fun onStart() {
        super.onStart()
        if (!::chatRef.isInitialized) {
            return
        }
        // Clears this chat's grouped notifications, using the same key that sendPushNotification
        // is given.
        cancelNotifications()

        groupInfoListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A missing group node is ignored and leaves the last groupInfo in place.
                val group = snapshot.getValue(GroupInfo::class.java) ?: return
                showGroup(group)
                // initMsg is cleared before sending, so later group info updates never send it
                // twice.
                initMsg?.let {
                    initMsg = null
                    sendChatMessage(it)
                }
            }

            override fun onCancelled(error: DatabaseError) {
                Log.e("groupInfo", error.toString())
            }
        }
        groupInfoRef.addValueEventListener(groupInfoListener!!)

        // My item is read while the chat is open, so its unread count goes back to 0
        myChatItemListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                myChatListItem = snapshot.getValue(ChatListItem::class.java)
                // Writes only when the count is above 0. The write fires this listener again with
                // 0, which then writes nothing, so there is no loop.
                if ((myChatListItem?.unreadCount ?: 0) > 0) {
                    myChatItemRef.child("unreadCount").setValue(0)
                }
            }

            override fun onCancelled(error: DatabaseError) {
                Log.e("myChatItem", error.toString())
            }
        }
        myChatItemRef.addValueEventListener(myChatItemListener!!)

        msgsListener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                val msg = snapshot.getValue(ChatMessage::class.java) ?: return
                // createdAt is not stored, so each message shown is stamped with the time it was
                // read, including replayed ones.
                msg.setDate(Date())
                if (!msgsList.contains(msg.id)) {
                    msgsList.add(msg.id)
                    adapter.addToStart(msg, true)
                    cancelNotifications()
                }
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {
            }

            override fun onChildRemoved(snapshot: DataSnapshot) {
            }

            override fun onCancelled(error: DatabaseError) {
            }
        }
        // Only the newest 50 messages are read. Push keys sort by creation time, so they arrive
        // oldest first, and each addToStart leaves the newest at the start.
        chatRef.limitToLast(50).addChildEventListener(msgsListener!!)
    }

    override fun onStop() {
        super.onStop()
        // Each listener is removed from the reference it was added to. Otherwise it would keep
        // firing after the screen stops.
        msgsListener?.let { chatRef.removeEventListener(it) }
        groupInfoListener?.let { groupInfoRef.removeEventListener(it) }
        myChatItemListener?.let { myChatItemRef.removeEventListener(it) }
        msgsListener = null
        groupInfoListener = null
        myChatItemListener = null
    }

    private fun showGroup(group: GroupInfo) {
        groupInfo = group
        // The group's title replaces the title taken from the intent item.
        setActivityTitle(group.title)
    }

    private fun openGroupInfo() {
        val group = groupInfo ?: return
        // The GroupInfo goes under the CHAT_LIST_ITEM key, and onActivityResult reads it back from
        // the same key.
        startActivityForResult(Intent(this, GroupInfoActivity::class.java).putExtra(CHAT_LIST_ITEM, group), GROUP_ADD_MEM)
    }

    // GroupInfoActivity hands back the group as it left it: its title and members
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // showGroup updates groupInfo at once. Members added there are then included in the next
        // send even before the listener reports them.
        if (requestCode == GROUP_ADD_MEM && resultCode == Activity.RESULT_OK) {
            (data?.getSerializableExtra(CHAT_LIST_ITEM) as? GroupInfo)?.let { showGroup(it) }
        }
    }

    private fun cancelNotifications() {
        // The tag must match the group key given to sendPushNotification.
        OneSignal.cancelGroupedNotifications("chats-$conversationId")
    }

    private fun handleMsgEt(v: TextView) {
        // Only an empty field is skipped; text made only of spaces is sent as it is.
        if (v.text.toString().isEmpty()) {
            return
        }
        sendChatMessage(v.text.toString())
        // The field is cleared right away, before the database write completes.
        v.text = ""
    }

    private fun sendChatMessage(text: String) {
        // push().key makes a new time-ordered key on the device. The message id equals its child
        // key, which is what msgsList compares.
        val msg = ChatMessage(chatRef.push().key, text, ChatUser(me.id.toString(), me.fullName, me.image), Date())
        // Member items change only after a successful write. A failed write updates nothing, and
        // the typed text is already gone.
        chatRef.child(msg.id).setValue(msg).addOnCompleteListener {
            if (it.isSuccessful) {
                updateMembersChatItems(msg)
            }
        }
    }

    /**
     * Sets the last message on every member's chat item, adding one to the unread count of the
     * others and pushing the message to them. A member without an item yet (just added) gets one
     * made from the group info.
     */
    private fun updateMembersChatItems(msg: ChatMessage) {
        // Without group info the message is stored but no member's item is touched.
        val group = groupInfo ?: return
        // Each member, including the user, gets its own single read followed by a write of the
        // whole item.
        for (member in group.users.values) {
            val ref = firebaseDatabase.getReference("chat/users/user-${member.id}/chats/$conversationId")
            ref.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // A member with no item yet, such as one just added, gets one built from the
                    // group info.
                    val item = snapshot.getValue(ChatListItem::class.java) ?: newMemberChatItem(group)
                    item.title = group.title
                    item.lastMessage = msg.text
                    item.lastMsgTime = System.currentTimeMillis()
                    // For example, another member at unreadCount 3 goes to 4, while the sender's
                    // own item goes to 0.
                    item.unreadCount = if (member.id == me.id) 0 else item.unreadCount + 1
                    ref.setValue(item)

                    if (member.id != me.id) {
                        // The body reads "<fullName>: <text>" and is grouped under
                        // "chats-<conversationId>". The summary uses the new count, for example
                        // "You have 4 new messages in <title>!". The data is NotificationData
                        // turned into JSON through Gson.
                        sendPushNotification(group.title, "${me.fullName}: ${msg.text}", member.pushIdsArray(),
                                JSONObject(Gson().toJson(NotificationData(conversationId!!, myChatListItem, item))), "chats-$conversationId",
                                "You have ${item.unreadCount} new messages in ${group.title}!")
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    Log.e("memberChatItem", error.toString())
                }
            })
        }
    }

    private fun newMemberChatItem(group: GroupInfo): ChatListItem {
        // The item takes its product, key, link and product title from the item this screen was
        // opened with, and its image and creator from the group info. The caller overwrites the
        // title, last message, time and count.
        return ChatListItem(group.conversationId, group.title, "", 0L, 0, chatListItem.user, true).apply {
            product = group.product ?: chatListItem.product
            key = chatListItem.key
            image = group.image
            pLink = chatListItem.pLink
            productTitle = chatListItem.productTitle
            creatorKey = group.creatorKey
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.chat_toolbar_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The shared chat menu's action_chat item is hidden on this screen.
        menu?.findItem(R.id.action_chat)?.isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }
}
