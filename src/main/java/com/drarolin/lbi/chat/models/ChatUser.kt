package com.drarolin.lbi.chat.models

import com.stfalcon.chatkit.commons.models.IUser

/**
 * The sender of a ChatMessage, stored inside it: the user's id as a String, name and image URL.
 */
class ChatUser(private val id: String, private val name: String?, private val avatar: String?) : IUser {
    constructor() : this("", null, null)

    override fun getId(): String = id

    override fun getName(): String? = name

    override fun getAvatar(): String? = avatar
}
