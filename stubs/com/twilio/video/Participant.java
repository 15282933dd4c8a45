// Stand-in for Twilio Video (the served API lacks the renderers the app calls and its WebRTC library
// is built for Android's libc): a member of a room, known by the identity of its
// access token.
package com.twilio.video;

public interface Participant {
    String getIdentity();
}
