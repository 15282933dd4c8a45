// Stand-in for Twilio Video (the served API lacks the renderers the app calls and its WebRTC library
// is built for Android's libc): a published video track.
package com.twilio.video;

public interface VideoTrackPublication {
    VideoTrack getVideoTrack();
}
