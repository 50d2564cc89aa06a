package com.nordalin.asmr.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 滑动关闭的布局：a horizontal drag on the touch view moves the whole layout with the finger;
 * released past a third of the width it reports onSlidingFinish, otherwise it springs back.
 */
public class SlidingFinishLayout extends RelativeLayout implements View.OnTouchListener {

    public interface OnSlidingFinishListener {
        void onSlidingFinish();
    }

    private OnSlidingFinishListener onSlidingFinishListener;
    private float downX;

    public SlidingFinishLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSlidingFinishListener(OnSlidingFinishListener onSlidingFinishListener) {
        this.onSlidingFinishListener = onSlidingFinishListener;
    }

    /**
     * Only drags that start on this view move the layout.
     */
    public void setTouchView(View touchView) {
        touchView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                scrollTo((int) (downX - event.getRawX()), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float distance = Math.abs(event.getRawX() - downX);
                if (event.getAction() == MotionEvent.ACTION_UP && distance > getWidth() / 3f
                        && onSlidingFinishListener != null) {
                    onSlidingFinishListener.onSlidingFinish();
                } else {
                    scrollTo(0, 0);
                }
                break;
        }
        return true;
    }
}
