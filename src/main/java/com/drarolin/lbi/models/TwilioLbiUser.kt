/*
 * Extends a user record with a call identity string and a mutable call-state number. One secondary
 * constructor copies every field of an existing LbiUser. The other builds from LbiUser defaults
 * with an empty identity and state 0. Equality also accepts a matching identity.
 */
package com.drarolin.lbi.models

class TwilioLbiUser(id: Int, email: String, fname: String, lname: String, phone: String, country: String, status: Int, company: String, image: String?, pushNotificationId: String = "", roleId: Int = 0, val twilioIdentity:String, var callState:Int) : LbiUser(id, email, fname, lname, phone, country, status, company, image, pushNotificationId, roleId) {

    /**
     * Copies the parent's fields one by one, so the result is a new object rather than a wrapper
     * around lbiUser.
     */
    constructor(lbiUser:LbiUser, twilioIdentity:String, callState:Int) : this(
            lbiUser.id,
            lbiUser.email,
            lbiUser.fname,
            lbiUser.lname,
            lbiUser.phone,
            lbiUser.country,
            lbiUser.status,
            lbiUser.company,
            lbiUser.image,
            lbiUser.pushNotificationId,
            lbiUser.roleId, twilioIdentity, callState)

    /**
     * Each field is read from its own fresh LbiUser(), so every default comes from LbiUser's
     * no-argument constructor.
     */
    constructor() : this(
            LbiUser().id,
            LbiUser().email,
            LbiUser().fname,
            LbiUser().lname,
            LbiUser().phone,
            LbiUser().country,
            LbiUser().status,
            LbiUser().company,
            LbiUser().image,
            LbiUser().pushNotificationId,
            LbiUser().roleId, "", 0)
    /**
     * Two call users count as equal when their twilioIdentity strings match, even if their ids
     * differ. Otherwise, and when comparing with a plain LbiUser, the parent's equality decides.
     */
    override fun equals(other: Any?): Boolean {
        if(other is TwilioLbiUser)
            return other.twilioIdentity == twilioIdentity || super.equals(other)
        return super.equals(other)
    }

    // Equal users may share only the identity or only the id, so all hash alike.
    override fun hashCode(): Int = 0
}
