/*
 * Drives a video call on the master's device through VideoCallingActivity. A second Twilio Video
 * Room, connected with a token from the test backend, stands in for a member's phone.
 * MeetingTest.tiles gives one state per grid tile, and read fetches room entries under
 * ongoingVideoRooms. The first test walks joining, camera and mute toggles, the speaker switch,
 * removing a member, leaving and ending. The second checks that a member joining without a video
 * track still gets a tile and that the local view holder binds his local participant.
 */
package com.drarolin.lbi;

import static com.drarolin.lbi.MeetingTest.read;
import static com.drarolin.lbi.MeetingTest.tiles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.drarolin.lbi.calling.CallingWithVideLocalViewHolder;
import com.drarolin.lbi.calling.ConferenceMainFragment;
import com.drarolin.lbi.calling.VideoCallingActivity;
import com.drarolin.lbi.models.CallParticipant;
import com.drarolin.lbi.models.LbiUser;
import com.drarolin.lbi.models.TwilioLbiUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.twilio.video.AudioOptions;
import com.twilio.video.CameraCapturer;
import com.twilio.video.ConnectOptions;
import com.twilio.video.LocalAudioTrack;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.Room;
import com.twilio.video.TwilioException;
import com.twilio.video.Video;
import com.twilio.video.RemoteParticipant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

