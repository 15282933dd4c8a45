// Stand-in for Twilio Video (the served API lacks the renderers the app calls and its WebRTC library
// is built for Android's libc): this side of a room, with the tracks it published
// on connecting.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public class LocalParticipant implements Participant {
    private final String identity;
    private final List<LocalVideoTrackPublication> videoTracks = new ArrayList<>();
    private final List<LocalAudioTrackPublication> audioTracks = new ArrayList<>();

    LocalParticipant(String identity, List<LocalVideoTrack> videoTracks, List<LocalAudioTrack> audioTracks) {
        this.identity = identity;
        for (LocalVideoTrack track : videoTracks) {
            this.videoTracks.add(new LocalVideoTrackPublication(track));
        }
        for (LocalAudioTrack track : audioTracks) {
            this.audioTracks.add(new LocalAudioTrackPublication(track));
        }
    }

    @Override
    public String getIdentity() {
        return identity;
    }

    public List<LocalVideoTrackPublication> getLocalVideoTracks() {
        return new ArrayList<>(videoTracks);
    }

    public List<LocalAudioTrackPublication> getLocalAudioTracks() {
        return new ArrayList<>(audioTracks);
    }
}
