/*
 * Holds the views of one shipment row in a RecyclerView list. The constructor looks up each card,
 * icon and text view by id once per holder. bindItem then fills them from a SampleTracking record,
 * so rebinding a reused row only sets text.
 */
package com.drarolin.lbi.viewholders

import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.drarolin.lbi.R
import com.drarolin.lbi.base.formatDate
import com.drarolin.lbi.models.SampleTracking
import com.drarolin.lbi.views.FontAwesomeView

class ShipmentItemViewHolder(itemLayout: View) : RecyclerView.ViewHolder(itemLayout) {
    /**
     * Each property is declared non-null, so every one of these ids must exist in the layout
     * passed to the constructor.
     */
    var touchableCard : CardView = itemLayout.findViewById(R.id.touchableCard)
    var iconTrackingFa : FontAwesomeView = itemLayout.findViewById(R.id.iconTrackingFa)
    var iconDestinationFa : FontAwesomeView = itemLayout.findViewById(R.id.iconDestinationFa)
    var iconCountryFa : FontAwesomeView = itemLayout.findViewById(R.id.iconCountryFa)
    var iconDateFa : FontAwesomeView = itemLayout.findViewById(R.id.iconDateFa)
    var iconSampleFa : FontAwesomeView = itemLayout.findViewById(R.id.iconSampleFa)
    var iconReqFa : FontAwesomeView = itemLayout.findViewById(R.id.iconRequestFa)
    var trackingNoTv : TextView = itemLayout.findViewById(R.id.trackingNoTv)
    var destinationTv : TextView = itemLayout.findViewById(R.id.destinationTv)
    var countryTv : TextView = itemLayout.findViewById(R.id.countryTv)
    var dateTv : TextView = itemLayout.findViewById(R.id.dateTv)
    var sampleTv : TextView = itemLayout.findViewById(R.id.sampleNoTv)
    var reqTv : TextView = itemLayout.findViewById(R.id.requestTv)


    fun bindItem(item : SampleTracking){

        // These code points are the same for every row. Passing a BufferType calls
        // FontAwesomeView's two-argument override directly, which turns each into its glyph.
        iconSampleFa.setText("f0c8", TextView.BufferType.NORMAL)
        iconTrackingFa.setText("f192", TextView.BufferType.NORMAL)
        iconDestinationFa.setText("f024", TextView.BufferType.NORMAL)
        iconCountryFa.setText("f279", TextView.BufferType.NORMAL)
        iconDateFa.setText("f073", TextView.BufferType.NORMAL)
        iconReqFa.setText("f007", TextView.BufferType.NORMAL)

        // Labels are written in front of each value with string templates, so a null field would
        // show as the text "null".
        sampleTv.setText("Sample No : ${item.sampleNo}")
        trackingNoTv.setText("Tracking No : ${item.trackingNo}")
        destinationTv.setText("Destination Country : ${item.rcv_country}")
        countryTv.setText("Origin Country : ${item.snd_country}")
        dateTv.setText("Date : ${formatDate(item.date)}")
        reqTv.setText("On Request Of : ${item.reqOf}")

    }
}
