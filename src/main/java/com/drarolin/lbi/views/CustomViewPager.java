/*
 * Extends ViewPager with a switch, set through disableScroll, that stops it reacting to touch, and
 * forces every page change to jump without animation.
 */
package com.drarolin.lbi.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be disabled and which never animates page changes
 */
public class CustomViewPager extends ViewPager {

    private Boolean disable = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When disabled, returning false here and in onTouchEvent leaves touches to the child pages
     * and ignores drags on the pager; setCurrentItem still changes pages.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return (disable) ? false : super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return (disable) ? false : super.onTouchEvent(ev);
    }

    public void disableScroll(Boolean value) {
        disable = value;
    }

    /**
     * The smoothScroll argument is ignored; both overloads pass false.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }

}
