/*
 * Lists container tracking records, leaving view lookups and field filling to the shared
 * ContainerItemViewHolder. Each bind puts a listener on the holder's touchable card that reports
 * the position and record to the callback.
 */
package com.drarolin.lbi.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.drarolin.lbi.R
import com.drarolin.lbi.models.ContainerTracking
import com.drarolin.lbi.viewholders.ContainerItemViewHolder

class ContainerItemsAdapter(val items:List<ContainerTracking>, private val onItemClick: (position:Int, item: ContainerTracking) -> Unit) : RecyclerView.Adapter<ContainerItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContainerItemViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.container_list_item, parent, false)
        return ContainerItemViewHolder(itemView)
    }

    override fun getItemCount() : Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ContainerItemViewHolder, position: Int) {
        holder.bindItem(items[position])
        // A listener set on each bind replaces the previous one on a recycled card.
        holder.touchableCard.setOnClickListener { onItemClick(position, items[position]) }
    }

}
