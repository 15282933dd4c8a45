/*
 * One titled, timestamped step in an order's timeline list.
 */
package com.drarolin.lbi.models

import java.util.Date

data class OrderTimelineItem(
        val ordId: Int,
        val title: String,
        val datetime: Date
)
