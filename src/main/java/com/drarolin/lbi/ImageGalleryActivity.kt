/*
 * Shows a scrollable, zoomable gallery of images whose URLs the caller passes as a String array
 * extra, opening at a given position. The title comes from an optional extra. Each URL is wrapped
 * in a GlideImageLoader inside a MediaInfo. The scroll gallery view then calls that loader for
 * both the full image and the thumbnail. Both loads show a white loader drawable while pending.
 * They report success to the gallery through a shared Glide request listener.
 */
package com.drarolin.lbi

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.veinhorn.scrollgalleryview.MediaInfo
import com.veinhorn.scrollgalleryview.loader.MediaLoader
import com.drarolin.lbi.base.imageLoaderDrawable
import kotlinx.android.synthetic.main.activity_images_gallery.*

const val IMAGES_GALLERY_POSITION_KEY = "position"
const val IMAGES_GALLERY_IMAGES_KEY = "images"
const val IMAGES_GALLERY_TITLE_KEY = "title"

class ImageGalleryActivity : com.drarolin.lbi.base.ReactNativeViewsActivity() {
    /**
     * Holds one image URL and an optional thumbnail size; a null width or height falls back to 100
     * pixels in loadThumbnail.
     */
    inner class GlideImageLoader(private val url: String,
                                 private val thumbnailWidth: Int? = null,
                                 private val thumbnailHeight : Int? = null) : MediaLoader {

        override fun loadMedia(context: Context, imageView: ImageView, callback: MediaLoader.SuccessCallback) {
            Glide.with(context)
                    .load(url)
                    .placeholder(imageLoaderDrawable(this@ImageGalleryActivity, resources.getColor(R.color.white)))
                    .listener(loaded(callback))
                    .into(imageView)
        }

        /**
         * Center-crops and resizes the same URL to the thumbnail size, so thumbnails are
         * square-filled rather than letterboxed.
         */
        override fun loadThumbnail(context: Context, thumbnailView: ImageView, callback: MediaLoader.SuccessCallback) {
            Glide.with(context)
                    .load(url)
                    .centerCrop()
                    .override(thumbnailWidth ?: 100, thumbnailHeight ?: 100)
                    .placeholder(imageLoaderDrawable(this@ImageGalleryActivity, this@ImageGalleryActivity.resources.getColor(R.color.white)))
                    .listener(loaded(callback))
                    .into(thumbnailView)
        }

        /** Tells the gallery once the picture has loaded; Glide still sets it. */
        private fun loaded(callback: MediaLoader.SuccessCallback) = object : RequestListener<String, GlideDrawable> {
            // Returning false leaves failure handling to Glide, and the gallery's callback is
            // never told of success for that image.
            override fun onException(e: Exception?, model: String?, target: Target<GlideDrawable>?, isFirstResource: Boolean) = false

            override fun onResourceReady(resource: GlideDrawable?, model: String?, target: Target<GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                callback.onSuccess()
                return false
            }
        }

        /**
         * Always true, so the gallery treats every entry as a still image.
         */
        override fun isImage(): Boolean {
            return true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_images_gallery)
        // A title extra of "Cats" gives "Cats Images"; with no title extra the toolbar reads just
        // "Images".
        setupToolbar((if(intent.getStringExtra(IMAGES_GALLERY_TITLE_KEY) != null) intent.getStringExtra(IMAGES_GALLERY_TITLE_KEY) + " " else "") + "Images")

        val imagesUrls = ArrayList<String>()
        val mediaList = ArrayList<MediaInfo>()
        imagesUrls.addAll(intent.getStringArrayExtra(IMAGES_GALLERY_IMAGES_KEY))
        for (url in imagesUrls) {
            // Every loader gets 200 by 200, which matches the thumbnail size set on the view, so
            // the 100 defaults are not used here.
            mediaList.add(MediaInfo.mediaLoader(GlideImageLoader(url, 200, 200)))
        }
        scroll_gallery_view.setThumbnailSize(200)
                .setZoom(true)
                .setFragmentManager(supportFragmentManager)
                .addMedia(mediaList)
        // Without a position extra the gallery opens on index 0, the first URL.
        scroll_gallery_view.setCurrentItem(intent.getIntExtra(IMAGES_GALLERY_POSITION_KEY, 0))
    }
}
