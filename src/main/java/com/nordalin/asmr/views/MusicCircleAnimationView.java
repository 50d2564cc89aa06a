/*
 * A View whose onDraw only calls the base class, so it draws nothing of its own; having only a
 * Context constructor, it can't be inflated from XML.
 */
package com.nordalin.asmr.views;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class MusicCircleAnimationView extends View{
    public MusicCircleAnimationView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }
}
