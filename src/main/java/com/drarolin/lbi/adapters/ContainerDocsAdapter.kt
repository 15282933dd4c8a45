/*
 * Shows container media files as a list, one row per item with its file name and a download
 * control. The adapter inflates each row and binds the item at its position. Taps on the download
 * view go to the callback passed in, along with that position and item.
 */
package com.drarolin.lbi.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.drarolin.lbi.R
import com.drarolin.lbi.base.text
import com.drarolin.lbi.models.ContainerTrackingMedia

class ContainerDocsAdapter (val items: List<ContainerTrackingMedia>,
                            val onItemClick: (idx: Int, item: ContainerTrackingMedia) -> Unit) : RecyclerView.Adapter<ContainerDocsAdapter.ContainerDocsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContainerDocsViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.container_document_item, parent, false)
        return ContainerDocsViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ContainerDocsViewHolder, position: Int) {
        holder.bind(items[position], position)
    }

    inner class ContainerDocsViewHolder(layoutView: View) : RecyclerView.ViewHolder(layoutView) {
        private val containerDocTitle: TextView = itemView.findViewById(R.id.containerDocTitle)
        private val containerDocDownload = itemView.findViewById<View>(R.id.containerDocDownload)

        /**
         * Rebinding a recycled holder replaces the earlier listener, so each tap reports the item
         * and position from the most recent bind.
         */
        fun bind(mediaItem: ContainerTrackingMedia, position: Int) {
            containerDocTitle.text(mediaItem.fileName)
            containerDocDownload.setOnClickListener {
                onItemClick(position, mediaItem)
            }
        }

    }
}
