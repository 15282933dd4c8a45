/*
 * Holds one container shipment record: order and tracking numbers, date, shipping line, ports,
 * tracking URL, two contact blocks prefixed con_ and exp_, and attached documents. Only
 * shippingLine and documents can be reassigned after construction.
 */
package com.drarolin.lbi.models

import java.io.Serializable
import java.util.Date

data class ContainerTracking(
    val id: Int,
    val orderNo: String,
    val date: Date,
    val trackingNo: String,
    var shippingLine: String,
    val portLoading: String,
    val portDischarge: String,
    val trackingUrl: String,
    val details: String,

    val con_name: String,
    val con_contactPerson: String,
    val con_addr: String,
    val con_city: String,
    val con_zip: String,
    val con_country: String,
    val con_phone: String,

    val exp_name: String,
    val exp_contactPerson: String,
    val exp_addr: String,
    val exp_city: String,
    val exp_zip: String,
    val exp_country: String,
    val exp_phone: String,

    var documents: List<ContainerTrackingMedia>
) : Serializable {
    /**
     * Builds a placeholder with id 0, the current time, empty strings in every text field and no
     * documents.
     */
    constructor() : this(
        0,
        "",
        java.util.Date(),
        "",
        "",
        "",
        "",
        "",
        "",

        "",
        "",
        "",
        "",
        "",
        "",
        "",

        "",
        "",
        "",
        "",
        "",
        "",
        "",

        listOf(),
    )
}
