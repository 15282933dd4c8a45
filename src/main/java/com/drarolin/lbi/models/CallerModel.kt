/*
 * Mutable holder for a caller's room, name, country and image, all nullable.
 */
package com.drarolin.lbi.models

class CallerModel() {
    var roomName: String? = null
    var callingUserName: String? = null
    var callingCountryName: String? = null
    var callingUserImage: String? = null
}
