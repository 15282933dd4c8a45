/*
 * Bundles one local video track and one local audio track as read-only properties.
 */
package com.drarolin.lbi.calling

import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalVideoTrack

class CallingLocalTracks(val localVideoTrack: LocalVideoTrack, val localAudioTrack: LocalAudioTrack)
