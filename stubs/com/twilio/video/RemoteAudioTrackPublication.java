// Stand-in for Twilio Video (the served API lacks the renderers the app calls and its WebRTC library
// is built for Android's libc): another participant's audio track as seen here. It
// mirrors that participant's local track; enabling or disabling it is reported to the remote
// participant's listener.
package com.twilio.video;

public class RemoteAudioTrackPublication {
    private final RemoteParticipant participant;
    private final LocalAudioTrack source;
    private final RemoteAudioTrack track = new RemoteAudioTrack();
    private boolean subscribed;

    RemoteAudioTrackPublication(RemoteParticipant participant, LocalAudioTrack source) {
        this.participant = participant;
        this.source = source;
        source.addMirror(this);
    }

    boolean isSubscribed() {
        return subscribed;
    }

    void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    RemoteAudioTrack track() {
        return track;
    }

    void sourceEnabledChanged(boolean enabled) {
        participant.audioTrackEnabledChanged(this, enabled);
    }

    void detach() {
        source.removeMirror(this);
    }
}
