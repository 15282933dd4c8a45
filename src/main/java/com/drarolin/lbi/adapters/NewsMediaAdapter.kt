/*
 * Shows news media as a list of images, each loaded from the item's image URL. Tapping an image
 * reports its index and media to itemClick.
 */
package com.drarolin.lbi.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.drarolin.lbi.R
import com.drarolin.lbi.base.loadImageUrl
import com.drarolin.lbi.models.NewsItemMedia

class NewsMediaAdapter(private val medias: List<NewsItemMedia>, val itemClick: (idx:Int, item: NewsItemMedia) -> Unit) : RecyclerView.Adapter<NewsMediaAdapter.NewsMediaViewHolder>() {

    inner class NewsMediaViewHolder(item: View, val viewType: Int) : RecyclerView.ViewHolder(item) {
        fun bind(position: Int, media: NewsItemMedia) {
            // The image view is looked up on every bind instead of being cached in the holder.
            val imageView = itemView.findViewById<ImageView>(R.id.mediaImgView)
            // The !! makes a non-null image a precondition, because a media item with a null image
            // throws a NullPointerException when its row is bound.
            imageView.loadImageUrl(media.image!!)

            itemView.setOnClickListener {
                itemClick(position, media)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsMediaViewHolder {
        return NewsMediaViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.news_media_image, parent, false), viewType)
    }

    override fun getItemCount(): Int {
        return medias.size
    }

    override fun onBindViewHolder(holder: NewsMediaViewHolder, position: Int) {
        val item = medias[position]
        holder.bind(position, item)
    }
}
