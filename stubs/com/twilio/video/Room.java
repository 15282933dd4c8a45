// Stand-in for Twilio Video (the served API lacks the renderers the app calls and its WebRTC library
// is built for Android's libc): rooms live in a registry of this process, by name.
// Connecting reads the identity from the access token (JWT-shaped, its payload holding
// {"grants":{"identity":..,"video":{"room":..}}}), joins or creates the named room and reports
// onConnected with the others already there; the others get onParticipantConnected, and each side's
// tracks are subscribed by the other. Disconnecting reports onParticipantDisconnected to the others
// and onDisconnected to this side. All callbacks come on the main looper.
package com.twilio.video;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Room {
    public interface Listener {
        void onConnected(Room room);

        void onConnectFailure(Room room, TwilioException twilioException);

        void onDisconnected(Room room, TwilioException twilioException);

        void onParticipantConnected(Room room, RemoteParticipant remoteParticipant);

        void onParticipantDisconnected(Room room, RemoteParticipant remoteParticipant);

        /**
         * This stub never calls onRecordingStarted or onRecordingStopped, unlike Twilio, where the
         * server reports when a room recording starts or stops.
         */
        void onRecordingStarted(Room room);

        void onRecordingStopped(Room room);
    }

    private enum State { CONNECTING, CONNECTED, DISCONNECTED }

    private static final Map<String, List<Room>> ROOMS = new HashMap<>();

    private final ConnectOptions options;
    private final Listener listener;
    private final Map<Room, RemoteParticipant> remoteParticipants = new LinkedHashMap<>();
    private String name;
    private State state = State.CONNECTING;
    private LocalParticipant localParticipant;

    Room(ConnectOptions options, Listener listener) {
        this.options = options;
        this.listener = listener;
        this.name = options.roomName() == null ? "" : options.roomName();
        post(this::connect);
    }

    public String getName() {
        return name;
    }

    public LocalParticipant getLocalParticipant() {
        return localParticipant;
    }

    public List<RemoteParticipant> getRemoteParticipants() {
        return new ArrayList<>(remoteParticipants.values());
    }

    public void disconnect() {
        if (state == State.DISCONNECTED) {
            return;
        }
        boolean wasConnected = state == State.CONNECTED;
        state = State.DISCONNECTED;
        post(() -> {
            if (wasConnected) {
                leave();
            }
            listener.onDisconnected(this, null);
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void connect() {
        if (state != State.CONNECTING) {
            return;
        }
        String identity;
        String grantedRoom;
        try {
            String[] parts = options.accessToken() == null ? new String[0] : options.accessToken().split("\\.", -1);
            if (parts.length != 3) {
                throw new IllegalArgumentException("not three parts");
            }
            // The third part of the token, its signature, is never checked in this stub, unlike
            // Twilio, whose server rejects a token whose signature does not match.
            String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            JSONObject grants = new JSONObject(payload).optJSONObject("grants");
            identity = grants == null ? "" : grants.optString("identity", "");
            JSONObject video = grants == null ? null : grants.optJSONObject("video");
            grantedRoom = video == null ? "" : video.optString("room", "");
        } catch (IllegalArgumentException | JSONException e) {
            fail("Invalid Access Token: " + e.getMessage());
            return;
        }
        if (identity.isEmpty()) {
            fail("Invalid Access Token: no identity in its grants");
            return;
        }
        if (name.isEmpty()) {
            name = grantedRoom.isEmpty() ? "RM" + UUID.randomUUID().toString().replace("-", "") : grantedRoom;
        }
        localParticipant = new LocalParticipant(identity, options.videoTracks(), options.audioTracks());

        List<Room> members = ROOMS.get(name);
        if (members == null) {
            members = new ArrayList<>();
            ROOMS.put(name, members);
        }
        List<Room> others = new ArrayList<>();
        for (Room member : members) {
            if (member.state == State.CONNECTED) {
                others.add(member);
            }
        }
        for (Room other : others) {
            remoteParticipants.put(other, new RemoteParticipant(other.localParticipant));
        }
        members.add(this);
        state = State.CONNECTED;

        listener.onConnected(this);
        for (RemoteParticipant remoteParticipant : remoteParticipants.values()) {
            remoteParticipant.subscribeLater(false);
        }
        for (Room other : others) {
            RemoteParticipant seenByOther = new RemoteParticipant(localParticipant);
            other.remoteParticipants.put(this, seenByOther);
            other.listener.onParticipantConnected(other, seenByOther);
            seenByOther.subscribeLater(true);
        }
    }

    private void fail(String message) {
        state = State.DISCONNECTED;
        listener.onConnectFailure(this, new TwilioException(message));
    }

    private void leave() {
        List<Room> members = ROOMS.get(name);
        if (members != null) {
            members.remove(this);
            if (members.isEmpty()) {
                ROOMS.remove(name);
            }
            for (Room other : new ArrayList<>(members)) {
                RemoteParticipant seenByOther = other.remoteParticipants.remove(this);
                if (seenByOther != null) {
                    seenByOther.leave();
                    other.listener.onParticipantDisconnected(other, seenByOther);
                }
            }
        }
        for (RemoteParticipant remoteParticipant : remoteParticipants.values()) {
            remoteParticipant.detach();
        }
        remoteParticipants.clear();
    }
}
