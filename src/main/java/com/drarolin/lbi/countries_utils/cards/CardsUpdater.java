/*
 * Extends the slider's default card update: cards at negative positions get an overlay over dimmed
 * content, others are shown fully, and below Lollipop card elevation is set from position.
 */
package com.drarolin.lbi.countries_utils.cards;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.view.View;

import com.ramotion.cardslider.CardSliderLayoutManager;
import com.ramotion.cardslider.DefaultViewUpdater;

public class CardsUpdater extends DefaultViewUpdater {

    @Override
    public void updateView(@NonNull final View view, final float position) {
        super.updateView(view, position);

        // Requires a CardView with content at child 0 and overlay at child 1; otherwise the cast
        // throws or a missing child is null.
        final CardView cardView = (CardView) view;

        final View overlay = cardView.getChildAt(1);
        final View content = cardView.getChildAt(0);

        if (position < 0.0f) {
            // Takes the alpha super.updateView set, moves it onto the children and makes the card
            // opaque; e.g. alpha 0.5 gives overlay 0.4 and content 0.8.
            final float alpha = ViewCompat.getAlpha(view);
            ViewCompat.setAlpha(view, 1.0f);
            ViewCompat.setAlpha(overlay, 0.9f - alpha);
            ViewCompat.setAlpha(content, 0.3f + alpha);
        } else {
            ViewCompat.setAlpha(overlay, 0.0f);
            ViewCompat.setAlpha(content, 1.0f);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final CardSliderLayoutManager lm = getLayoutManager();

            // Cast before dividing to avoid integer division; e.g. left 60 over active left 120
            // gives 0.5, so a left-side card gets z 6.
            final float scale = (float) lm.getDecoratedLeft(view) / lm.getActiveCardLeft();
            float z = 0 + 12.f * scale;
            if (position < 0) {
                z = 0 + 12.f * scale;
            } else {
                if (position < 0.5f) {
                    z = 0 + 12.f;
                } else if (position < 1.f) {
                    z = 0 + 16.f;
                } else {
                    z = 0 + 8.f;
                }
            }
            // Clamps a negative z, from a card left of zero, to 0.
            cardView.setCardElevation(Math.max(0, z));
        }
    }
}
