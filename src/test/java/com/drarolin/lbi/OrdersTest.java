/*
 * Checks the signed-in user's orders list and the timeline an order opens. OrdersListingActivity
 * loads the orders, and a row tap starts OrdersTimelineActivity, which lists the steps newest
 * first with the first marker drawn active. markerOf reads the marker drawable from TimelineView's
 * non-public field by reflection, then asks Robolectric which resource it was created from.
 */
package com.drarolin.lbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.vipulasri.timelineview.TimelineView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @Before
    public void setUp() {
        AppRun.reset();
    }

    /** Job 9: the user's orders; an order opens its timeline, newest step first and marked active. */
    @Test
    public void listsOrdersAndOpensTheTimelineWithTheLatestStepActive() throws Exception {
        AppRun.signInAs("+14155550102");
        OrdersListingActivity orders = Robolectric.buildActivity(OrdersListingActivity.class).setup().get();
        RecyclerView list = orders.findViewById(R.id.ordersListing);
        // The adapter fills only after the load, so the test waits for both orders before reading
        // any texts.
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 2);
        AppRun.idle();
        assertTrue(AppRun.texts(orders).containsAll(List.of("PI-2024-0201", "Sat 10 Feb 2024", "PI-2024-0202")));

        // Position 1 is the second order, and its number appears in the timeline's title.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        OrdersTimelineActivity timeline = Robolectric.buildActivity(OrdersTimelineActivity.class, AppRun.nextStarted()).setup().get();
        AppRun.idle();
        assertEquals("Or / PI # PI-2024-0202", timeline.getToolbarTitle().getText().toString());
        assertTrue(AppRun.texts(timeline).containsAll(List.of("Order confirmed", "Fri 5 Apr 2024", "Production started", "8:00")));

        RecyclerView steps = timeline.findViewById(R.id.ordersListing);
        // The newest step comes first, so position 0 holds the latest step.
        assertEquals("Production started", ((TextView) steps.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.orderItemTitleTv)).getText().toString());
        // Only the first step gets the active marker; the one after it gets the plain marker.
        assertEquals(R.drawable.timeline_marker_active, markerOf(steps, 0));
        assertEquals(R.drawable.timeline_marker, markerOf(steps, 1));
    }

    /** A user without orders sees the no-data message. */
    @Test
    public void showsTheNoDataMessageWithoutOrders() {
        AppRun.signInAs("+33612345678");
        OrdersListingActivity orders = Robolectric.buildActivity(OrdersListingActivity.class).setup().get();
        View noData = orders.findViewById(R.id.noDataMsg);
        // The no-data view appears only after the empty load answers, so its visibility is polled.
        AppRun.waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) orders.findViewById(R.id.ordersListing)).getAdapter().getItemCount());
    }

    private static int markerOf(RecyclerView steps, int position) throws Exception {
        TimelineView view = steps.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.time_marker);
        Field field = TimelineView.class.getDeclaredField("marker");
        field.setAccessible(true);
        // getCreatedFromResId gives the resource id the drawable was loaded from, which the test
        // compares with the active and plain marker ids.
        return shadowOf((Drawable) field.get(view)).getCreatedFromResId();
    }
}
