/*
 * Holds one news image reference, which may be null.
 */
package com.drarolin.lbi.models

data class NewsItemMedia(val image: String?)
