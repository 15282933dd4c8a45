// Stand-in for Twilio Video (the served API lacks the renderers the app calls and its WebRTC library
// is built for Android's libc): a camera as a frame source; it keeps which camera
// it uses.
package com.twilio.video;

import android.content.Context;

public class CameraCapturer implements VideoCapturer {
    public enum CameraSource {
        FRONT_CAMERA,
        BACK_CAMERA
    }

    private final CameraSource cameraSource;

    public CameraCapturer(Context context, CameraSource cameraSource) {
        this.cameraSource = cameraSource;
    }
}
