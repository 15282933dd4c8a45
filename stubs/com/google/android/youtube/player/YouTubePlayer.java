// Stand-in for the YouTube Android player API (no registry here serves it, and its player needs the
// YouTube app): a player that keeps the video cued into it and the fullscreen-button setting;
// nothing is played.
package com.google.android.youtube.player;

public class YouTubePlayer {
    public interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }

    private String cuedVideoId;
    private boolean showFullscreenButton = true;

    YouTubePlayer() {
    }

    public void cueVideo(String videoId) {
        cuedVideoId = videoId;
    }

    public void setShowFullscreenButton(boolean show) {
        showFullscreenButton = show;
    }

    /** The id of the last video cued, or null. */
    public String getCuedVideoId() {
        return cuedVideoId;
    }
}
