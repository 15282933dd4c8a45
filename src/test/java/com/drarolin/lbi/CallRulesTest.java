/*
 * Checks the call helpers in FunctionsKt against plain participant lists, the Firebase database
 * and the test backend. adjustItem is driven through a four-slot tile list whose first slot holds
 * the local member, and CallParticipant equality is probed through indexOf and a HashSet. The
 * token test asks getTwilioToken for three rooms and counts the backend's token fetches around
 * those calls.
 */
package com.drarolin.lbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drarolin.lbi.calling.FunctionsKt;
import com.drarolin.lbi.models.CallParticipant;
import com.drarolin.lbi.models.LbiUser;
import com.drarolin.lbi.models.TwilioAuthToken;
import com.drarolin.lbi.models.TwilioLbiUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.twilio.video.Participant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import kotlin.Unit;

/** The rules the call rests on: tile placement, participant matching, the video token cache. */
@RunWith(RobolectricTestRunner.class)
public class CallRulesTest {

    /**
     * Only the user id is set; a null Twilio participant stands for an invited member who has not
     * joined, and the identity string goes into the TwilioLbiUser.
     */
    private static CallParticipant member(int id, String identity, Participant twilio) {
        LbiUser user = new LbiUser();
        user.setId(id);
        return new CallParticipant(new TwilioLbiUser(user, identity, 1), twilio, null, "room", false);
    }

    @Test
    public void tilesTakeTheFreeSlotOrTheSameMembersSlot() {
        CallParticipant own = member(1, "device-nadia", null);
        // Slot 0 is the local member and the nulls are free slots; adjustItem returns the index it
        // fills, or -1.
        ArrayList<CallParticipant> tiles = new ArrayList<>(Arrays.asList(own, null, null, null));
        assertEquals(1, FunctionsKt.adjustItem(tiles, member(2, "2", null)));
        assertEquals(2, FunctionsKt.adjustItem(tiles, member(4, "4", null)));
        // Liam answers: the same user, now with his Twilio identity, takes his invitation's tile.
        CallParticipant liam = member(2, "device-liam", () -> "device-liam");
        // User 2 already holds slot 1 from his invitation, so the joined participant replaces that
        // entry and returns 1 instead of taking free slot 3.
        assertEquals(1, FunctionsKt.adjustItem(tiles, liam));
        assertEquals(3, FunctionsKt.adjustItem(tiles, member(3, "3", null)));
        // Slots 1 to 3 are all taken after user 3, so a fifth member gets -1.
        assertEquals(-1, FunctionsKt.adjustItem(tiles, member(5, "5", null)));
        assertEquals(Arrays.asList(own, liam), tiles.subList(0, 2));
        // A leaving Twilio participant finds its tile by identity alone.
        assertEquals(1, tiles.indexOf(new CallParticipant(null, () -> "device-liam", null, "room", false)));
        assertEquals(-1, tiles.indexOf(new CallParticipant(null, () -> "device-kenji", null, "room", false)));
        assertTrue(new HashSet<>(tiles).contains(new CallParticipant(null, () -> "device-liam", null, "room", false)));
        // Liam's tile freed: Kenji answering keeps his own tile.
        tiles.set(1, null);
        // Slot 1 is free again, but user 4 still gets 2, its own slot; a matching member wins over
        // an earlier free slot, which stays null.
        assertEquals(2, FunctionsKt.adjustItem(tiles, member(4, "device-kenji", () -> "device-kenji")));
        assertNull(tiles.get(1));
        // A video event of a participant without a user leaves the others' entries alone.
        FirebaseDatabase.getInstance().getReference("ongoingVideoRooms/room-rules/2").setValue(liam.getUser());
        // A participant with a null user fires onVideoTrackDisabled; the entry written at key 2
        // must survive. The lambdas return Unit.INSTANCE as Kotlin function types require.
        FunctionsKt.remoteParticipantListener(new CallParticipant(null, null, null, "room-rules", false),
                t -> Unit.INSTANCE, t -> Unit.INSTANCE).onVideoTrackDisabled(null, null);
        assertNotNull(MeetingTest.read("ongoingVideoRooms/room-rules/2", TwilioLbiUser.class));
    }

    @Test
    public void aVideoTokenIsKeptForAnHour() {
        AppRun.reset();
        MeetingTest.onDevice("+14155550102");
        int fetched = AppRun.backend().getVideoTokens().size();
        List<String> tokens = new ArrayList<>();
        // Trace: room-a fetches a token, room-b reuses it, so tokens 0 and 1 match even across
        // rooms. The cached token is then backdated by 3,600,001 ms, one millisecond past an hour,
        // so the third call must fetch again.
        for (String room : new String[]{"room-a", "room-b", "room-b"}) {
            if (tokens.size() == 2) {
                // The cached token, an hour old.
                AppRun.app().getSharedPreferences("MY__DATA", Context.MODE_PRIVATE).edit().putString("accessToken",
                        new Gson().toJson(new TwilioAuthToken("old", "device-liam", System.currentTimeMillis() - 3_600_001L))).commit();
            }
            // The count is taken before the call so waitFor blocks until this iteration's callback
            // has added its token, whether it answers at once or later.
            int before = tokens.size();
            FunctionsKt.getTwilioToken(AppRun.app(), room, token -> {
                tokens.add(token);
                return Unit.INSTANCE;
            });
            AppRun.waitFor(() -> tokens.size() > before);
        }
        // Only the first and third calls reach the backend, hence two new fetches.
        assertEquals(fetched + 2, AppRun.backend().getVideoTokens().size());
        assertEquals(tokens.get(0), tokens.get(1));
        assertNotEquals("old", tokens.get(2));
        assertNotEquals(tokens.get(1), tokens.get(2));
    }
}
