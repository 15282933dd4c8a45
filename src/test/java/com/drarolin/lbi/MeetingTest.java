/*
 * Drives a video meeting end to end inside one Robolectric process. startCall signs in as the
 * master, taps the meetings button and builds VideoCallingActivity from the intent it started. It
 * then runs the contact picker that the call opens and feeds the picker's result back into the
 * call. The test reads the Firebase room and triggerCall nodes through read, then checks tile
 * states and screen texts. All helpers share the global signed-in user and AppRun's queue of
 * started intents, so onDevice must run before any screen is built, and nextStarted takes intents
 * in start order.
 */
package com.drarolin.lbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.drarolin.lbi.calling.ConferenceMainFragment;
import com.drarolin.lbi.calling.InviteContactsOnCall;
import com.drarolin.lbi.calling.VideoCallingActivity;
import com.drarolin.lbi.models.CallParticipant;
import com.drarolin.lbi.models.CallerModel;
import com.drarolin.lbi.models.TwilioLbiUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 19: a master opens meetings, invites contacts, and the invitees are triggered. */
@RunWith(RobolectricTestRunner.class)
public class MeetingTest {

    /** Turns the one process into this user's phone: signed in, no cached video token. */
    static void onDevice(String phone) {
        AppRun.idle();
        AppRun.signInAs(phone);
        // commit is synchronous, so the preferences are already empty when the next screen is
        // built.
        AppRun.app().getSharedPreferences("MY__DATA", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * The same on a second phone, with an ANDROID_ID (the Twilio identity) of its own. CURRENT_USER is
     * global, so each side acts in its own turn.
     */
    static void onOtherDevice(String phone, String deviceId) {
        onDevice(phone);
        // Set after onDevice, so this ANDROID_ID goes with the user just signed in, and any later
        // read of it sees this value.
        Settings.Secure.putString(AppRun.app().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
    }

    static String uidOf(String phone) {
        // Looks the phone up in the in-process backend and returns its firebaseId, which is the
        // key triggerCall entries are stored under.
        return AppRun.backend().getUserByPhone(phone).get("firebaseId").getAsString();
    }

    static <T> T read(String path, Class<T> type) {
        // A list is used because the anonymous listener can only capture effectively final locals;
        // the list also serves as the "answered" flag the wait below polls.
        List<T> value = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) { value.add(snapshot.getValue(type)); }
            // A cancelled read adds nothing, so the list stays empty and the wait below never sees
            // a value.
            public void onCancelled(DatabaseError error) { }
        });
        AppRun.waitFor(() -> !value.isEmpty());
        // A node that does not exist still answers, with a null value, and this is how the test
        // asserts that a trigger is missing.
        return value.get(0);
    }

    static Intent nextStarted(Class<?> screen) {
        Intent intent = AppRun.nextStarted();
        // Skips intents for other screens in start order, and returns null once the queue runs out
        // without a match.
        while (intent != null && !screen.getName().equals(intent.getComponent().getClassName())) {
            intent = AppRun.nextStarted();
        }
        return intent;
    }

    static ConferenceMainFragment conference(VideoCallingActivity call) {
        // The fragment is polled for before the cast, because it may not be attached yet; without
        // the wait, the cast would get null and later calls would fail.
        AppRun.waitFor(() -> call.getSupportFragmentManager().findFragmentById(R.id.conferenceContainer) != null);
        return (ConferenceMainFragment) call.getSupportFragmentManager().findFragmentById(R.id.conferenceContainer);
    }

    /** The call state of each tile, 0 for a free one. */
    static List<Integer> tiles(VideoCallingActivity call) {
        List<Integer> states = new ArrayList<>();
        for (CallParticipant member : conference(call).chatMembers) {
            // An empty slot, or a participant without a user, counts as 0, so the list has one
            // entry per tile.
            states.add(member == null || member.getUser() == null ? 0 : member.getUser().getCallState());
        }
        return states;
    }

    static void waitConnected(VideoCallingActivity call) {
        // Connected means the room exists and has a local participant; idle then lets the
        // callbacks queued by connecting run before any assertion.
        AppRun.waitFor(() -> call.getRoom() != null && call.getRoom().getLocalParticipant() != null);
        AppRun.idle();
    }

