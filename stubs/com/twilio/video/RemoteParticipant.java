// Stand-in for Twilio Video (the served API lacks the renderers the app calls and its WebRTC library
// is built for Android's libc): another participant of a room, as seen from this
// side. Its tracks are the local tracks it published; subscription, enabling, disabling and leaving
// are reported to its listener on the main looper.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public class RemoteParticipant implements Participant {
    public interface Listener {
        void onAudioTrackPublished(RemoteParticipant remoteParticipant,
                                   RemoteAudioTrackPublication remoteAudioTrackPublication);

        void onAudioTrackUnpublished(RemoteParticipant remoteParticipant,
                                     RemoteAudioTrackPublication remoteAudioTrackPublication);

        void onAudioTrackSubscribed(RemoteParticipant remoteParticipant,
                                    RemoteAudioTrackPublication remoteAudioTrackPublication,
                                    RemoteAudioTrack remoteAudioTrack);

        void onAudioTrackSubscriptionFailed(RemoteParticipant remoteParticipant,
                                            RemoteAudioTrackPublication remoteAudioTrackPublication,
                                            TwilioException twilioException);

        void onAudioTrackUnsubscribed(RemoteParticipant remoteParticipant,
                                      RemoteAudioTrackPublication remoteAudioTrackPublication,
                                      RemoteAudioTrack remoteAudioTrack);

        void onAudioTrackEnabled(RemoteParticipant remoteParticipant,
                                 RemoteAudioTrackPublication remoteAudioTrackPublication);

        void onAudioTrackDisabled(RemoteParticipant remoteParticipant,
                                  RemoteAudioTrackPublication remoteAudioTrackPublication);

        void onVideoTrackPublished(RemoteParticipant remoteParticipant,
                                   RemoteVideoTrackPublication remoteVideoTrackPublication);

        void onVideoTrackUnpublished(RemoteParticipant remoteParticipant,
                                     RemoteVideoTrackPublication remoteVideoTrackPublication);

        void onVideoTrackSubscribed(RemoteParticipant remoteParticipant,
                                    RemoteVideoTrackPublication remoteVideoTrackPublication,
                                    RemoteVideoTrack remoteVideoTrack);

        void onVideoTrackSubscriptionFailed(RemoteParticipant remoteParticipant,
                                            RemoteVideoTrackPublication remoteVideoTrackPublication,
                                            TwilioException twilioException);

        void onVideoTrackUnsubscribed(RemoteParticipant remoteParticipant,
                                      RemoteVideoTrackPublication remoteVideoTrackPublication,
                                      RemoteVideoTrack remoteVideoTrack);

        void onVideoTrackEnabled(RemoteParticipant remoteParticipant,
                                 RemoteVideoTrackPublication remoteVideoTrackPublication);

        void onVideoTrackDisabled(RemoteParticipant remoteParticipant,
                                  RemoteVideoTrackPublication remoteVideoTrackPublication);

        /**
         * No data-track callback is ever made in this stub, since no data track is ever published
         * in it, unlike Twilio, which reports data tracks that another participant publishes.
         */
        void onDataTrackPublished(RemoteParticipant remoteParticipant,
                                  RemoteDataTrackPublication remoteDataTrackPublication);

        void onDataTrackUnpublished(RemoteParticipant remoteParticipant,
                                    RemoteDataTrackPublication remoteDataTrackPublication);

        void onDataTrackSubscribed(RemoteParticipant remoteParticipant,
                                   RemoteDataTrackPublication remoteDataTrackPublication,
                                   RemoteDataTrack remoteDataTrack);

        void onDataTrackSubscriptionFailed(RemoteParticipant remoteParticipant,
                                           RemoteDataTrackPublication remoteDataTrackPublication,
                                           TwilioException twilioException);

        void onDataTrackUnsubscribed(RemoteParticipant remoteParticipant,
                                     RemoteDataTrackPublication remoteDataTrackPublication,
                                     RemoteDataTrack remoteDataTrack);
    }

    private final String identity;
    private final List<RemoteVideoTrackPublication> videoTracks = new ArrayList<>();
    private final List<RemoteAudioTrackPublication> audioTracks = new ArrayList<>();
    private Listener listener;
    private boolean connected = true;

    RemoteParticipant(LocalParticipant source) {
        identity = source.getIdentity();
        for (LocalVideoTrackPublication publication : source.getLocalVideoTracks()) {
            videoTracks.add(new RemoteVideoTrackPublication(this, publication.getLocalVideoTrack()));
        }
        for (LocalAudioTrackPublication publication : source.getLocalAudioTracks()) {
            audioTracks.add(new RemoteAudioTrackPublication(this, publication.getLocalAudioTrack()));
        }
    }

    @Override
    public String getIdentity() {
        return identity;
    }

    public List<RemoteVideoTrackPublication> getRemoteVideoTracks() {
        return new ArrayList<>(videoTracks);
    }

    public List<VideoTrackPublication> getVideoTracks() {
        return new ArrayList<VideoTrackPublication>(videoTracks);
    }

    public List<RemoteAudioTrackPublication> getRemoteAudioTracks() {
        return new ArrayList<>(audioTracks);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Subscribes to the participant's tracks on the main looper. A participant that joined after
     * this side announces its tracks as published first.
     */
    void subscribeLater(boolean announcePublished) {
        // In this stub every track is subscribed once this runs and subscription never fails, so
        // the SubscriptionFailed callbacks are never made; in Twilio the subscription is settled
        // by the server, and a failure is reported through onAudioTrackSubscriptionFailed or
        // onVideoTrackSubscriptionFailed.
        Room.post(() -> {
            if (!connected) {
                return;
            }
            for (RemoteAudioTrackPublication publication : new ArrayList<>(audioTracks)) {
                if (announcePublished && listener != null) {
                    listener.onAudioTrackPublished(this, publication);
                }
                publication.setSubscribed(true);
                if (listener != null) {
                    listener.onAudioTrackSubscribed(this, publication, publication.track());
                }
            }
            for (RemoteVideoTrackPublication publication : new ArrayList<>(videoTracks)) {
                if (announcePublished && listener != null) {
                    listener.onVideoTrackPublished(this, publication);
                }
                publication.setSubscribed(true);
                if (listener != null) {
                    listener.onVideoTrackSubscribed(this, publication, publication.track());
                }
            }
        });
    }

    /** The participant left the room: its tracks are unsubscribed and unpublished. */
    void leave() {
        connected = false;
        for (RemoteAudioTrackPublication publication : new ArrayList<>(audioTracks)) {
            publication.detach();
            audioTracks.remove(publication);
            if (publication.isSubscribed()) {
                publication.setSubscribed(false);
                if (listener != null) {
                    listener.onAudioTrackUnsubscribed(this, publication, publication.track());
                }
            }
            if (listener != null) {
                listener.onAudioTrackUnpublished(this, publication);
            }
        }
        for (RemoteVideoTrackPublication publication : new ArrayList<>(videoTracks)) {
            publication.detach();
            videoTracks.remove(publication);
            if (publication.isSubscribed()) {
                publication.setSubscribed(false);
                publication.track().getRenderers().clear();
                if (listener != null) {
                    listener.onVideoTrackUnsubscribed(this, publication, publication.track());
                }
            }
            if (listener != null) {
                listener.onVideoTrackUnpublished(this, publication);
            }
        }
    }

    /** This side left the room: nothing more is reported about the participant. */
    void detach() {
        connected = false;
        for (RemoteAudioTrackPublication publication : audioTracks) {
            publication.detach();
        }
        for (RemoteVideoTrackPublication publication : videoTracks) {
            publication.detach();
            publication.track().getRenderers().clear();
        }
    }

    void videoTrackEnabledChanged(RemoteVideoTrackPublication publication, boolean enabled) {
        Room.post(() -> {
            if (!connected || listener == null) {
                return;
            }
            if (enabled) {
                listener.onVideoTrackEnabled(this, publication);
            } else {
                listener.onVideoTrackDisabled(this, publication);
            }
        });
    }

    void audioTrackEnabledChanged(RemoteAudioTrackPublication publication, boolean enabled) {
        Room.post(() -> {
            if (!connected || listener == null) {
                return;
            }
            if (enabled) {
                listener.onAudioTrackEnabled(this, publication);
            } else {
                listener.onAudioTrackDisabled(this, publication);
            }
        });
    }
}
