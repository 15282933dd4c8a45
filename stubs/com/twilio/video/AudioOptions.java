// Stand-in for Twilio Video (the served API lacks the renderers the app calls and its WebRTC library
// is built for Android's libc): options of a local audio track.
package com.twilio.video;

public class AudioOptions {
    private final boolean echoCancellation;

    private AudioOptions(Builder builder) {
        echoCancellation = builder.echoCancellation;
    }

    public static class Builder {
        private boolean echoCancellation;

        public Builder() {
        }

        public Builder echoCancellation(boolean echoCancellation) {
            this.echoCancellation = echoCancellation;
            return this;
        }

        public AudioOptions build() {
            return new AudioOptions(this);
        }
    }
}
