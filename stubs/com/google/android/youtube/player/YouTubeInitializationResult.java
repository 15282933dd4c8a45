// Stand-in for the YouTube Android player API (no registry here serves it, and its player needs the
// YouTube app): the reason a player could not be initialised. The stand-in always initialises, so
// it reports none of these.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS
}
