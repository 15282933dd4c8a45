/*
 * Models an app user whose identity is its id alone. Push notification ids live in one
 * comma-separated string, which setPushId appends to without duplicates and pushIdsArray splits
 * back into separate ids.
 */
package com.drarolin.lbi.models

import android.util.Log
import java.io.Serializable

open class LbiUser(
    var id: Int,
    val email: String,
    val fname: String,
    val lname: String,
    val phone: String,
    val country: String,
    val status: Int,
    val company: String,
    val image: String?,
    var pushNotificationId: String = "",
    var roleId: Int = 0,
    var firebaseId: String = ""
) : Serializable {
    var isCreator = false

    @Suppress("unused")
    constructor() : this(0, "", "", "", "", "", 0, "", null)

    /**
     * Only the first character of the joined string is capitalized, so "ann lee" becomes "Ann
     * lee".
     */
    val fullName get() = "$fname $lname".capitalize()

    /**
     * Returns the updated string. With "a, b" and id "c" the result is "a, b, c", while id "b"
     * leaves it unchanged.
     */
    fun setPushId(id: String): String {
        val strings = mutableListOf<String>()
        // Deserialization may leave the field null despite its declared type
        @Suppress("SENSELESS_COMPARISON")
        if (pushNotificationId == null) {
            pushNotificationId = ""
        }
        if (pushNotificationId.isNotEmpty()){
            strings.addAll(pushNotificationId.split(",").map { it.trim() })
        }

        if (!strings.contains(id)){
            Log.e("ID Not Contain", id)
            strings.add(id)
        }

        // joinToString separates with ", ", which the split on "," plus trim reads back correctly.
        pushNotificationId = strings.joinToString()
        return pushNotificationId
    }

    fun pushIdsArray(): Array<String> {
        var strings: Array<String> = arrayOf()
        // Without this guard an empty field would yield one blank id, since splitting "" gives a
        // single empty element.
        if (pushNotificationId.isNotEmpty()){
            strings = pushNotificationId.split(",").map { it.trim() }.toTypedArray()
        }

        return strings
    }

    val isMaster: Boolean get() = roleId == 9
    /**
     * Users with equal id compare equal even when their other fields differ.
     */
    override fun equals(other: Any?): Boolean = other is LbiUser && other.id == id
    override fun hashCode(): Int = id
}
