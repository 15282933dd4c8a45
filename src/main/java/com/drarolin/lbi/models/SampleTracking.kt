/*
 * Describes one sample shipment: tracking number and link, courier, date, receiver (rcv_) and
 * sender (snd_) contact and address fields, details text and images.
 */
package com.drarolin.lbi.models

import java.io.Serializable
import java.util.Date

/**
 * Only reqOf is var; the data-class equals and copy cover every constructor field, images
 * included.
 */
data class SampleTracking(
    val id: Int,
    val sampleNo: String,
    val trackingNo: String,
    val trackingUrl: String,
    val date: Date,
    var reqOf: String,
    val courierCompany: String,
    val rcv_companyName: String,
    val rcv_contactPerson: String,
    val rcv_phone: String,
    val rcv_addr: String,
    val rcv_city: String,
    val rcv_zip: String,
    val rcv_country: String,
    val snd_companyName: String,
    val snd_contactPerson: String,
    val snd_phone: String,
    val snd_addr: String,
    val snd_city: String,
    val snd_zip: String,
    val snd_country: String,
    val details: String,
    val images: List<SampleTrackingMedia>
) : Serializable {

    /**
     * Empty record: zero id, blank strings, current time, no images.
     */
    constructor() : this(0, "", "", "", Date(), "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", emptyList()) {
    }
}
