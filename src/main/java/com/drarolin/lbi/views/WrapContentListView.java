package com.drarolin.lbi.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * An expandable listview, as opposed to the usual scrollable list view
 */
public class WrapContentListView extends ListView {

    private int oldCount = 0;
    private ViewGroup.LayoutParams params;

    public WrapContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // An emptied list has no first child to measure; its height becomes 0
        View firstChild = getChildAt(0);
        // Resizes only when the count changed and a row exists to measure. Every row is taken as
        // the first row's height plus one pixel, e.g. 5 rows of 40px give 205px.
        if (getCount() != oldCount && (firstChild != null || getCount() == 0)) {
            int height = firstChild == null ? 0 : firstChild.getHeight() + 1;
            oldCount = getCount();
            params = this.getLayoutParams();
            params.height = getCount() * height;

            this.setLayoutParams(params);
        }

        super.onDraw(canvas);
    }
}
