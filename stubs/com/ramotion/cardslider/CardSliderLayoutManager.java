// Stand-in for the ramotion card slider (no registry here serves it): a horizontal row of cards, the active
// one starting at getActiveCardLeft(), scrolled sideways; after each layout every card is handed to the
// view updater with its position relative to the active card.
package com.ramotion.cardslider;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class CardSliderLayoutManager extends RecyclerView.LayoutManager {

    private final int activeCardLeft;
    private final DefaultViewUpdater viewUpdater;
    private int[] cardOffsets = new int[0];
    private int scrollOffset;
    private int pendingPosition = RecyclerView.NO_POSITION;

    public CardSliderLayoutManager(Context context) {
        this(context, new DefaultViewUpdater());
    }

    public CardSliderLayoutManager(Context context, DefaultViewUpdater viewUpdater) {
        this.activeCardLeft = Math.round(24 * context.getResources().getDisplayMetrics().density);
        this.viewUpdater = viewUpdater;
        viewUpdater.onLayoutManagerAttached(this);
    }

    public int getActiveCardLeft() {
        return activeCardLeft;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            cardOffsets = new int[0];
            scrollOffset = 0;
            return;
        }
        detachAndScrapAttachedViews(recycler);
        fill(recycler);
        if (pendingPosition != RecyclerView.NO_POSITION) {
            scrollOffset = cardOffsets[Math.min(pendingPosition, cardOffsets.length - 1)];
            pendingPosition = RecyclerView.NO_POSITION;
            detachAndScrapAttachedViews(recycler);
            fill(recycler);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || cardOffsets.length == 0) {
            return 0;
        }
        int maxOffset = cardOffsets[cardOffsets.length - 1];
        int target = Math.max(0, Math.min(maxOffset, scrollOffset + dx));
        int consumed = target - scrollOffset;
        scrollOffset = target;
        detachAndScrapAttachedViews(recycler);
        fill(recycler);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        pendingPosition = position;
        requestLayout();
    }

    /** Lays the cards out side by side, keeps those on screen and recycles the rest. */
    private void fill(RecyclerView.Recycler recycler) {
        int count = getItemCount();
        cardOffsets = new int[count];
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int offset = 0;
        for (int i = 0; i < count; i++) {
            View card = recycler.getViewForPosition(i);
            addView(card);
            measureChildWithMargins(card, 0, 0);
            int width = getDecoratedMeasuredWidth(card);
            int height = getDecoratedMeasuredHeight(card);
            cardOffsets[i] = offset;
            // Cards sit edge to edge here, so passed cards slide off the left side of the screen,
            // whereas the ramotion slider stacks passed cards, overlapping, in the strip left of
            // the active card.
            int left = activeCardLeft + offset - scrollOffset;
            offset += width;
            if (left + width <= 0 || left >= getWidth()) {
                removeAndRecycleView(card, recycler);
                continue;
            }
            int top = getPaddingTop() + Math.max(0, (availableHeight - height) / 2);
            layoutDecoratedWithMargins(card, left, top, left + width, top + height);
            viewUpdater.updateView(card, width == 0 ? 0f : (left - activeCardLeft) / (float) width);
        }
    }
}
