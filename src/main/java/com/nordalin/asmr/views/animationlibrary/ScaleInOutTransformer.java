/*
 * Shrinks pages by their distance from position 0, scaling about the left edge for negative
 * positions and the right edge otherwise: position -0.25 gives scale 0.75.
 */
package com.nordalin.asmr.views.animationlibrary;

import android.view.View;

public class ScaleInOutTransformer extends ABaseTransformer {
	@Override
	protected void onTransform(View view, float position) {
		float pivotX = position < 0f ? 0f: view.getWidth();
		float pivotY = view.getHeight() / 2f;
		view.setPivotX(pivotX);
		view.setPivotY(pivotY);
		float scale = position < 0f ? 1f + position : 1f - position;
		view.setScaleX(scale);
		view.setScaleY(scale);
	}
}
