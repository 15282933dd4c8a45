/*
 * Exercises the tracking menu, the sample and container lists, and their details screens, using
 * the backend's data for a signed-in user. Screens open one over another through start. It keeps a
 * single controller in shown, pauses and stops the previous one, and sends the connectivity
 * broadcast the lists load on. loaded then waits for a visible list with the expected row count.
 * open clicks a row's card and returns the intent that started. A details intent carries its row
 * as a JSON string extra, which edited rewrites to test how blank values are hidden.
 */
package com.drarolin.lbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drarolin.lbi.tabs.TrackingTab;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    /**
     * Controller of the screen on top. Earlier controllers are left paused and stopped, never
     * destroyed, and each test starts with a fresh instance.
     */
    private ActivityController<?> shown;

    @Before
    public void setUp() {
        // Runs before each test: clean state with a user who has two samples and two containers.
        AppRun.reset();
        AppRun.signInAs("+14155550102");
    }

    /** Job 10: menu, sample list, a sample's details (sections open and close), its images to the gallery. */
    @Test
    public void opensSamplesFromTheMenuAndShowsASample() {
        TrackingTab menu = start(TrackingTab.class, null);
        // The container button is checked only by the intent it starts; the sample button's intent
        // is followed into the list.
        menu.findViewById(R.id.ContainerTrackingBtn).performClick();
        assertEquals(ContainerTrackingActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        menu.findViewById(R.id.SampleTrackingBtn).performClick();
        ShipmentTrackingActivity samples = start(ShipmentTrackingActivity.class, AppRun.nextStarted());
        RecyclerView list = loaded(samples, 2);
        // Each row shows labelled values, with dates in the form "Tue 5 Mar 2024".
        assertTrue(AppRun.texts(samples).containsAll(List.of("Sample No : SMP-0211", "Tracking No : CX1002110",
                "Destination Country : United States", "Date : Tue 5 Mar 2024", "On Request Of : Frozen vegetables")));

        ShipmentTrackingDetailsActivity details = start(ShipmentTrackingDetailsActivity.class, open(list, 0));
        assertEquals("SN # SMP-0211", details.getToolbarTitle().getText().toString());
        // Sample details have four collapsible sections, numbered from 1.
        assertSectionsToggle(details, 4);
        // Every section is closed after the toggle check; reopening section 2 shows the address
        // values.
        details.findViewById(R.id.collapsible2Toggle).performClick();
        assertTrue(AppRun.texts(details).containsAll(List.of("Carter Foods", "San Francisco", "94105")));

        ((RecyclerView) details.findViewById(R.id.parcelImages)).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent gallery = AppRun.nextStarted();
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertTrue(gallery.getStringArrayExtra("images")[gallery.getIntExtra("position", -1)].endsWith("sample-211-b.png"));
    }

    /** Job 10: container list and details; a document with a file is downloaded through the DownloadManager. */
    @Test
    public void showsAContainerAndDownloadsADocument() {
        ContainerTrackingActivity containers = start(ContainerTrackingActivity.class, null);
        RecyclerView list = loaded(containers, 2);
        assertTrue(AppRun.texts(containers).containsAll(List.of("PI/Order No : PI-2024-0201", "Shipped Date : Sat 2 Mar 2024")));

        ContainerTrackingDetailsActivity details = start(ContainerTrackingDetailsActivity.class, open(list, 0));
        assertEquals("PI / Or # PI-2024-0201", details.getToolbarTitle().getText().toString());
        // The tracking link opens an intent whose data is the link URL.
        details.findViewById(R.id.containerTrackingUrl).performClick();
        assertEquals("https://shipping.example/track?no=MSKU1234565", AppRun.nextStarted().getDataString());
        // Container details have five collapsible sections.
        assertSectionsToggle(details, 5);
        details.findViewById(R.id.collapsible1Toggle).performClick();
        details.findViewById(R.id.collapsible5Toggle).performClick();
        // Sections 1 and 5 are opened, then idle lets the documents list lay out before its rows
        // are read.
        AppRun.idle();
        assertTrue(AppRun.texts(details).containsAll(List.of("MSKU1234565", "bill-of-lading-221.pdf", "packing-list-221.pdf")));
        RecyclerView docs = details.findViewById(R.id.containerDocs);
        assertEquals(2, docs.getAdapter().getItemCount());

        // The second document's button enqueues exactly one download with the file's media URL.
        // The toast names the document's display name, not the file in the URL.
        docs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.containerDocDownload).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) AppRun.app().getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        assertTrue(shadowOf(downloads.getRequest(0)).getUri().toString().endsWith("media/container-221-packing-list.pdf"));
        assertEquals("Download Started packing-list-221.pdf", ShadowToast.getTextOfLatestToast());
    }

    /** Empty fields hide; so do blank container details, documents without a file, a sample without images. */
    @Test
    public void hidesEmptyFieldsAndSections() {
        Intent intent = open(loaded(start(ShipmentTrackingActivity.class, null), 2), 1);
        // Row 1 with empty sample details: the tracking number and images section are GONE, while
        // "request of" stays VISIBLE.
        ShipmentTrackingDetailsActivity sample = start(ShipmentTrackingDetailsActivity.class, edited(intent, "sample", ""));
        assertEquals(List.of(View.GONE, View.VISIBLE, View.GONE),
                visibility(sample, R.id.trackingNoEt, R.id.reqOfEt, R.id.shipmentMediaView));

        // Details of only spaces and a newline count as blank. The documents section also hides
        // because its one document has a null file.
        intent = edited(open(loaded(start(ContainerTrackingActivity.class, null), 2), 0), "container", "  \n ");
        ContainerTrackingDetailsActivity container = start(ContainerTrackingDetailsActivity.class, intent);
        assertEquals(List.of(View.GONE, View.VISIBLE, View.GONE, View.GONE), visibility(container, R.id.containerTrackingNo,
                R.id.containerPortLoading, R.id.containerOrderDetailsView, R.id.containerDocumentsView));
    }

    /** No-data messages for a user without samples or containers; a reconnect reloads without doubling rows. */
    @Test
    public void showsNoDataWhenEmptyAndReloadsOnReconnect() {
        // After a reconnect the list reloads, and the waiting loaded call still expects 2 rows,
        // not 4.
        loaded(start(ContainerTrackingActivity.class, null), 2);
        AppRun.connectivityChanged();
        loaded((Activity) shown.get(), 2);

        // A user with no samples or containers sees the no-data message on both list screens.
        AppRun.signInAs("+33612345678");
        for (Class<? extends Activity> cls : List.of(ShipmentTrackingActivity.class, ContainerTrackingActivity.class)) {
            View noData = start(cls, null).findViewById(R.id.noDataMsg);
            AppRun.waitFor(() -> noData.getVisibility() == View.VISIBLE);
        }
    }

    /** Each section starts closed (GONE, plus icon), opens (VISIBLE, minus icon) and closes again. */
    private static void assertSectionsToggle(Activity details, int count) {
        // Section views are found by built names, e.g. "collapsible3Fa" for the third icon.
        for (int i = 1; i <= count; i++) {
            View section = details.findViewById(id("collapsible" + i));
            TextView icon = details.findViewById(id("collapsible" + i + "Fa"));
            View toggle = details.findViewById(id("collapsible" + i + "Toggle"));
            // Joins the visibility int with the icon text so both are checked in one comparison;
            // GONE is 8 and VISIBLE is 0.
            assertEquals("8\uf0fe", section.getVisibility() + icon.getText().toString());
            toggle.performClick();
            assertEquals("0\uf146", section.getVisibility() + icon.getText().toString());
            toggle.performClick();
            assertEquals("8\uf0fe", section.getVisibility() + icon.getText().toString());
        }
    }

    /**
     * Looks up a view id by name at run time; an unknown name gives 0.
     */
    private static int id(String name) {
        return AppRun.app().getResources().getIdentifier(name, "id", AppRun.app().getPackageName());
    }

    private static List<Integer> visibility(Activity activity, Integer... ids) {
        // The result keeps the order of the ids passed.
        return List.of(ids).stream().map(id -> activity.findViewById(id).getVisibility()).toList();
    }

    /** The details intent of a row with no tracking number, the given details and one document without a file. */
    private static Intent edited(Intent intent, String key, String details) {
        // Blanks the tracking number and replaces the details. The documents are replaced with one
        // entry whose document is null.
        JsonObject json = JsonParser.parseString(intent.getStringExtra(key)).getAsJsonObject();
        json.addProperty("trackingNo", "");
        json.addProperty("details", details);
        json.add("documents", JsonParser.parseString("[{\"document\":null,\"fileName\":\"none.pdf\"}]"));
        return intent.putExtra(key, json.toString());
    }

    /** Starts the screen over the shown one (paused, as Android does); lists load on the connectivity broadcast. */
    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Pauses the old screen before the new one is set up and stops it after, the order Android
        // follows.
        if (shown != null) shown.pause();
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        if (shown != null) shown.stop();
        shown = controller;
        // Lists load on this broadcast, so every started screen gets one.
        AppRun.connectivityChanged();
        return controller.get();
    }

    private static RecyclerView loaded(Activity activity, int count) {
        RecyclerView list = activity.findViewById(R.id.shipmentsList);
        // Waits for both conditions: the list visible and the expected row count.
        AppRun.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == count);
        // Lets the rows bind, so open can find view holders by position.
        AppRun.idle();
        return list;
    }

    private static Intent open(RecyclerView list, int row) {
        // The click goes to the row's touchableCard child, not to the row view itself.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.touchableCard).performClick();
        return AppRun.nextStarted();
    }
}
