/*
 * Pairs a conversation id with two optional chat list entries, defaulting to an empty id and
 * nulls.
 */
package com.drarolin.lbi.models

import com.drarolin.lbi.chat.models.ChatListItem

data class NotificationData(val conversationId: String,
                            val myChatListItem: ChatListItem?,
                            val userChatListItem: ChatListItem?) {

    @Suppress("unused")
    constructor() : this("", null, null)
}
