/*
 * Clips an ImageView to a circle: the circle is rebuilt when the size changes and applied around
 * the normal image drawing, so any drawable shows round.
 */
package com.nordalin.asmr.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：ImageView whose content is clipped to the largest circle inside its padding, so any
 * drawable (Glide bitmaps, placeholders, resources) shows round.
 */
public class CircleImageView extends ImageView {

    private final Path circlePath = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: 100×80 with padding 10 on every side gives content 80×60, centre (50, 40) and
        // radius 30.
        float contentWidth = w - getPaddingLeft() - getPaddingRight();
        float contentHeight = h - getPaddingTop() - getPaddingBottom();
        // reset drops the old circle; without it each size change would add another circle to the
        // path.
        circlePath.reset();
        circlePath.addCircle(getPaddingLeft() + contentWidth / 2f, getPaddingTop() + contentHeight / 2f,
                Math.min(contentWidth, contentHeight) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving before clipPath and restoring after keeps the clip to this view's own drawing.
        int saveCount = canvas.save();
        canvas.clipPath(circlePath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
