/*
 * Fills one list row with a ContainerTracking record. The constructor looks up the card, six icon
 * views and six labels from the row layout once. bindItem then writes into those cached views each
 * time the RecyclerView binds the holder to an item, so no lookup is repeated on each bind.
 */
package com.drarolin.lbi.viewholders

import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.drarolin.lbi.R
import com.drarolin.lbi.base.formatDate
import com.drarolin.lbi.models.ContainerTracking
import com.drarolin.lbi.views.FontAwesomeView

class ContainerItemViewHolder(itemLayout: View) : RecyclerView.ViewHolder(itemLayout) {

    /**
     * Not touched by bindItem; left public for code that creates the holder.
     */
    var touchableCard: CardView = itemLayout.findViewById(R.id.touchableCard)

    var iconTrackingFa: FontAwesomeView = itemLayout.findViewById(R.id.iconTrackingFa)
    var iconDestinationFa: FontAwesomeView = itemLayout.findViewById(R.id.iconDestinationFa)
    var iconCountryFa: FontAwesomeView = itemLayout.findViewById(R.id.iconCountryFa)
    var iconDateFa: FontAwesomeView = itemLayout.findViewById(R.id.iconDateFa)
    var iconSampleFa: FontAwesomeView = itemLayout.findViewById(R.id.iconSampleFa)
    var iconReqFa: FontAwesomeView = itemLayout.findViewById(R.id.iconRequestFa)

    var trackingNoTv: TextView = itemLayout.findViewById(R.id.trackingNoTv)
    var destinationTv: TextView = itemLayout.findViewById(R.id.destinationTv)
    var countryTv: TextView = itemLayout.findViewById(R.id.countryTv)
    var dateTv: TextView = itemLayout.findViewById(R.id.dateTv)
    var sampleTv: TextView = itemLayout.findViewById(R.id.sampleNoTv)
    var reqTv: TextView = itemLayout.findViewById(R.id.requestTv)


    fun bindItem(item: ContainerTracking) {

        // The glyph codes are fixed hex strings that do not depend on item, and they are rewritten
        // on every bind.
        iconSampleFa.setText("f0c8", TextView.BufferType.NORMAL)
        iconTrackingFa.setText("f192", TextView.BufferType.NORMAL)
        iconDestinationFa.setText("f024", TextView.BufferType.NORMAL)
        iconCountryFa.setText("f279", TextView.BufferType.NORMAL)
        iconDateFa.setText("f073", TextView.BufferType.NORMAL)
        iconReqFa.setText("f007", TextView.BufferType.NORMAL)

        sampleTv.text = "PI/Order No : ${item.orderNo}"
        trackingNoTv.text = "Tracking No : ${item.trackingNo}"
        // Destination reads con_country and origin reads exp_country.
        destinationTv.text = "Destination : ${item.con_country}"
        countryTv.text = "Origin : ${item.exp_country}"
        // The date is shown through formatDate, not raw.
        dateTv.text = "Shipped Date : ${formatDate(item.date)}"
        // The consignee name goes into the view whose id is requestTv.
        reqTv.text = "Consignee Name : ${item.con_name}"
    }
}
