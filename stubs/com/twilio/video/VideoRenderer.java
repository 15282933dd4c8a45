// Stand-in for Twilio Video (the served API lacks the renderers the app calls and its WebRTC library
// is built for Android's libc): something that shows a video track. A track calls
// renderFrame when the renderer is added or removed and when the track is enabled or disabled.
package com.twilio.video;

public interface VideoRenderer {
    void renderFrame(VideoTrack track);
}
