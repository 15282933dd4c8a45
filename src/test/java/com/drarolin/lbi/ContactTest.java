/*
 * Drives the contacts tab and one contact's profile screen under Robolectric against the test
 * backend that AppRun.reset returns. The test signs a user in and checks the team list and its
 * photos. It then opens the profile from the intent the list's click queued and checks the dial
 * and email intents. Last, it checks the message form on success and on failure. Each click's
 * result is read back from AppRun.nextStarted, the queue of intents the app started.
 */
package com.drarolin.lbi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.drarolin.lbi.tabs.ContactTab;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    /** Job 12: the team list with photos; a contact's profile (photo) dials, opens an email chooser and sends a message (kept if it fails). */
    @Test
    public void listsTheTeamAndContactsAPersonFromTheProfile() throws Exception {
        BackendServer backend = AppRun.reset();
        AppRun.signInAs("+819012345678");
        ContactTab tab = Robolectric.buildActivity(ContactTab.class).setup().get();
        // Runs pending work so the list has loaded before the adapter is counted.
        AppRun.idle();
        RecyclerView people = tab.findViewById(R.id.contactsRecyclerView);
        assertEquals(9, people.getAdapter().getItemCount());
        assertTrue(AppRun.texts(tab).containsAll(List.of("Jordan Reed", "Investments Related", "Casey Lane", "Overall Sales")));
        // A centre pixel of 0 is fully transparent, which would mean no photo was drawn in the
        // row.
        assertNotEquals(0, AppRun.centreColor(people.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.contactItemImage)));

        // Position 1 is the second row, and it is the contact whose profile the rest of the test
        // checks.
        people.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.contactItemConnectBtn).performClick();
        // The profile is built from the very intent the click queued, so that intent's extras
        // decide which contact it shows.
        ContactProfileActivity profile = Robolectric.buildActivity(ContactProfileActivity.class, AppRun.nextStarted()).setup().get();
        assertEquals("Overall Sales", profile.getToolbarTitle().getText().toString());
        assertTrue(AppRun.texts(profile).containsAll(List.of("Casey Lane", "+971 500000002", "info@company.example")));
        assertNotEquals(0, AppRun.centreColor(profile.findViewById(R.id.contactItemImage)));

        profile.findViewById(R.id.callBtn).performClick();
        Intent dial = AppRun.nextStarted();
        // Action and data are joined into one string so a single assert checks both.
        assertEquals(Intent.ACTION_DIAL + " tel:+971 500000002", dial.getAction() + " " + dial.getDataString());

        profile.findViewById(R.id.emailBtn).performClick();
        // The email button starts a chooser, and the SENDTO intent travels inside it as
        // EXTRA_INTENT.
        Intent email = AppRun.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO + " mailto:", email.getAction() + " " + email.getDataString());
        assertArrayEquals(new String[]{"info@company.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        EditText message = profile.findViewById(R.id.contactMsgEt);
        message.setText("Please send your price list.");
        profile.findViewById(R.id.contactItemConnectBtn).performClick();
        // Clearing the field is the sign that the send finished, so the backend is read only after
        // it.
        AppRun.waitFor(() -> message.getText().length() == 0);
        List<JsonObject> sent = backend.getContactMessages();
        // Sender fields come from the signed-in user and the target fields from the profile; the
        // id equals the number of stored messages, so a first message gets id 1.
        assertEquals("{\"name\":\"Kenji Sato\",\"email\":\"kenji.sato@example.com\",\"phone\":\"+819012345678\",\"message\":"
                + "\"Please send your price list.\",\"to\":\"info@company.example\",\"for\":\"Casey Lane\",\"id\":" + sent.size() + "}",
                sent.get(sent.size() - 1).toString());
        assertEquals("Your message has been sent to Casey Lane", ShadowToast.getTextOfLatestToast());

        message.setText("Please call me.");
        // Taken before the click so the wait below sees a new toast, not the earlier success
        // toast.
        int shown = ShadowToast.shownToastCount();
        // The click runs inside AppRun.throughProxy with status 503, and the error toast is
        // expected afterwards.
        AppRun.throughProxy(503, () -> {
            profile.findViewById(R.id.contactItemConnectBtn).performClick();
            AppRun.waitFor(() -> ShadowToast.shownToastCount() > shown);
        });
        // On failure the text stays in the field, so the toast and the field are joined and
        // checked together.
        assertEquals("Error while submitting Please call me.", ShadowToast.getTextOfLatestToast() + " " + message.getText());
    }
}
