/*
 * Covers the incoming video call screen in three cases: a call triggered through Firebase and
 * picked up by SensorService, a call delivered by a OneSignal push, and a call left ringing until
 * it times out. It also checks that CallingService keeps only one ticker. Tests lean on
 * MeetingTest's helpers to start calls, sign in a device, find started intents and read tiles and
 * database entries. Activity lifecycle steps run in the order Android uses, since the screens
 * share a broadcast receiver. Each test ends by destroying its screens and services and idling so
 * nothing carries into the next test.
 */
package com.drarolin.lbi;

import static com.drarolin.lbi.MeetingTest.nextStarted;
import static com.drarolin.lbi.MeetingTest.read;
import static com.drarolin.lbi.MeetingTest.tiles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;

import com.drarolin.lbi.base.GeneralFunctionsKt;
import com.drarolin.lbi.calling.CallingService;
import com.drarolin.lbi.calling.IncomingVIdeaCallActivity;
import com.drarolin.lbi.calling.SensorService;
import com.drarolin.lbi.calling.VideoCallingActivity;
import com.drarolin.lbi.models.CallerModel;
import com.drarolin.lbi.models.LbiUser;
import com.drarolin.lbi.models.TwilioLbiUser;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

/** Job 20: the incoming call, from SensorService or a push, answered, declined or left ringing. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    @Before
    public void ringtone() {
        AppRun.reset();
        // Robolectric's media player needs media info registered for a data source before it can
        // play; this gives the default ringtone 2000 ms of length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppRun.app(), Settings.System.DEFAULT_RINGTONE_URI),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** Nadia's phone calls the signed-in user into this room, as ConferenceMainFragment does. */
    private static void callMeInto(String room) {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        LbiUser me = GeneralFunctionsKt.getCURRENT_USER();
        // Puts the user's own entry in the room with call state 1, and "" + getId() turns the id
        // into a string key.
        db.getReference("ongoingVideoRooms/" + room + "/" + me.getId()).setValue(new TwilioLbiUser(me, "" + me.getId(), 1));
        CallerModel caller = new CallerModel();
        caller.setRoomName(room);
        caller.setCallingUserName("Nadia Rahman");
        caller.setCallingCountryName("United States");
        // Writing the caller under the signed-in uid is what rings; idling delivers the change to
        // listeners.
        db.getReference("triggerCall/" + FirebaseAuth.getInstance().getUid()).setValue(caller);
        AppRun.idle();
    }

    @Test
    public void theServiceRingsAndAnsweringJoinsTheCall() {
        ActivityController<VideoCallingActivity> nadia = MeetingTest.startCall("Liam Carter");
        String room = nadia.get().getRoomName();
        MeetingTest.onOtherDevice("+14155550102", "device-liam");
        String uid = FirebaseAuth.getInstance().getUid();
        // Flags 0 and start id 1, as a first start by the system would pass.
        ServiceController<SensorService> sensor = Robolectric.buildService(SensorService.class).create().startCommand(0, 1);
        AppRun.idle();

        ActivityController<IncomingVIdeaCallActivity> ringing =
                Robolectric.buildActivity(IncomingVIdeaCallActivity.class, nextStarted(IncomingVIdeaCallActivity.class)).setup();
        assertTrue(AppRun.texts(ringing.get()).containsAll(Arrays.asList("Nadia Rahman", "United States")));
        // This button answers: afterwards the trigger entry is gone and the room entry is still at
        // state 1.
        ringing.get().findViewById(R.id.localMicToggleButton).performClick();
        AppRun.idle();
        assertNull(read("triggerCall/" + uid, CallerModel.class));
        assertEquals(1, read("ongoingVideoRooms/" + room + "/2", TwilioLbiUser.class).getCallState());
        assertEquals(Arrays.asList(5, 1, 0, 0), tiles(nadia.get()));

        Intent join = nextStarted(VideoCallingActivity.class);
        assertEquals(room, join.getStringExtra("roomName"));
        // Android's order: the answered screen pauses, the call screen starts, then the answered screen stops.
        ringing.pause();
        ActivityController<VideoCallingActivity> liam = Robolectric.buildActivity(VideoCallingActivity.class, join).setup();
        AppRun.idle();
        ringing.stop().destroy();
        MeetingTest.waitConnected(liam.get());
        // The joined call stores the device identity set up by onOtherDevice.
        assertEquals("device-liam", read("ongoingVideoRooms/" + room + "/2", TwilioLbiUser.class).getTwilioIdentity());
        assertEquals(Arrays.asList(5, 3, 0, 0), tiles(liam.get()));

        // Nadia removes Liam: his call screen closes and her tile is free again.
        RecyclerView nadiaTiles = nadia.get().findViewById(R.id.videoChats);
        // The tile at position 1 is the callee's, and its end button removes them from the call.
        nadiaTiles.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.callEndMember).performClick();
        AppRun.idle();
        assertTrue(liam.get().isFinishing());
        assertEquals(Arrays.asList(5, 0, 0, 0), tiles(nadia.get()));
        liam.pause().stop().destroy();
        // Robolectric unregisters BaseActivity's shared receiver for every screen on the first pause.
        nadia.stop().destroy();
        sensor.destroy();
        AppRun.idle();
    }

    @Test
    public void declinedOrUnansweredCallsLeaveTheRoomAndTheServiceRingsOnce() {
        MeetingTest.onDevice("+14155550102");
        ServiceController<SensorService> sensor = Robolectric.buildService(SensorService.class).create().startCommand(0, 1);
        // A foreground notification must carry a small icon, or Android rejects it.
        assertNotNull(shadowOf(sensor.get()).getLastForegroundNotification().getSmallIcon());
        callMeInto("room-declined");
        ActivityController<IncomingVIdeaCallActivity> ringing =
                Robolectric.buildActivity(IncomingVIdeaCallActivity.class, nextStarted(IncomingVIdeaCallActivity.class)).setup();
        ringing.get().findViewById(R.id.endCallButton).performClick();
        AppRun.idle();
        assertTrue(ringing.get().isFinishing());
        // Declining removes the user's own entry from the room.
        assertNull(read("ongoingVideoRooms/room-declined/2", TwilioLbiUser.class));
        ringing.pause().stop().destroy();
        AppRun.idle();
        // The trigger entry is cleared once the declined screen is gone.
        assertNull(read("triggerCall/" + FirebaseAuth.getInstance().getUid(), CallerModel.class));
        // The closed screen's broadcast restarts SensorService: the system hands it each start.
        int starts = 1;
        while (shadowOf(AppRun.app()).getNextStartedService() != null) sensor.startCommand(0, ++starts);
        assertTrue(starts > 1);
        AppRun.idle();

        callMeInto("room-unanswered");
        ActivityController<IncomingVIdeaCallActivity> unanswered =
                Robolectric.buildActivity(IncomingVIdeaCallActivity.class, nextStarted(IncomingVIdeaCallActivity.class)).setup();
        // A single trigger starts only one ringing screen.
        assertNull(nextStarted(IncomingVIdeaCallActivity.class));
        // The screen turns off: it rings on.
        unanswered.pause().stop();
        // At 29 s the screen still rings; by 30 s it has given up, so the timeout lies between the
        // two.
        AppRun.advance(29_000);
        assertFalse(unanswered.get().isFinishing());
        AppRun.advance(1_000);
        assertTrue(unanswered.get().isFinishing());
        // Timing out also removes the user's entry from the room.
        assertNull(read("ongoingVideoRooms/room-unanswered/2", TwilioLbiUser.class));
        unanswered.destroy();
        sensor.destroy();
        AppRun.idle();
    }

    @Test
    public void theCallingServiceTicksOnceAtATimeUntilDestroyed() {
        ServiceController<CallingService> calling = Robolectric.buildService(CallingService.class).create().startCommand(0, 1);
        // Restarted by the system after being killed: no intent.
        calling.get().onStartCommand(null, 0, 2);
        AppRun.advance(5_000);
        // One log line after 5 s shows that the second start did not add a second ticker.
        assertEquals(1, ShadowLog.getLogsForTag("CallingService").size());
        calling.destroy();
        AppRun.advance(10_000);
        // No new lines after destroy: the ticker stopped with the service.
        assertEquals(1, ShadowLog.getLogsForTag("CallingService").size());
    }

    @Test
    public void aCallPushOpensTheRingingScreen() throws Exception {
        MeetingTest.onDevice("+14155550102");
        // A push names the caller and the country only.
        JSONObject data = new JSONObject().put("isCalling", "1").put("roomName", "room-pushed")
                .put("callingUserName", "Sofia Moreau").put("callingCountryName", "France");
        OneSignal.postNotification(new JSONObject()
                .put("include_player_ids", new JSONArray().put(OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId()))
                .put("contents", new JSONObject().put("en", "Incoming video call")).put("data", data), null);
        AppRun.idle();

        Intent ring = nextStarted(IncomingVIdeaCallActivity.class);
        // The room name reaches the ringing screen through the intent's extras.
        assertEquals("room-pushed", ring.getStringExtra("roomName"));
        ActivityController<IncomingVIdeaCallActivity> ringing = Robolectric.buildActivity(IncomingVIdeaCallActivity.class, ring).setup();
        assertTrue(AppRun.texts(ringing.get()).containsAll(Arrays.asList("Sofia Moreau", "France")));
        ringing.pause().stop().destroy();
        AppRun.idle();
    }
}
