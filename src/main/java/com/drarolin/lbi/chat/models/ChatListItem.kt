package com.drarolin.lbi.chat.models

import com.drarolin.lbi.models.LbiUser
import com.drarolin.lbi.models.Product
import java.io.Serializable

/**
 * Equality uses only conversationId, so changes to unread count or last message never create a
 * separate entry in a set or map.
 */
data class ChatListItem(
    val conversationId: String,
    var title: String, // Name of the person or group
    var lastMessage: String,
    var lastMsgTime: Long,
    var unreadCount: Int,
    var user: LbiUser,
    var isGroup: Boolean? = null // If group is true else one-one chat
) : Serializable {
    constructor() : this("", "", "", 0L, 0, LbiUser(), null)

    /**
     * These body properties are left out of copy(), toString() and componentN().
     */
    var product: Product? = null
    var key: String? = null
    var image: String? = null
    var pLink: String? = null
    var productTitle: String? = null
    var creatorKey: String? = null

    // Two items are the same chat when they share the conversation id
    override fun equals(other: Any?): Boolean {
        if (other !is ChatListItem) return false
        return conversationId == other.conversationId
    }

    override fun hashCode(): Int {
        return conversationId.hashCode()
    }
}
