/*
 * Pairs a file name with its document string, which may be null.
 */
package com.drarolin.lbi.models

data class ContainerTrackingMedia(
    val document: String?,
    val fileName: String
)
