// Stand-in for Twilio Video (the served API lacks the renderers the app calls and its WebRTC library
// is built for Android's libc): another participant's audio as received here.
package com.twilio.video;

public class RemoteAudioTrack {
    RemoteAudioTrack() {
    }
}
