/*
 * Serializable news entry with a title and date, plus an optional video string and image list.
 */
package com.drarolin.lbi.models

import java.io.Serializable
import java.util.Date

data class NewsItem(
        val id: Int,
        val title: String,
        val date: Date,
        val video: String = "",
        val images: List<NewsItemMedia> = emptyList()
) : Serializable {
    /**
     * The no-arg form stamps the current time.
     */
    constructor() : this(0, "", Date())
}
