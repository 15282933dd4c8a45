/*
 * Shows one news item decoded from the JSON "newsData" extra: its title, its formatted date, a
 * two-column grid of its images that opens a gallery at the tapped image, and, one second later, a
 * YouTube player cued to the item's video. The delayed player setup is posted on a handler owned
 * by the activity, and onDestroy clears that handler.
 */
package com.drarolin.lbi

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.LinearLayout
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragment
import com.google.gson.Gson
import com.drarolin.lbi.adapters.NewsMediaAdapter
import com.drarolin.lbi.base.ReactNativeViewsActivity
import com.drarolin.lbi.base.formatDate
import com.drarolin.lbi.models.NewsItem
import com.drarolin.lbi.models.NewsItemMedia
import kotlinx.android.synthetic.main.activity_news_details.*

class NewsDetailsActivity : ReactNativeViewsActivity() {
    lateinit var news: NewsItem
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_details)

        news = Gson().fromJson(intent.getStringExtra("newsData"), NewsItem::class.java)
        setupToolbar("News & Insights")
        newsTitleTv.text = news.title
        newsDateTv.text = formatDate(news.date)

        // The image grid is made unfocusable and focus is requested on the temp layout instead, so
        // the grid does not take focus when the screen opens.
        newsDetailImagesList.isFocusable = false
        (findViewById<LinearLayout>(R.id.temp)).requestFocus()

        val images = news.images
        newsDetailImagesList.adapter = NewsMediaAdapter(
            images.filter { it.image != null }
        )
        { pos: Int, newsData: NewsItemMedia ->
            val intent = Intent(this@NewsDetailsActivity, ImageGalleryActivity::class.java)
            // The filter here is the same one the adapter got, so pos indexes the same entry. For
            // example, with images [A, B without image, C], the adapter shows [A, C]; tapping C
            // gives pos 1, and onlyImages[1] is C.
            val onlyImages = images.filter { it.image != null }
            intent.putExtra("images", onlyImages.map { it.image }.toTypedArray())
            intent.putExtra("position", pos)
            startActivity(intent)
        }

        // Runs one second after onCreate unless the screen is destroyed first; it may run while
        // the screen is stopped. An empty video string leaves the player card untouched and
        // creates no player.
        handler.postDelayed({
            if (news.video.isNotEmpty()) {
                videoPlayerCard.visibility = View.VISIBLE
                val youTubePlayerFragment = YouTubePlayerSupportFragment.newInstance()
                // The runnable can fire after the activity's state is saved, and a plain commit
                // would then throw IllegalStateException; commitAllowingStateLoss avoids that.
                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.playerContainer, youTubePlayerFragment)
                    .commitAllowingStateLoss()

                // Initialization reports back asynchronously through the listener. A failure
                // leaves the card visible with nothing cued.
                youTubePlayerFragment.initialize(
                    resources.getString(R.string.YOUTUBE_API_KEY),
                    object : YouTubePlayer.OnInitializedListener {
                        override fun onInitializationSuccess(
                            provider: YouTubePlayer.Provider,
                            youTubePlayer: YouTubePlayer,
                            b: Boolean
                        ) {
                            // The video id is the part of the URL after "?v=", or after the last
                            // "/" of a short or embed link
                            youTubePlayer.cueVideo(news.video.substringAfter("?v=").substringAfterLast("/"))
                            youTubePlayer.setShowFullscreenButton(false)
                        }

                        override fun onInitializationFailure(
                            provider: YouTubePlayer.Provider,
                            youTubeInitializationResult: YouTubeInitializationResult
                        ) {
                        }
                    }
                )
            }
        }, 1000)

        // Two columns, so the images are laid out in pairs per row.
        newsDetailImagesList.layoutManager = GridLayoutManager(this, 2)
    }

    override fun onDestroy() {
        // The null token removes every pending callback and message on this handler, including the
        // delayed player setup.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
