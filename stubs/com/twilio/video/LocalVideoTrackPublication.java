// Stand-in for Twilio Video (the served API lacks the renderers the app calls and its WebRTC library
// is built for Android's libc): a local video track as published in a room.
package com.twilio.video;

public class LocalVideoTrackPublication implements VideoTrackPublication {
    private final LocalVideoTrack track;

    LocalVideoTrackPublication(LocalVideoTrack track) {
        this.track = track;
    }

    public LocalVideoTrack getLocalVideoTrack() {
        return track;
    }

    @Override
    public VideoTrack getVideoTrack() {
        return track;
    }
}
