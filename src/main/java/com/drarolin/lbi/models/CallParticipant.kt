/*
 * Holds one video-call participant, pairing an app user with a Twilio Participant and a room name.
 * Equality tries Twilio identity, then user, then participant identity, and uses the first pair
 * that is set on both sides.
 */
package com.drarolin.lbi.models

import com.twilio.video.Participant

class CallParticipant(
    var user: TwilioLbiUser?,
    var participant: Participant?,
    val twilioIdentity: String? = null,
    room: String,
    var isAlreadyConnected: Boolean = false
) {
    val roomName = room

    override fun equals(other: Any?): Boolean {
        return if (other is CallParticipant) {
            if ((twilioIdentity != null && other.twilioIdentity != null && this.twilioIdentity == other.twilioIdentity)) {
                return true
            }

            // Once both users are set, their comparison decides, even if the participant
            // identities would match.
            if ((user != null && other.user != null)) {
                return (this.user == other.user)
            }

            if ((other.participant != null && participant != null)) {
                return (other.participant!!.identity == participant!!.identity)
            }
            false
        } else
            false
    }

    // Equal participants may share only one of identity, user or participant, so all hash alike.
    override fun hashCode(): Int = 0
}