    /** Nadia (the master) opens meetings on the dashboard and invites these contacts; the call connects. */
    static ActivityController<VideoCallingActivity> startCall(String... names) {
        onDevice("+14155550101");
        // Robolectric does not launch activities started by another, so the intent the meetings
        // tap started is taken from the queue and built by hand.
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.meetingsBtn).performClick();
        ActivityController<VideoCallingActivity> controller =
                Robolectric.buildActivity(VideoCallingActivity.class, nextStarted(VideoCallingActivity.class)).setup();
        VideoCallingActivity call = controller.get();
        conference(call);
        Intent pick = nextStarted(InviteContactsOnCall.class);
        // With only the master present, canSelectMore is 3, which matches the four tiles checked
        // at the end minus the master's.
        assertEquals(3, pick.getIntExtra("canSelectMore", 0));

        InviteContactsOnCall picker = Robolectric.buildActivity(InviteContactsOnCall.class, pick).setup().get();
        RecyclerView list = picker.findViewById(R.id.contactsList);
        // Rows are bound only after the contacts load, so the test polls for a first child, and
        // only children laid out on screen are read.
        AppRun.waitFor(() -> list.getChildCount() > 0);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.dialogName)).getText().toString());
        }
        // The seed's contacts first (users registered by other tests follow).
        assertEquals(Arrays.asList("Liam Carter", "Sofia Moreau", "Kenji Sato"), shown.subList(0, 3));
        for (String name : names) {
            // A name that is not among the rows gives indexOf -1, and getChildAt(-1) returns null,
            // so the click fails; a name given twice is clicked twice.
            list.getChildAt(shown.indexOf(name)).performClick();
        }
        picker.findViewById(R.id.addMemberDoneBtn).performClick();
        // The picker's result is handed to the call by hand because the two activities were built
        // separately; receiveResult matches it to the pick request.
        shadowOf(call).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitConnected(call);
        return controller;
    }

    @Test
    public void aMasterStartsACallAndInvitesContacts() {
        AppRun.reset();
        // All three free tiles taken, then Sofia taken off again.
        ActivityController<VideoCallingActivity> controller = startCall("Liam Carter", "Sofia Moreau", "Kenji Sato", "Sofia Moreau");
        VideoCallingActivity call = controller.get();
        String room = call.getRoomName();

        String deviceId = Settings.Secure.getString(AppRun.app().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The master's own slot stores this device's ANDROID_ID as its identity.
        assertEquals(deviceId, read("ongoingVideoRooms/" + room + "/1", TwilioLbiUser.class).getTwilioIdentity());
        // Slots 2 and 4 are both at call state 1, like the two invitee tiles checked below.
        assertEquals(1, read("ongoingVideoRooms/" + room + "/2", TwilioLbiUser.class).getCallState());
        assertEquals(1, read("ongoingVideoRooms/" + room + "/4", TwilioLbiUser.class).getCallState());
        // Each invitee still selected gets a CallerModel under triggerCall at its user id,
        // carrying the room and the caller's name and country.
        CallerModel trigger = read("triggerCall/" + uidOf("+14155550102"), CallerModel.class);
        assertEquals(room, trigger.getRoomName());
        assertEquals("Nadia Rahman", trigger.getCallingUserName());
        assertEquals("United States", trigger.getCallingCountryName());
        assertNotNull(read("triggerCall/" + uidOf("+819012345678"), CallerModel.class));
        // The contact that was selected and then deselected gets no trigger, so read answers null.
        assertNull(read("triggerCall/" + uidOf("+33612345678"), CallerModel.class));

        // One tile for the master, two at state 1 for the invitees, and one free tile at 0.
        assertEquals(Arrays.asList(5, 1, 1, 0), tiles(call));
        assertEquals(Arrays.asList("Nadia Rahman", "Calling…", "Liam Carter", "Calling…", "Kenji Sato", "Invite"),
                AppRun.texts(call));
        // Tearing the screen down and idling lets its shutdown work finish before the next test
        // resets the app.
        controller.pause().stop().destroy();
        AppRun.idle();
    }
}
