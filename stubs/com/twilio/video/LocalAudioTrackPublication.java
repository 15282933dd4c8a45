// Stand-in for Twilio Video (the served API lacks the renderers the app calls and its WebRTC library
// is built for Android's libc): a local audio track as published in a room.
package com.twilio.video;

public class LocalAudioTrackPublication {
    private final LocalAudioTrack track;

    LocalAudioTrackPublication(LocalAudioTrack track) {
        this.track = track;
    }

    public LocalAudioTrack getLocalAudioTrack() {
        return track;
    }
}