/** Job 21: in the call, as the master sees it; Liam's phone joins the room as his app does. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /**
     * Fetches the member's token over HTTP from the backend's getTwilio path, then connects. A
     * null camera publishes an empty video list. Finally it writes the member's room entry at key
     * 2 with state 3, as the app does on joining.
     */
    private static Room joinAsLiam(String room, LocalVideoTrack camera, LocalAudioTrack mic) throws Exception {
        String token;
        try (InputStream in = new URL(AppRun.backend().baseUrl() + "api/getTwilio/device-liam/" + room).openStream()) {
            token = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Room joined = Video.connect(AppRun.app(), new ConnectOptions.Builder(token).roomName(room)
                .videoTracks(camera == null ? Collections.emptyList() : Collections.singletonList(camera)).audioTracks(Collections.singletonList(mic)).build(),
                new Room.Listener() {
                    // The callbacks stay empty because the test inspects the returned Room
                    // directly after idling.
                    public void onConnected(Room room) { }
                    public void onConnectFailure(Room room, TwilioException e) { }
                    public void onDisconnected(Room room, TwilioException e) { }
                    public void onParticipantConnected(Room room, RemoteParticipant participant) { }
                    public void onParticipantDisconnected(Room room, RemoteParticipant participant) { }
                    public void onRecordingStarted(Room room) { }
                    public void onRecordingStopped(Room room) { }
                });
        // Idling lets the connection and the master's participant events settle before the room
        // entry is written.
        AppRun.idle();
        LbiUser liam = new Gson().fromJson(AppRun.backend().getUserByPhone("+14155550102"), LbiUser.class);
        FirebaseDatabase.getInstance().getReference("ongoingVideoRooms/" + room + "/2").setValue(new TwilioLbiUser(liam, "device-liam", 3));
        AppRun.idle();
        return joined;
    }

    private static View tile(VideoCallingActivity call, int position, int id) {
        RecyclerView grid = call.findViewById(R.id.videoChats);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, which
        // would throw here.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void theMasterSeesTilesTogglesRemovesAndEnds() throws Exception {
        AppRun.reset();
        ActivityController<VideoCallingActivity> controller = MeetingTest.startCall("Liam Carter", "Kenji Sato");
        VideoCallingActivity call = controller.get();
        ConferenceMainFragment conference = MeetingTest.conference(call);
        String room = call.getRoomName();
        LocalVideoTrack liamCamera = LocalVideoTrack.create(AppRun.app(), true,
                new CameraCapturer(AppRun.app(), CameraCapturer.CameraSource.FRONT_CAMERA));
        Room liam = joinAsLiam(room, liamCamera, LocalAudioTrack.create(AppRun.app(), true, new AudioOptions.Builder().build()));

        // Liam's tile shows his video; Kenji's still rings.
        assertEquals(Arrays.asList(5, 3, 1, 0), tiles(call));
        // The first remote participant's video renders into tile 1's video view, so the joined
        // member landed in slot 1.
        assertTrue(call.getRoom().getRemoteParticipants().get(0).getRemoteVideoTracks().get(0).getRemoteVideoTrack()
                .getRenderers().contains(tile(call, 1, R.id.videoItemView)));
        // The member disabling his camera reaches the master as a track event; his entry and tile
        // 1 then move from 3 to 4.
        liamCamera.enable(false);
        AppRun.idle();
        assertEquals(4, read("ongoingVideoRooms/" + room + "/2", TwilioLbiUser.class).getCallState());
        assertEquals(Arrays.asList(5, 4, 1, 0), tiles(call));

        // Nadia mutes, turns her camera off (written to her room entry) and the speaker off and on.
        tile(call, 0, R.id.muteActionFab).performClick();
        assertFalse(conference.getLocalAudioTrack().isEnabled());
        // After this click the local video track is disabled, the member sees it disabled, the
        // master's own entry at key 1 becomes 4, and tile 0 goes from 5 to 6.
        tile(call, 0, R.id.flipCameraBtn).performClick();
        AppRun.idle();
        assertFalse(conference.getLocalVideoTrack().isEnabled());
        assertFalse(liam.getRemoteParticipants().get(0).getRemoteVideoTracks().get(0).getRemoteVideoTrack().isEnabled());
        assertEquals(4, read("ongoingVideoRooms/" + room + "/1", TwilioLbiUser.class).getCallState());
        assertEquals(Arrays.asList(6, 4, 1, 0), tiles(call));
        // The speaker starts on. The first toggle turns it off and abandons the same focus request
        // that was last requested, and the second turns it back on.
        AudioManager audio = (AudioManager) AppRun.app().getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isSpeakerphoneOn());
        call.findViewById(R.id.localSpeakerToggleButton).performClick();
        assertFalse(audio.isSpeakerphoneOn());
        assertSame(shadowOf(audio).getLastAudioFocusRequest().audioFocusRequest, shadowOf(audio).getLastAbandonedAudioFocusRequest());
        call.findViewById(R.id.localSpeakerToggleButton).performClick();
        assertTrue(audio.isSpeakerphoneOn());

        // Nadia removes Kenji; Liam leaves: both tiles are free again.
        tile(call, 2, R.id.callEndMember).performClick();
        AppRun.idle();
        assertNull(read("ongoingVideoRooms/" + room + "/4", TwilioLbiUser.class));
        // Disconnecting the member's Room makes the master's side remove entry 2, leaving tile
        // states 6, 0, 0, 0.
        liam.disconnect();
        AppRun.idle();
        assertNull(read("ongoingVideoRooms/" + room + "/2", TwilioLbiUser.class));
        assertEquals(Arrays.asList(6, 0, 0, 0), tiles(call));

        // The end button finishes the activity; after pause, stop, destroy and idling, the
        // activity holds no room.
        tile(call, 0, R.id.endCallBtn).performClick();
        assertTrue(call.isFinishing());
        controller.pause().stop().destroy();
        AppRun.idle();
        assertNull(call.getRoom());
    }

    @Test
    public void aMemberWithoutACameraGetsATile() throws Exception {
        AppRun.reset();
        ActivityController<VideoCallingActivity> controller = MeetingTest.startCall("Liam Carter");
        VideoCallingActivity call = controller.get();
        Room liam = joinAsLiam(call.getRoomName(), null, LocalAudioTrack.create(AppRun.app(), true, new AudioOptions.Builder().build()));
        // With no video track the member still fills slot 1 with state 3, and slot 2 stays free.
        assertEquals(Arrays.asList(5, 3, 0, 0), tiles(call));
        // His own tile, as his phone shows it.
        new CallingWithVideLocalViewHolder(LayoutInflater.from(call).inflate(R.layout.video_view_local_item, null), false)
                .bind(new CallParticipant(null, liam.getLocalParticipant(), null, "room", false), null, null);
        liam.disconnect();
        controller.pause().stop().destroy();
        AppRun.idle();
    }
}
