/*
 * Adds a flag that, when false, makes the pager ignore touches, so the user cannot swipe between
 * pages.
 */
package com.nordalin.asmr.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off; setCurrentItem still works while it is off.
 */
public class EnableScrollViewPager extends ViewPager {

    private boolean scrollEnable = true;

    public EnableScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnable(boolean scrollEnable) {
        this.scrollEnable = scrollEnable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled, super is never called, so the pager does not track the gesture and its
        // children get every event.
        return scrollEnable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false while disabled declines the touch, leaving it to the views below.
        return scrollEnable && super.onTouchEvent(ev);
    }
}
