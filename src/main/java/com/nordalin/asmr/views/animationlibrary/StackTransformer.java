/*
 * Leaves pages at negative positions in place and shifts the rest by minus width times position:
 * width 1080 at position 0.5 moves -540.
 */
package com.nordalin.asmr.views.animationlibrary;

import android.view.View;

public class StackTransformer extends ABaseTransformer {

	@Override
	protected void onTransform(View view, float position) {
		position = position < 0f ? 0f : -view.getWidth() * position;
		view.setTranslationX(position);
	}
}
