/*
 * Shows a shipment's media as a list of thumbnails and reports which one was tapped. On bind, each
 * holder loads the item's image with Glide into its single ImageView and sets a click listener
 * that forwards the position and item to onItemClick.
 */
package com.drarolin.lbi.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.drarolin.lbi.R
import com.drarolin.lbi.models.SampleTrackingMedia

class ShipmentDetailsMediaAdapter(val items: List<SampleTrackingMedia>, val onItemClick: (position: Int, item: SampleTrackingMedia) -> Unit) :
        RecyclerView.Adapter<ShipmentDetailsMediaAdapter.DetailsMediaViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShipmentDetailsMediaAdapter.DetailsMediaViewHolder {
        return DetailsMediaViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.sample_details_media_item, parent, false))
    }

    override fun getItemCount(): Int = items.count()

    override fun onBindViewHolder(holder: ShipmentDetailsMediaAdapter.DetailsMediaViewHolder, position: Int) {
        holder.bind(items[position], position)
    }

    inner class DetailsMediaViewHolder(layoutView: View) : RecyclerView.ViewHolder(layoutView) {
        private val sampleMediaImgView: ImageView = itemView.findViewById(R.id.sampleMediaImgView)

        fun bind(mediaItem: SampleTrackingMedia, position: Int) {
            // Loading into the same ImageView replaces any earlier Glide request for that view, so
            // a recycled row does not keep showing the image of its previous item.
            Glide.with(itemView.context).load(mediaItem.image).into(sampleMediaImgView)

            itemView.setOnClickListener { onItemClick(position, mediaItem) }
        }
    }
}
