package com.nordalin.asmr.views.animationlibrary;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Base of the page transformers: each page is first reset to a plain state, then the subclass
 * applies its effect. Position is the page's offset from the centre in page widths (0 = current
 * page, -1 = one page left, 1 = one page right).
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer {

    /**
     * Applies the effect to a page already reset by onPreTransform.
     */
    protected abstract void onTransform(View view, float position);

    /**
     * False keeps pages in place (the pager's own slide is cancelled out), so the effect alone
     * moves them; true lets them slide as usual.
     */
    protected boolean isPagingEnabled() {
        return false;
    }

    @Override
    public void transformPage(View page, float position) {
        onPreTransform(page, position);
        onTransform(page, position);
    }

    /**
     * Clears what an earlier transform left on a reused page and hides pages further than one
     * page away.
     */
    protected void onPreTransform(View page, float position) {
        page.setRotationX(0f);
        page.setRotationY(0f);
        page.setRotation(0f);
        page.setScaleX(1f);
        page.setScaleY(1f);
        page.setPivotX(0f);
        page.setPivotY(0f);
        page.setTranslationY(0f);
        page.setTranslationX(isPagingEnabled() ? 0f : -page.getWidth() * position);
        page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
    }
}
