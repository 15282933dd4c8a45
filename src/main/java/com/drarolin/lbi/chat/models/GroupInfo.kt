package com.drarolin.lbi.chat.models

import com.drarolin.lbi.models.LbiUser
import com.drarolin.lbi.models.Product
import java.io.Serializable

/**
 * Generated equals also compares users, so two infos for one conversation differ once membership
 * changes.
 */
data class GroupInfo(
    var conversationId: String,
    var title: String, // Title of the group
    var image: String, // Group img
    var creatorKey: String, // User key who has created this group
    var users: MutableMap<String, LbiUser> = mutableMapOf(), // user-key and user details
) : Serializable {
    constructor() : this("", "", "", "", mutableMapOf())

    var product: Product? = null
}
