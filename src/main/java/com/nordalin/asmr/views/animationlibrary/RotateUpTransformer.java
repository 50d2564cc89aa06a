/*
 * Tilts pages about their top-center point by ROT_MOD degrees per unit of position, with
 * horizontal translation reset to 0: position 1 gives -15 degrees.
 */
package com.nordalin.asmr.views.animationlibrary;

import android.view.View;

public class RotateUpTransformer extends ABaseTransformer {
    private static final float ROT_MOD = -15f;

    @Override
    protected void onTransform(View view, float position) {
        final float width = view.getWidth();
        final float rotation = ROT_MOD * position;

        view.setPivotX(width * 0.5f);
        view.setPivotY(0);
        view.setTranslationX(0);
        view.setRotation(rotation);
    }

    @Override
    protected  boolean isPagingEnabled() {
        return true;
    }
}
