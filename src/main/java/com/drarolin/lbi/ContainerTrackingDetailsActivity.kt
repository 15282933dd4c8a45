/*
 * Shows one container tracking record that arrives as a JSON string extra named "container".
 * onCreate parses that record with Gson and drops documents that have no file. It then fills the
 * labelled views through textOrHide and sets up five collapsible sections. Each section's header
 * icon switches between a plus and a minus code. Finally it lists the remaining documents in a
 * RecyclerView, where clicking an item passes its file to downloadManager.
 */
package com.drarolin.lbi

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.drarolin.lbi.adapters.ContainerDocsAdapter
import com.drarolin.lbi.base.ReactNativeViewsActivity
import com.drarolin.lbi.base.downloadManager
import com.drarolin.lbi.base.formatDate
import com.drarolin.lbi.base.openUrl
import com.drarolin.lbi.base.textOrHide
import com.drarolin.lbi.models.ContainerTracking
import kotlinx.android.synthetic.main.activity_container_tracking_details.*

class ContainerTrackingDetailsActivity : ReactNativeViewsActivity() {

    // Icon codes set as the header text of each collapsible section: plusIcon marks a collapsed
    // section and minusIcon an expanded one.
    private val plusIcon = "f0fe"
    private val minusIcon = "f146"

    // Assigned early in onCreate, before any listener is created; the click handlers read it
    // later, when the user taps.
    private lateinit var container: ContainerTracking

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_container_tracking_details)

        // Parsing must happen before the filter below, and the filtered list is the one that both
        // the empty check and the adapter use.
        container = Gson().fromJson(intent.getStringExtra("container"), ContainerTracking::class.java)
        // keep only documents that have a file attached
        container.documents = container.documents.filter { it.document != null }

        // The title joins a fixed prefix with the order number, so orderNo "1234" gives "PI / Or #
        // 1234".
        setupToolbar("PI / Or # " + container.orderNo)

        // Every header starts with the plus icon; the toggle checks the view's real visibility
        // rather than a stored flag, so after any click the icon matches the section.
        collapsible1Fa.setText(plusIcon, TextView.BufferType.NORMAL)

        // GONE becomes VISIBLE with the minus icon; any other state, including INVISIBLE, becomes
        // GONE with the plus icon.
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

        collapsible5Fa.setText(plusIcon, TextView.BufferType.NORMAL)

        collapsible5Toggle.setOnClickListener {
            if (collapsible5.visibility == View.GONE) {
                collapsible5.visibility = View.VISIBLE
                collapsible5Fa.setText(minusIcon, TextView.BufferType.NORMAL)
            } else {
                collapsible5.visibility = View.GONE
                collapsible5Fa.setText(plusIcon, TextView.BufferType.NORMAL)
            }
        }

        // Each value goes to textOrHide with its target view; the date is passed through
        // formatDate first.
        textOrHide(containerOrderNo, container.orderNo)
        textOrHide(containerDate, formatDate(container.date))
        textOrHide(containerTrackingNo, container.trackingNo)
        textOrHide(containerShippingLine, container.shippingLine)
        textOrHide(containerPortLoading, container.portLoading)
        textOrHide(containerPortDischarge, container.portDischarge)
        textOrHide(containerTrackingUrl, container.trackingUrl)

        // Reads trackingUrl from the field at click time, so it uses whatever record onCreate
        // stored.
        containerTrackingUrl.setOnClickListener {
            openUrl(container.trackingUrl)
        }

        textOrHide(detailsTv, container.details)
        // Spaces are removed and the rest is trimmed, so details such as " \n " become "\n" and
        // then "", which hides the whole details block.
        val details = container.details.replace(" ", "")
        if (details.trim().isEmpty()) {
            containerOrderDetailsView.visibility = View.GONE
        }
        // The con_ group and the exp_ group below fill the same seven fields in the same order:
        // name, contact person, phone, address, city, zip, country.
        textOrHide(con_name, container.con_name)
        textOrHide(con_contactPersonEt, container.con_contactPerson)
        textOrHide(con_phoneEt, container.con_phone)
        textOrHide(con_addrEt, container.con_addr)
        textOrHide(con_cityEt, container.con_city)
        textOrHide(con_ZipEt, container.con_zip)
        textOrHide(con_countryEt, container.con_country)

        textOrHide(exp_name, container.exp_name)
        textOrHide(exp_contactPersonEt, container.exp_contactPerson)
        textOrHide(exp_phoneEt, container.exp_phone)
        textOrHide(exp_addrEt, container.exp_addr)
        textOrHide(exp_cityEt, container.exp_city)
        textOrHide(exp_ZipEt, container.exp_zip)
        textOrHide(exp_countryEt, container.exp_country)

        // Checks the filtered list, so a record whose documents all lack a file also hides the
        // documents section.
        if (container.documents.isEmpty()) {
            containerDocumentsView.visibility = View.GONE
        }

        containerDocs.layoutManager = LinearLayoutManager(this)
        // The callback ignores its first argument; the null check guards the download, which
        // receives the application context, the document's file value and its fileName.
        containerDocs.adapter = ContainerDocsAdapter(container.documents, { _, document ->
            if (document.document != null) {
                downloadManager(applicationContext, document.document, document.fileName)
            }
        })
    }
}
