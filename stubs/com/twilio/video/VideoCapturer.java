// Stand-in for Twilio Video (the served API lacks the renderers the app calls and its WebRTC library
// is built for Android's libc): a source of video frames for a local track.
package com.twilio.video;

public interface VideoCapturer {
}
