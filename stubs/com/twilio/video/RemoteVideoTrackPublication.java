// Stand-in for Twilio Video (the served API lacks the renderers the app calls and its WebRTC library
// is built for Android's libc): another participant's video track as seen here. It
// mirrors that participant's local track: its track is there once subscribed, and enabling or
// disabling the local track is reported to the remote participant's listener.
package com.twilio.video;

public class RemoteVideoTrackPublication implements VideoTrackPublication {
    private final RemoteParticipant participant;
    private final LocalVideoTrack source;
    private final RemoteVideoTrack track;
    private boolean subscribed;

    RemoteVideoTrackPublication(RemoteParticipant participant, LocalVideoTrack source) {
        this.participant = participant;
        this.source = source;
        this.track = new RemoteVideoTrack(source);
        source.addMirror(this);
    }

    public RemoteVideoTrack getRemoteVideoTrack() {
        return subscribed ? track : null;
    }

    @Override
    public VideoTrack getVideoTrack() {
        return getRemoteVideoTrack();
    }

    boolean isSubscribed() {
        return subscribed;
    }

    void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    RemoteVideoTrack track() {
        return track;
    }

    void sourceEnabledChanged(boolean enabled) {
        track.redraw();
        participant.videoTrackEnabledChanged(this, enabled);
    }

    void detach() {
        source.removeMirror(this);
    }
}
