// Stand-in for Twilio Video (the served API lacks the renderers the app calls and its WebRTC library
// is built for Android's libc): a video track and the renderers showing it. The
// renderer list is the live one: clearing it takes the track off those renderers.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public abstract class VideoTrack {
    private final List<VideoRenderer> renderers = new ArrayList<VideoRenderer>() {
        @Override
        public void clear() {
            List<VideoRenderer> removed = new ArrayList<>(this);
            super.clear();
            for (VideoRenderer renderer : removed) {
                renderer.renderFrame(VideoTrack.this);
            }
        }
    };

    VideoTrack() {
    }

    public abstract boolean isEnabled();

    public void addRenderer(VideoRenderer videoRenderer) {
        if (!renderers.contains(videoRenderer)) {
            renderers.add(videoRenderer);
        }
        videoRenderer.renderFrame(this);
    }

    public void removeRenderer(VideoRenderer videoRenderer) {
        if (renderers.remove(videoRenderer)) {
            videoRenderer.renderFrame(this);
        }
    }

    public List<VideoRenderer> getRenderers() {
        return renderers;
    }

    void redraw() {
        for (VideoRenderer renderer : new ArrayList<>(renderers)) {
            renderer.renderFrame(this);
        }
    }
}
