/*
 * Rotates pages about their right edge for negative positions and their left edge otherwise, by 90
 * degrees per unit: position -0.5 gives -45.
 */
package com.nordalin.asmr.views.animationlibrary;

import android.view.View;

public class CubeOutTransformer extends ABaseTransformer {

	@Override
	protected void onTransform(View view, float position) {
		view.setPivotX(position < 0f ? view.getWidth() : 0f);
		view.setPivotY(view.getHeight() * 0.5f);
		view.setRotationY(90f * position);
	}

	@Override
	public boolean isPagingEnabled() {
		return true;
	}
}
