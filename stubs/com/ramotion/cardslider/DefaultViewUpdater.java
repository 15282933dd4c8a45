// Stand-in for the ramotion card slider (no registry here serves it): gives each card its look from its
// position relative to the active card (0 = active, negative = passed, to the left): passed cards fade and
// shrink.
package com.ramotion.cardslider;

import android.view.View;

public class DefaultViewUpdater {

    private CardSliderLayoutManager layoutManager;

    void onLayoutManagerAttached(CardSliderLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public CardSliderLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void updateView(View view, float position) {
        float passed = position < 0 ? Math.min(1f, -position) : 0f;
        float scale = 1f - 0.2f * passed;
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setAlpha(1f - 0.5f * passed);
    }
}
