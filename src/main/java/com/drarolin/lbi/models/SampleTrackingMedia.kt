/*
 * Wraps one image string, as held in a SampleTracking images list.
 */
package com.drarolin.lbi.models

data class SampleTrackingMedia(
    val image: String
)
