/*
 * Runs a one-to-one chat between the signed-in user and a contact, stored in Firebase Realtime
 * Database. Each side has a chat-list item under chat/users/user-<id>/chats/chat-<otherId>, and
 * that item names a shared conversation under chat/conversations/<conversationId>, which holds the
 * messages. onResume calls initiateChat to resolve the conversation, and attachChat then listens
 * to the contact's item and to the latest 50 messages, feeding new ones into the ChatKit adapter.
 * Sending also goes through initiateChat, which creates the conversation and both items on the
 * first message; the message is then written, both items' last message and unread counts are
 * updated, and the contact is sent a push notification. onStop removes both listeners.
 */
package com.drarolin.lbi

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.inputmethod.EditorInfo
import android.widget.EditText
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
import com.drarolin.lbi.base.CURRENT_USER
import com.drarolin.lbi.base.ReactNativeViewsActivity
import com.drarolin.lbi.base.sendPushNotification
import com.drarolin.lbi.chat.models.ChatListItem
import com.drarolin.lbi.chat.models.ChatMessage
import com.drarolin.lbi.chat.models.ChatUser
import com.drarolin.lbi.chat.viewholders.IncommingMessageViewholder
import com.drarolin.lbi.chat.viewholders.OutGoingMessageViewholder
import com.drarolin.lbi.models.LbiUser
import com.drarolin.lbi.models.NotificationData
import kotlinx.android.synthetic.main.activity_chat_messeges.*
import org.json.JSONObject
import java.util.Date

class ChatMessagesActivity : ReactNativeViewsActivity() {

    var firebaseDatabase: FirebaseDatabase = FirebaseDatabase.getInstance()
    /**
     * Null until attachChat points it at the conversation node; initiateChat's callbacks
     * dereference it with !!, so they rely on attachChat having run by then.
     */
    var chatRef: DatabaseReference? = null
    /**
     * Key of the conversation node, taken from either chat item or created by push(); it is also
     * the suffix of the notification group "chats-<id>".
     */
    var conversationId: String? = null
    lateinit var me: LbiUser
    lateinit var contact: LbiUser
    lateinit var userChatItemRef: DatabaseReference
    lateinit var myChatItemRef: DatabaseReference
    /**
     * My entry for this contact. It comes from the intent extra or is loaded or built in
     * initiateChat, and once it is non-null the conversation is known on my side.
     */
    var myChatListItem: ChatListItem? = null
    /**
     * The contact's entry about me; userChatItemListener keeps it current, so an unread increment
     * starts from the latest stored count.
     */
    var userChatListItem: ChatListItem? = null
    /**
     * Both listeners are kept so that onStop can remove exactly these instances and attachChat can
     * skip adding them again while they are set.
     */
    private var msgsListener: ChildEventListener? = null
    private var userChatItemListener: ValueEventListener? = null

    lateinit var adapter: MessagesListAdapter<ChatMessage>
    /**
     * Ids already handed to the adapter; the adapter outlives onStop/onResume, and every re-attach
     * replays the last 50 messages through onChildAdded.
     */
    lateinit var msgsList: ArrayList<String>//to prevent duplicates
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Without the contact extra there is no one to chat with, so the activity goes to Splash
        // and finishes before the layout is inflated.
        if (intent.getSerializableExtra("chatContact") == null) {
            startActivity(Intent(this, Splash::class.java))
            finish()
            return
        }

        contact = intent.getSerializableExtra("chatContact") as LbiUser
        // Optional extra, cast to a nullable type; when it is absent, initiateChat looks the item
        // up.
        myChatListItem = intent.getSerializableExtra("chatListItem") as ChatListItem?

        setContentView(R.layout.activity_chat_messeges)


        if (contact == null) {
            contact = LbiUser()
        }

        setupToolbar(contact.fullName)
        msgsList = ArrayList()
        // Throws if no user is signed in.
        me = CURRENT_USER!!

        // The two paths mirror each other: my list holds chat-<contactId> and the contact's list
        // holds chat-<myId>.
        myChatItemRef = firebaseDatabase.getReference("chat/users/user-" + me.id + "/chats/chat-" + contact.id)
        userChatItemRef = firebaseDatabase.getReference("chat/users/user-" + contact.id + "/chats/chat-" + me.id)

        // Opening the chat counts as reading it, so my stored unread count is reset to 0 at once.
        if (myChatListItem != null) {
            myChatListItem?.unreadCount = 0
            myChatItemRef.setValue(myChatListItem)
        }

        chatMsgAudioRecBtn.setText("f130")
        chatMsgSendBtn.setText("f1d8")

        val holders = MessageHolders()
        holders.setIncomingTextConfig(IncommingMessageViewholder::class.java, R.layout.in_chat_message_layout)
        holders.setOutcomingTextConfig(OutGoingMessageViewholder::class.java, R.layout.out_chat_message_layout)

