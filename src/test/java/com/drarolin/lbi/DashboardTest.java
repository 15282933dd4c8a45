/*
 * Checks the dashboard and behaviour shared through the base activity. This covers the greeting
 * and picture, the screen each tile opens, the share and social links, and the meetings tile that
 * only masters may use. It also covers the toolbar menu, a push without call data, user equality
 * and date formatting. Each test starts from AppRun.reset and signs in a phone number that the
 * backend maps to a user. Started screens are read back one at a time from AppRun.nextStarted. The
 * private helpers rebuild the options menu and filter it to its visible items in menu order.
 */
package com.drarolin.lbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.drarolin.lbi.base.BaseActivity;
import com.drarolin.lbi.base.GeneralFunctionsKt;
import com.drarolin.lbi.calling.SensorService;
import com.drarolin.lbi.calling.VideoCallingActivity;
import com.drarolin.lbi.models.LbiUser;
import com.drarolin.lbi.tabs.ContactTab;
import com.drarolin.lbi.tabs.CountryTab;
import com.drarolin.lbi.tabs.EventTab;
import com.drarolin.lbi.tabs.PartnerWithUsTab;
import com.drarolin.lbi.tabs.TrackingTab;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void greetsTheUserAndEachTileOpensItsScreen() {
        AppRun.reset();
        AppRun.signInAs("+14155550102");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Hello Liam Carter", ((TextView) main.findViewById(R.id.dashboardNameTv)).getText().toString());
        ImageView picture = main.findViewById(R.id.editProfileDpCiv);
        // The picture loads asynchronously, so the test waits until the image view holds a
        // drawable that Glide delivered.
        AppRun.waitFor(() -> picture.getDrawable() instanceof GlideDrawable);
        // Building the dashboard also starts SensorService, and its intent is the next started
        // service.
        assertEquals(SensorService.class.getName(), shadowOf(AppRun.app()).getNextStartedService().getComponent().getClassName());

        // Each row pairs a tile's view id with the activity class its click must start.
        Object[][] tiles = {
                {R.id.companyBtn, AboutCompanyActivity.class}, {R.id.galleryBtn, EventTab.class},
                {R.id.globalBtn, CountryTab.class}, {R.id.shipmentsBtn, TrackingTab.class},
                {R.id.productsBtn, ProductsActivity.class}, {R.id.liveChatBtn, ChatActivity.class},
                {R.id.eBrochureBtn, MagzineActivity.class}, {R.id.partnerBtn, PartnerWithUsTab.class},
                {R.id.contactBtn, ContactTab.class}, {R.id.ordersBtn, OrdersListingActivity.class},
                {R.id.newsBtn, NewsActivity.class}};
        for (Object[] tile : tiles) {
            main.findViewById((Integer) tile[0]).performClick();
            Intent started = AppRun.nextStarted();
            assertEquals(((Class<?>) tile[1]).getName(), started.getComponent().getClassName());
            // A non-null resolve shows the target is declared to the package manager, so a real
            // launch would find it.
            assertNotNull(AppRun.app().getPackageManager().resolveActivity(started, 0));
        }

        main.findViewById(R.id.shareApp).performClick();
        // Sharing goes through a chooser; the SEND intent with the store link is wrapped in its
        // EXTRA_INTENT.
        Intent chooser = AppRun.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app", send.getStringExtra(Intent.EXTRA_TEXT));

        // The two arrays are parallel: the button at index i must open pages[i].
        int[] social = {R.id.fbBtn, R.id.twBtn, R.id.liBtn};
        String[] pages = {"https://www.facebook.com/example-company/", "https://twitter.com/example_company",
                "https://www.linkedin.com/company/example-company/"};
        for (int i = 0; i < social.length; i++) {
            main.findViewById(social[i]).performClick();
            Intent view = AppRun.nextStarted();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(pages[i], view.getDataString());
        }
    }

    @Test
    public void meetingsTileIsForMastersOnly() {
        AppRun.reset();
        AppRun.signInAs("+14155550102");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.meetingsBtn).performClick();
        // A null here means the click started nothing, and a toast gives the reason instead.
        assertNull(AppRun.nextStarted());
        assertEquals("You are not authorized access this", ShadowToast.getTextOfLatestToast());

        // This number belongs to a master, and a new dashboard is built after switching so the
        // click runs on a screen created for that user.
        AppRun.signInAs("+14155550101");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.meetingsBtn).performClick();
        assertEquals(VideoCallingActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }

    @Test
    public void toolbarMenuRoutesAndHidesTheCurrentScreensItem() {
        AppRun.reset();
        AppRun.signInAs("+14155550102");
        EditProfileActivity settings = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        Menu menu = menuOf(settings);
        // On the settings screen exactly these three items are visible, in this order, and the
        // loop below relies on that order.
        assertEquals(Arrays.asList("Chat", "Dashboard", "Notifications"), visibleTitles(menu));
        Class<?>[] opened = {ChatActivity.class, MainActivity.class, NotificationsActivity.class};
        for (int i = 0; i < opened.length; i++) {
            // Items are fired by id in display order, so opened[i] must match the title at index
            // i.
            menu.performIdentifierAction(visible(menu).get(i).getItemId(), 0);
            assertEquals(opened[i].getName(), AppRun.nextStarted().getComponent().getClassName());
        }

        // The dashboard has its Live Chat tile and hides the chat item.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Consumes the SensorService start that this dashboard queues, so it does not linger in
        // the service queue.
        shadowOf(AppRun.app()).getNextStartedService();
        menu = menuOf(main);
        assertEquals(false, visibleTitles(menu).contains("Chat"));
        // Settings is fired by its id even though the check above only covers the visible titles.
        menu.performIdentifierAction(R.id.action_settings, 0);
        assertEquals(EditProfileActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }

    @Test
    public void theBaseTakesAPushWithoutCallDataComparesUsersByIdAndFormatsDateAndTime() throws Exception {
        AppRun.reset();
        // The push is addressed to this device's own OneSignal id, so the app receives it.
        String device = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
        // The data holds a conversation id but no call fields, so it follows the non-call path.
        OneSignal.postNotification(new JSONObject().put("include_player_ids", new JSONArray().put(device))
                .put("contents", new JSONObject().put("en", "Hello")).put("data", new JSONObject().put("conversationId", "c1")), null);
        AppRun.idle();
        // After idling, an empty OneSignal log shows that receiving the push logged nothing under
        // that tag.
        assertTrue(ShadowLog.getLogsForTag("OneSignal").isEmpty());

        JsonObject json = AppRun.backend().getUserByPhone("+14155550102");
        // Two separate objects are parsed from the same JSON, so they share an id but are not the
        // same instance.
        LbiUser one = new Gson().fromJson(json, LbiUser.class), two = new Gson().fromJson(json, LbiUser.class);
        // equals must return false, not throw, for null and for an object of another type.
        assertFalse(one.equals(null) || one.equals(json));
        // The set keeps one element only if hashCode agrees with equals for users with the same
        // id.
        assertEquals(1, new HashSet<>(Arrays.asList(one, two)).size());

        // With true, formatDate gives weekday, day, short month and year, then 12-hour time; hour
        // 19 prints as 7 with PM, and 5 minutes as 05.
        assertEquals("Thu 17 Dec 2026 7:05 PM",
                GeneralFunctionsKt.formatDate(new GregorianCalendar(2026, Calendar.DECEMBER, 17, 19, 5).getTime(), true));
    }

    /** The options menu as the toolbar shows it, once the screen has built and prepared it. */
    private static Menu menuOf(BaseActivity activity) {
        // Asks the screen to rebuild its menu; advancing 100 ms lets the looper run that rebuild
        // before the toolbar menu is read.
        activity.invalidateOptionsMenu();
        AppRun.advance(100);
        return activity.getToolbar().getMenu();
    }

    private static List<MenuItem> visible(Menu menu) {
        List<MenuItem> out = new ArrayList<>();
        // Keeps menu order and drops hidden items, so index positions match what the toolbar
        // shows.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) out.add(menu.getItem(i));
        }
        return out;
    }

    private static List<String> visibleTitles(Menu menu) {
        List<String> out = new ArrayList<>();
        // String.valueOf turns a null title into the text null rather than throwing.
        for (MenuItem item : visible(menu)) out.add(String.valueOf(item.getTitle()));
        return out;
    }
}
