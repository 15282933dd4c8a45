/*
 * Builds the image gallery screen from an intent carrying image URLs, a start position and a
 * title. It then rebuilds the screen from the same intent without the last two extras to check the
 * defaults. In between, it calls the screen's inner Glide loader directly and counts the
 * completion callbacks for a full image and a thumbnail.
 */
package com.drarolin.lbi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.veinhorn.scrollgalleryview.ScrollGalleryView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /** Job 11: the gallery holds the images passed in and opens at the given one; the title names them; loads are reported. */
    @Test
    public void showsTheImagesFromTheGivenPosition() {
        AppRun.reset();
        // The URLs point at the test backend's media path, so the loads are served locally.
        String base = AppRun.backend().baseUrl() + "media/";
        Intent intent = new Intent(AppRun.app(), ImageGalleryActivity.class)
                .putExtra("images", new String[]{base + "news-11-a.png", base + "news-11-b.png", base + "sample-211-a.png"})
                .putExtra("position", 2)
                .putExtra("title", "Spring fair");
        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().get();
        AppRun.idle();
        ScrollGalleryView view = gallery.findViewById(R.id.scroll_gallery_view);
        assertEquals("Spring fair Images", gallery.getToolbarTitle().getText().toString());
        // The pager is the gallery view's first child, and its page count must equal the three
        // URLs passed.
        assertEquals(3, ((ViewPager) view.getChildAt(0)).getAdapter().getCount());
        // Position 2 is the third and last image.
        assertEquals(2, view.getCurrentItem());
        ViewPager pager = (ViewPager) view.getChildAt(0);
        // The loader is an inner class, so it needs the gallery instance, hence gallery.new.
        ImageGalleryActivity.GlideImageLoader loader = gallery.new GlideImageLoader(base + "news-11-a.png", 200, 200);
        // A one-element array lets the lambdas increment a count, since captured locals must be
        // effectively final.
        int[] loaded = {0};
        loader.loadMedia(gallery, (ImageView) pager.getChildAt(0), () -> loaded[0]++);
        loader.loadThumbnail(gallery, (ImageView) pager.getChildAt(1), () -> loaded[0]++);
        // Two callbacks are expected, one from the full load and one from the thumbnail.
        AppRun.waitFor(() -> loaded[0] == 2);

        // Without these extras the screen falls back to the plain title and to the first image.
        intent.removeExtra("position");
        intent.removeExtra("title");
        ImageGalleryActivity plain = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().get();
        assertEquals("Images", plain.getToolbarTitle().getText().toString());
        assertEquals(0, ((ScrollGalleryView) plain.findViewById(R.id.scroll_gallery_view)).getCurrentItem());
    }
}
