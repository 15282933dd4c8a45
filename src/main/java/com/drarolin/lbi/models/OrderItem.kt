/*
 * Order record with a date and the list of timeline steps belonging to it.
 */
package com.drarolin.lbi.models

import java.util.Date

data class OrderItem(
        val id: Int,
        val pino: String,
        val date: Date,
        val timeline: List<OrderTimelineItem>
) {

    constructor() : this(0, "", Date(), listOf())

}
