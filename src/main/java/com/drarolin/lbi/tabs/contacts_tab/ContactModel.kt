/*
 * Holds one contact's name, designation, image, phone, email and text message as mutable nullable
 * fields, and implements java.io.Serializable.
 */
package com.drarolin.lbi.tabs.contacts_tab

import java.io.Serializable

class ContactModel : Serializable {
    var name: String? = null
    var designation: String? = null

    /**
     * Stays 0 when the no-argument constructor is used; the full constructor sets every field.
     */
    var image: Int = 0

    var phone: String? = null
    var email: String? = null

    var  textMsg: String? =null



    constructor() {}

    constructor(
        name: String, designation: String, image: Int, phone: String, email: String, textMsg: String
        ) {
        this.name = name
        this.designation = designation
        this.image = image
        this.phone = phone
        this.email = email
        this.textMsg=textMsg
    }
}
