/*
 * Checks the news list and the details screen. NewsActivity loads the signed-in user's items, and
 * a row tap starts NewsDetailsActivity. The details screen lays out an image grid that opens the
 * gallery and, after a delay, a player card that cues the item's video. open and openImage start
 * each screen from the intent the previous one asked for, because Robolectric does not launch them
 * itself. Resetting before each test gives every test the same seeded data.
 */
package com.drarolin.lbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Before
    public void setUp() {
        AppRun.reset();
    }

    /** Job 8: the user's news by title and date; an item shows its images (to the gallery) and cues its video. */
    @Test
    public void listsTheUsersNewsAndOpensAnItemWithImagesAndVideo() {
        AppRun.signInAs("+14155550102");
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        // Opening the first row also waits for the list, so the list texts are read only after
        // this call.
        NewsDetailsActivity details = open(news, 0);
        assertTrue(AppRun.texts(news).containsAll(List.of("Your spring catalogue is ready", "Wed 20 Mar 2024",
                "New shipping schedule for the summer", "Thu 2 May 2024")));
        assertTrue(AppRun.texts(details).containsAll(List.of("Your spring catalogue is ready", "Wed 20 Mar 2024")));
        // Taps the second of two image cells; the gallery must open at that index with the full
        // array of image paths.
        Intent gallery = openImage(details, 1, 2);
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1, gallery.getIntExtra("position", -1));
        assertTrue(gallery.getStringArrayExtra("images")[1].endsWith("media/news-21-b.png"));

        assertEquals(View.GONE, details.findViewById(R.id.videoPlayerCard).getVisibility());
        // The player card stays hidden until a delay passes, so the clock is moved on by one
        // second before it is checked again.
        AppRun.advance(1000);
        assertEquals(View.VISIBLE, details.findViewById(R.id.videoPlayerCard).getVisibility());
        YouTubePlayerSupportFragment player = (YouTubePlayerSupportFragment)
                details.getSupportFragmentManager().findFragmentById(R.id.playerContainer);
        // The video is cued rather than played.
        assertEquals("Lbi0Demo002", player.getPlayer().getCuedVideoId());
    }

    /** Media without a picture are left out of the grid and the gallery alike; an item without video gets no player. */
    @Test
    public void skipsMediaWithoutPictureAndShowsNoPlayerWithoutVideo() {
        AppRun.signInAs("+14155550101");
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        Intent gallery = openImage(open(news, 0), 1, 2);
        assertEquals(2, gallery.getStringArrayExtra("images").length);
        // The gallery opens at the tapped picture's position within the list of pictures it was
        // given.
        assertTrue(gallery.getStringArrayExtra("images")[gallery.getIntExtra("position", -1)].endsWith("news-11-b.png"));

        NewsDetailsActivity plain = open(news, 1);
        // Moving past the delay shows the card stays hidden for good, and not merely that it has
        // not appeared yet.
        AppRun.advance(1000);
        assertEquals(View.GONE, plain.findViewById(R.id.videoPlayerCard).getVisibility());
        assertNull(plain.getSupportFragmentManager().findFragmentById(R.id.playerContainer));
    }

    /** Short and embed links cue their video; leaving (home or back) before the player comes is safe. */
    @Test
    public void cuesShortLinksAndLetsTheUserLeaveFirst() {
        AppRun.signInAs("+14155550102");
        Intent intent = open(Robolectric.buildActivity(NewsActivity.class).setup().get(), 0).getIntent();
        // The details intent carries the item as JSON in newsData, so the video link is swapped in
        // that JSON and the same intent is reused for each link form.
        JsonObject item = JsonParser.parseString(intent.getStringExtra("newsData")).getAsJsonObject();
        for (String link : new String[]{"https://youtu.be/", "https://www.youtube.com/embed/"}) {
            item.addProperty("video", link + "Lbi0Demo002");
            intent.putExtra("newsData", item.toString());
            // One screen is left stopped, as after home, and a second is fully destroyed, as after
            // back; both exist when the delayed step runs during advance.
            ActivityController<NewsDetailsActivity> home = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().pause().stop();
            Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().pause().stop().destroy();
            AppRun.advance(1000);
            // The stopped screen, brought back, must hold a player that cued the same id from the
            // short or the embed link.
            NewsDetailsActivity shown = home.restart().resume().get();
            assertEquals("Lbi0Demo002", ((YouTubePlayerSupportFragment) shown.getSupportFragmentManager()
                    .findFragmentById(R.id.playerContainer)).getPlayer().getCuedVideoId());
        }
    }

    /** Waits for the list, taps the row and starts the details screen it asked for. */
    private static NewsDetailsActivity open(NewsActivity news, int row) {
        RecyclerView list = news.findViewById(R.id.ordersListing);
        // Both users signed in by these tests have two seeded items, so the wait is on that exact
        // count.
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 2);
        AppRun.idle();
        // findViewHolderForAdapterPosition returns null until rows are laid out, which is why idle
        // runs before it.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent intent = AppRun.nextStarted();
        assertEquals(NewsDetailsActivity.class.getName(), intent.getComponent().getClassName());
        NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
        AppRun.idle();
        return details;
    }

    private static Intent openImage(NewsDetailsActivity details, int cell, int cells) {
        RecyclerView images = details.findViewById(R.id.newsDetailImagesList);
        // The grid size is checked before the tap, so a skipped picture shows up as a smaller
        // count.
        assertEquals(cells, images.getAdapter().getItemCount());
        images.findViewHolderForAdapterPosition(cell).itemView.performClick();
        return AppRun.nextStarted();
    }
}
