// Stand-in for the victor book loading library (no registry here serves it): an open book whose pages turn
// from right to left while started, drawn still when stopped.
package com.victor.loading.book;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class BookLoading extends View {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private ValueAnimator animator;
    private float turn;

    public BookLoading(Context context) {
        this(context, null);
    }

    public BookLoading(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        pagePaint.setColor(Color.WHITE);
        edgePaint.setColor(Color.DKGRAY);
        edgePaint.setStyle(Paint.Style.STROKE);
        edgePaint.setStrokeWidth(2 * density);
    }

    public void start() {
        if (isStarted()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                turn = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        turn = 0f;
        invalidate();
    }

    public boolean isStarted() {
        return animator != null;
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(Math.round(120 * density), widthMeasureSpec),
                resolveSize(Math.round(80 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = edgePaint.getStrokeWidth();
        float spine = getWidth() / 2f;
        float top = inset;
        float bottom = getHeight() - inset;
        float pageWidth = spine - inset;
        // The two open pages.
        canvas.drawRect(inset, top, spine, bottom, pagePaint);
        canvas.drawRect(inset, top, spine, bottom, edgePaint);
        canvas.drawRect(spine, top, getWidth() - inset, bottom, pagePaint);
        canvas.drawRect(spine, top, getWidth() - inset, bottom, edgePaint);
        // The turning page: it narrows over the right page, then opens over the left one.
        if (isStarted()) {
            float reach = pageWidth * (float) Math.cos(Math.PI * turn);
            float left = Math.min(spine, spine + reach);
            float right = Math.max(spine, spine + reach);
            canvas.drawRect(left, top, right, bottom, pagePaint);
            canvas.drawRect(left, top, right, bottom, edgePaint);
        }
    }
}
