/*
 * Holds a token and identity, stamped with creation time in epoch milliseconds.
 */
package com.drarolin.lbi.models

class TwilioAuthToken(
    val token: String = "",
    val serIdentity: String = "",
    val createdTime: Long = System.currentTimeMillis()
) {
    /**
     * Sets createdTime to 0, not the current time.
     */
    constructor() : this("", "", 0)

}
