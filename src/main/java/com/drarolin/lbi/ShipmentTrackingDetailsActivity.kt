/*
 * Shows the details of one shipment sample, passed in as JSON under the "sample" intent extra.
 * onCreate parses that JSON with Gson into the sample field, then fills the toolbar and the text
 * fields. It links the tracking URL to openUrl and builds a horizontal image strip whose taps open
 * ImageGalleryActivity. collapsible() wires four expandable sections. Each has a toggle that flips
 * the section between GONE and VISIBLE and swaps its indicator text.
 */
package com.drarolin.lbi

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.drarolin.lbi.adapters.ShipmentDetailsMediaAdapter
import com.drarolin.lbi.base.formatDate
import com.drarolin.lbi.base.openUrl
import com.drarolin.lbi.base.textOrHide
import com.drarolin.lbi.base.ReactNativeViewsActivity
import com.drarolin.lbi.models.SampleTracking
import kotlinx.android.synthetic.main.activity_shipment_tracking_details.*

class ShipmentTrackingDetailsActivity : ReactNativeViewsActivity() {


    // Assigned only in onCreate. The tracking URL click listener reads it later, so it must be set
    // before any click can happen.
    private lateinit var sample: SampleTracking
    // Indicator text shown while a section is expanded; plusIcon is shown while it is collapsed.
    private val minusIcon = "f146"
    private val plusIcon = "f0fe"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any synthetic view property below is touched, because those views only
        // exist once the layout is inflated.
        setContentView(R.layout.activity_shipment_tracking_details)

        // The extra must hold a JSON object matching SampleTracking, because every later step
        // reads from this field.
        sample = Gson().fromJson(intent.getStringExtra("sample"), SampleTracking::class.java)

        setupToolbar("SN # ${sample.sampleNo}")

        collapsible()

        sampleNoEt.textOrHide(sample.sampleNo)
        trackingNoEt.textOrHide(sample.trackingNo)
        trackingUrlEt.textOrHide(sample.trackingUrl)
        shippedDateEt.textOrHide(formatDate(sample.date))
        reqOfEt.textOrHide(sample.reqOf)
        companyEt.textOrHide(sample.courierCompany)
        trackingUrlEt.setOnClickListener { openUrl(sample.trackingUrl) }

        rcv_companyEt.textOrHide(sample.rcv_companyName)
        rcv_contactPersonEt.textOrHide(sample.rcv_contactPerson)
        rcv_phoneEt.textOrHide(sample.rcv_phone)
        rcv_addrEt.textOrHide(sample.rcv_addr)
        rcv_cityEt.textOrHide(sample.rcv_city)
        rcv_ZipEt.textOrHide(sample.rcv_zip)
        rcv_countryEt.textOrHide(sample.rcv_country)

        snd_companyEt.textOrHide(sample.snd_companyName)
        snd_contactPersonEt.textOrHide(sample.snd_contactPerson)
        snd_phoneEt.textOrHide(sample.snd_phone)
        snd_addrEt.textOrHide(sample.snd_addr)
        snd_cityEt.textOrHide(sample.snd_city)
        snd_ZipEt.textOrHide(sample.snd_zip)
        snd_countryEt.textOrHide(sample.snd_country)
        detailsTv.textOrHide(sample.details)

        // With no images the media section is hidden, but the adapter below is still attached with
        // the empty list.
        if (sample.images.isEmpty())
            shipmentMediaView.visibility = View.GONE

        // Builds a plain String array parallel to sample.images, so adapter position i matches
        // images[i]. For example, three media items give a three-element array, and tapping
        // position 2 opens the gallery at the third image.
        val images = Array(sample.images.size) { "" }
        sample.images.forEachIndexed { index, media ->
            images[index] = media.image
        }
        parcelImages.layoutManager = LinearLayoutManager(this, LinearLayout.HORIZONTAL, false)
        // The adapter's second callback argument is ignored; only the tapped position is forwarded
        // to the gallery together with the full image array.
        parcelImages.adapter = ShipmentDetailsMediaAdapter(sample.images) { position, _ ->
            val intent = Intent(this, ImageGalleryActivity::class.java)
            intent.putExtra("images", images)
            intent.putExtra("position", position)
            startActivity(intent)
        }
    }

    // Every indicator starts as plusIcon whatever the layout's initial visibility. Each toggle
    // then tests only for GONE: a GONE section becomes VISIBLE with minusIcon, and any other
    // state, including INVISIBLE, becomes GONE with plusIcon.
    private fun collapsible() {
        collapsible1Fa.setText(plusIcon, TextView.BufferType.NORMAL)
        collapsible1Toggle.setOnClickListener {
            if (collapsible1.visibility == View.GONE) {
                collapsible1.visibility = View.VISIBLE
                collapsible1Fa.setText(minusIcon, TextView.BufferType.NORMAL)
            } else {
                collapsible1.visibility = View.GONE
                collapsible1Fa.setText(plusIcon, TextView.BufferType.NORMAL)
            }
        }
        collapsible2Fa.setText(plusIcon, TextView.BufferType.NORMAL)
        collapsible2Toggle.setOnClickListener {
            if (collapsible2.visibility == View.GONE) {
                collapsible2.visibility = View.VISIBLE
                collapsible2Fa.setText(minusIcon, TextView.BufferType.NORMAL)
            } else {
                collapsible2.visibility = View.GONE
                collapsible2Fa.setText(plusIcon, TextView.BufferType.NORMAL)
            }
        }
        collapsible3Fa.setText(plusIcon, TextView.BufferType.NORMAL)
        collapsible3Toggle.setOnClickListener {
            if (collapsible3.visibility == View.GONE) {
                collapsible3.visibility = View.VISIBLE
                collapsible3Fa.setText(minusIcon, TextView.BufferType.NORMAL)
            } else {
                collapsible3.visibility = View.GONE
                collapsible3Fa.setText(plusIcon, TextView.BufferType.NORMAL)
            }
        }
        // The fourth section follows the same toggle rule as the three above.
        collapsible4Fa.setText(plusIcon, TextView.BufferType.NORMAL)
        collapsible4Toggle.setOnClickListener {
            if (collapsible4.visibility == View.GONE) {
                collapsible4.visibility = View.VISIBLE
                collapsible4Fa.setText(minusIcon, TextView.BufferType.NORMAL)
            } else {
                collapsible4.visibility = View.GONE
                collapsible4Fa.setText(plusIcon, TextView.BufferType.NORMAL)
            }
        }
    }
}
