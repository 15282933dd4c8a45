// Stand-in for Twilio Video (the served API lacks the renderers the app calls and its WebRTC library
// is built for Android's libc): a view that renders one video track. While the
// track it renders is enabled and still has this view among its renderers it draws a plain grey
// frame; otherwise it shows black.
package com.twilio.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class VideoView extends View implements VideoRenderer {
    private static final int FRAME_COLOR = Color.rgb(128, 128, 128);

    private VideoTrack track;
    private boolean mediaOverlay;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /** Whether this view's surface sits in the media overlay layer, above other video views. */
    public void applyZOrder(boolean overlay) {
        mediaOverlay = overlay;
        invalidate();
    }

    @Override
    public void renderFrame(VideoTrack videoTrack) {
        if (videoTrack.getRenderers().contains(this)) {
            track = videoTrack;
        } else if (track == videoTrack) {
            track = null;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (track != null && track.getRenderers().contains(this) && track.isEnabled()) {
            canvas.drawColor(FRAME_COLOR);
        }
    }
}
