// Stand-in for Twilio Video (the served API lacks the renderers the app calls and its WebRTC library
// is built for Android's libc): a camera track of this device. Enabling or disabling
// it redraws its renderers and is reported to every room where another participant sees it.
package com.twilio.video;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocalVideoTrack extends VideoTrack {
    private final VideoCapturer videoCapturer;
    private final List<RemoteVideoTrackPublication> mirrors = new ArrayList<>();
    private boolean enabled;
    private boolean released;

    private LocalVideoTrack(boolean enabled, VideoCapturer videoCapturer) {
        this.enabled = enabled;
        this.videoCapturer = videoCapturer;
    }

    public static LocalVideoTrack create(Context context, boolean enabled, VideoCapturer videoCapturer) {
        return new LocalVideoTrack(enabled, videoCapturer);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void enable(boolean enabled) {
        if (released || this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        redraw();
        for (RemoteVideoTrackPublication mirror : new ArrayList<>(mirrors)) {
            mirror.sourceEnabledChanged(enabled);
        }
    }

    /** Stops the camera: the track is disabled for good and taken off its renderers. */
    public void release() {
        if (released) {
            return;
        }
        enable(false);
        released = true;
        getRenderers().clear();
    }

    void addMirror(RemoteVideoTrackPublication mirror) {
        mirrors.add(mirror);
    }

    void removeMirror(RemoteVideoTrackPublication mirror) {
        mirrors.remove(mirror);
    }
}
