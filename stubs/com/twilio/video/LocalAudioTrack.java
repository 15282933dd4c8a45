// Stand-in for Twilio Video (the served API lacks the renderers the app calls and its WebRTC library
// is built for Android's libc): a microphone track of this device. Enabling or
// disabling it is reported to every room where another participant hears it.
package com.twilio.video;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocalAudioTrack {
    private final AudioOptions audioOptions;
    private final List<RemoteAudioTrackPublication> mirrors = new ArrayList<>();
    private boolean enabled;
    private boolean released;

    private LocalAudioTrack(boolean enabled, AudioOptions audioOptions) {
        this.enabled = enabled;
        this.audioOptions = audioOptions;
    }

    public static LocalAudioTrack create(Context context, boolean enabled, AudioOptions audioOptions) {
        return new LocalAudioTrack(enabled, audioOptions);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void enable(boolean enabled) {
        if (released || this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        for (RemoteAudioTrackPublication mirror : new ArrayList<>(mirrors)) {
            mirror.sourceEnabledChanged(enabled);
        }
    }

    /** Stops the microphone: the track is disabled for good. */
    public void release() {
        if (released) {
            return;
        }
        enable(false);
        released = true;
    }

    void addMirror(RemoteAudioTrackPublication mirror) {
        mirrors.add(mirror);
    }

    void removeMirror(RemoteAudioTrackPublication mirror) {
        mirrors.remove(mirror);
    }
}
