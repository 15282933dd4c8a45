// Stand-in for the scroll parallax image library (no registry here serves it): slides the picture, scaled to
// cover the view, up or down by the part of it that does not fit, following the view's place between the
// bottom and the top of the window, so it moves slower than the list.
package com.gjiazhe.scrollparallaximageview.parallaxstyle;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import com.gjiazhe.scrollparallaximageview.ScrollParallaxImageView;

public class VerticalMovingStyle implements ScrollParallaxImageView.ParallaxStyle {

    @Override
    public void transform(ScrollParallaxImageView view, Canvas canvas, int x, int y) {
        Drawable drawable = view.getDrawable();
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        int windowHeight = view.getRootView().getHeight();
        if (drawable == null || viewWidth == 0 || viewHeight == 0 || windowHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        Matrix matrix = view.getImageMatrix();
        float[] values = new float[9];
        matrix.getValues(values);
        float pictureHeight = drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
        float spare = (pictureHeight - viewHeight) / 2f;
        if (spare <= 0) {
            return;
        }
        // -1 when the view enters at the bottom of the window, 1 when it leaves at the top.
        float progress = 1f - 2f * (y + viewHeight) / (float) (windowHeight + viewHeight);
        progress = Math.max(-1f, Math.min(1f, progress));
        canvas.translate(0, spare * progress);
    }
}