        // ChatKit treats messages whose user id equals this sender id as outgoing. A null avatar
        // url falls back to the drawable named "user", looked up by name.
        adapter = MessagesListAdapter(CURRENT_USER?.id.toString(), holders, ImageLoader { imageView: ImageView?, imageUrl: String? ->
            if (imageUrl == null) {
                Glide.with(this).load(resources.getIdentifier("user", "drawable", packageName)).into(imageView)
            } else {
                Glide.with(this).load(imageUrl).into(imageView)
            }
        })

        messagesList.setAdapter(adapter)

        messagesList.setAdapter(adapter)
        // The keyboard Send action and the send button both lead to handleMsgEt; returning true
        // consumes the Send action.
        msgEt.setOnEditorActionListener { v, actionId, event ->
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


    private fun handleMsgEt(v: TextView) {
        // Empty text is ignored, but text made only of whitespace is still sent.
        if (v.text.toString().length == 0) {
            return
        }
        val user = ChatUser(CURRENT_USER?.id.toString(), CURRENT_USER?.fullName, CURRENT_USER?.image)
        // The id stays null here; sendChatMessage fills it with the push key before the write.
        val msg = ChatMessage(null, v.text.toString(), user, Date())
        sendChatMessage(msg)
    }


    /**
     * Resolves conversationId and both chat items, then passes onInitialized a fresh push key
     * under chatRef. Only isInit true (from onResume) attaches listeners early, and only isInit
     * false (from a send) may create a new conversation. If isInit is true and neither item
     * exists, nothing is attached and the callback never runs; the first send creates everything.
     */
    private fun initiateChat(isInit: Boolean = false, onInitialized: (String) -> Unit = {}, initialMsg: String = "") {
        // With no item of my own, the contact's item is read first, since it also carries the
        // conversation id.
        if (myChatListItem == null) {
            userChatItemRef.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    Log.e("databaseErroru", databaseError.toString())
                }

                override fun onDataChange(userChatSnapshot: DataSnapshot) {
                    if (userChatSnapshot.value == null) {

                        if (myChatListItem == null) {
                            myChatItemRef.addListenerForSingleValueEvent(object : ValueEventListener {
                                override fun onCancelled(databaseError: DatabaseError) {
                                    Log.e("databaseError", databaseError.toString())
                                }

                                override fun onDataChange(dataSnapshot: DataSnapshot) {

                                    if (dataSnapshot.value != null) {
                                        // my chat item exists though the contact's does not: keep its conversation
                                        myChatListItem = dataSnapshot.getValue<ChatListItem>(ChatListItem::class.java)
                                        conversationId = myChatListItem?.conversationId
                                        if (isInit) {
                                            attachChat()
                                        }
                                        // push().key only generates a unique, time-ordered key on
                                        // the client; nothing is written at that key yet.
                                        onInitialized(chatRef!!.push().key!!)
                                    } else if (!isInit) {
                                        // first message to this contact: create the conversation and both chat items
                                        val conRef = firebaseDatabase.getReference("chat/conversations/").push()
                                        conversationId = conRef.key
                                        // Both new items start with unreadCount 0 and the first
                                        // message text; sendChatMessage then increments the
                                        // contact's count.
                                        myChatListItem = ChatListItem(conversationId!!, contact.fullName, initialMsg, System.currentTimeMillis(), 0, contact)
                                        myChatItemRef.setValue(myChatListItem)

                                        userChatListItem = ChatListItem(conversationId!!, me.fullName, initialMsg, System.currentTimeMillis(), 0, me)

                                        userChatItemRef.setValue(userChatListItem)
                                        attachChat()

                                        onInitialized(chatRef!!.push().key!!)

                                    }

                                }
                            })
                        }

                    } else {
                        //other usr chat item has value

                        userChatListItem = userChatSnapshot.getValue<ChatListItem>(ChatListItem::class.java)

                        // In this branch the conversation id comes from the contact's item.
                        conversationId = userChatListItem?.conversationId
                        // Opened without my chat item (from Contacts): it mirrors the contact's item
                        myChatListItem = myChatListItem ?: userChatListItem?.copy(title = contact.fullName, unreadCount = 0, user = contact)
                        if (isInit) {
                            attachChat()
                        }

                        onInitialized(chatRef!!.push().key!!)
                    }
                }

            })
        } else {
            // My item is known, but the contact's item is fetched once so that a send can
            // increment its stored count.
            if (userChatListItem == null) {
                userChatItemRef.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(databaseError: DatabaseError) {
                        Log.e("databaseErroru", databaseError.toString())
                    }

                    override fun onDataChange(userChatSnapshot: DataSnapshot) {
                        userChatListItem = userChatSnapshot.getValue<ChatListItem>(ChatListItem::class.java)
                        conversationId = myChatListItem?.conversationId
                        if (isInit) {
                            attachChat()
                        }
                        onInitialized(chatRef!!.push().key!!)
                    }

                })
            } else {
                // Both items are known, so no reads are needed.
                if (isInit) {
                    attachChat()
                }
                onInitialized(chatRef!!.push().key!!)
            }
        }
    }

    private fun cancelNotifications() {
        // Notifications are grouped per conversation under the same "chats-<id>" key that
        // sendChatMessage gives sendPushNotification, so entering the chat or receiving a message
        // clears them.
        OneSignal.cancelGroupedNotifications("chats-" + conversationId)
    }

    /**
     * Safe to call repeatedly: each listener is added only while its field is null.
     */
    fun attachChat() {
        chatRef = firebaseDatabase.getReference("chat/conversations/" + conversationId)
        cancelNotifications()

        if (userChatItemListener == null) {
            userChatItemListener = object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    Log.e("databaseErroru", databaseError.toString())
                }

                override fun onDataChange(userChatSnapshot: DataSnapshot) {
                    // Becomes null if the contact's item is deleted, and sendChatMessage then
                    // rebuilds it.
                    userChatListItem = userChatSnapshot.getValue<ChatListItem>(ChatListItem::class.java)
                }

            }
            userChatItemRef.addValueEventListener(userChatItemListener as ValueEventListener)
        }


        if (chatRef != null && msgsListener == null) {
            msgsListener = object : ChildEventListener {


                // Fires for each of the last 50 existing messages on attach and then for each new
                // one, including my own sends, since sendChatMessage never adds to the adapter
                // directly.
                override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {

                    if (snapshot.getValue() != null) {
                        val msg = snapshot.getValue(ChatMessage::class.java)
                        // The stored date is overwritten, so the list shows when this device
                        // received the message, not when it was sent.
                        msg?.setDate(Date())
                        if (msg != null && !msgsList.contains(msg?.id)) {
                            msgsList.add(msg.id)

                            adapter.addToStart(msg, true)
                            // Each message seen while the chat is open writes my unread count back
                            // as 0.
                            if (myChatListItem != null) {
                                myChatListItem?.unreadCount = 0
                                myChatItemRef.setValue(myChatListItem)
                            }

                            adapter.notifyDataSetChanged()

                            cancelNotifications()

                        }

                    }
                }

                // Edits, moves and deletions are ignored once a message is shown.
                override fun onChildChanged(p0: DataSnapshot, previousChildName: String?) {

                }

                override fun onChildMoved(p0: DataSnapshot, p1: String?) {
                }

                override fun onChildRemoved(p0: DataSnapshot) {
                }

                override fun onCancelled(p0: DatabaseError) {
                }

            }
            // Push keys sort by creation time, so limitToLast(50) yields the 50 newest messages.
            chatRef?.limitToLast(50)?.addChildEventListener(msgsListener as ChildEventListener)
        }
    }

    /**
     * Makes sure the conversation exists through initiateChat(false), then stores the message
     * under its push key so its id matches what onChildAdded records in msgsList.
     */
    private fun sendChatMessage(msg: ChatMessage) {

        initiateChat(false, { msgId ->
            msg.id = msgId
            chatRef!!.child("" + msgId).setValue(msg).addOnCompleteListener {
                if (it.isSuccessful) {
                    if (conversationId != null) {

                        if (userChatListItem == null) {
                            // A missing contact item is recreated, titled with my name.
                            userChatListItem = ChatListItem(conversationId!!, me.fullName, msg.text, System.currentTimeMillis(), 0, me)
                        }

                        userChatListItem?.lastMessage = msg.text
                        userChatListItem?.lastMsgTime = System.currentTimeMillis()
                        // For example, a stored count of 2 becomes 3, and a null count becomes 1.
                        userChatListItem?.unreadCount = (userChatListItem?.unreadCount ?: 0) + 1

                        userChatItemRef.setValue(userChatListItem)

                        myChatListItem?.lastMessage = msg.text
                        myChatListItem?.lastMsgTime = System.currentTimeMillis()
                        myChatListItem?.unreadCount = 0

                        myChatItemRef.setValue(myChatListItem)
                        if (userChatListItem?.user?.id != myChatListItem?.user?.id) {
                            // The push ids come from the contact held in my item; the payload
                            // carries both items, and the badge text uses the incremented count.
                            sendPushNotification(CURRENT_USER?.fullName ?: "", msg.text, myChatListItem?.user?.pushIdsArray() ?: arrayOf<String>(),
                                    JSONObject(Gson().toJson(NotificationData(conversationId!!, myChatListItem, userChatListItem))), "chats-$conversationId", "You have ${userChatListItem?.unreadCount} new messages from ${userChatListItem?.title}!")
                        }

                    }
                }

            }

            // The field is cleared once the conversation is resolved, before the message write
            // completes.
            findViewById<EditText>(R.id.msgEt).setText("")
        }, msg.text)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.chat_toolbar_menu, menu)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The chat action from the shared toolbar menu is hidden on this screen.
        menu?.findItem(R.id.action_chat)?.isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onStop() {
        super.onStop()
        // Nulling the fields lets attachChat register again on the next onResume; the replayed
        // messages are then filtered by msgsList.
        if (msgsListener != null) {
            chatRef?.removeEventListener(msgsListener!!)
            msgsListener = null
        }
        if (userChatItemListener != null) {
            userChatItemRef.removeEventListener(userChatItemListener!!)
            userChatItemListener = null
        }


    }

    override fun onResume() {
        super.onResume()
        // Every resume resolves the items again and re-attaches the listeners removed in onStop.
        initiateChat(true)
    }

}
