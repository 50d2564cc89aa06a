/*
 * Scales pages about their center by position + 1 below zero and by |1 - position| otherwise.
 * Alpha is 2 - scale within [-1, 1] and 0 outside, so position -0.5 gives scale 0.5 and alpha 1.5.
 */
package com.nordalin.asmr.views.animationlibrary;

import android.view.View;

public class ZoomInTransformer extends ABaseTransformer {
	@Override
	protected void onTransform(View view, float position) {

		float scale = position < 0 ? position + 1f : Math.abs(1f - position);
		view.setScaleX(scale);
		view.setScaleY(scale);
		view.setPivotX(view.getWidth() * 0.5f);
		view.setPivotY(view.getHeight() * 0.5f);
		view.setAlpha(position < -1f || position > 1f ? 0f : 1f - (scale - 1f));
	}
}
