/*
 * Binds shipment tracking entries to holders defined in another package and reports taps on a
 * row's card to the caller with the position and the item.
 */
package com.drarolin.lbi.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.drarolin.lbi.R
import com.drarolin.lbi.models.SampleTracking
import com.drarolin.lbi.viewholders.ShipmentItemViewHolder

class ShipmentsItemsAdapter(val items: List<SampleTracking>, private val onItemClick: (position: Int, sample: SampleTracking) -> Unit) : RecyclerView.Adapter<ShipmentItemViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShipmentItemViewHolder {
        return ShipmentItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.shipment_list_item, parent, false))
    }

    override fun getItemCount(): Int = items.count()

    override fun onBindViewHolder(holder: ShipmentItemViewHolder, position: Int) {
        holder.bindItem(items[position])
        // The listener keeps the position from bind time but reads items only when tapped, so it
        // reports whatever entry the list holds at that index at the moment of the click.
        holder.touchableCard.setOnClickListener { onItemClick(position, items[position]) }
    }

}
