/*
 * Scales and turns each ViewPager page by its position, where 0 is the centred page and ±1 a
 * neighbour.
 */
package com.telsalia.contacts.base;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Side pages turn by up to maxRotation degrees and shrink down to minScale.
 */
public class RotationPageTransformer implements ViewPager.PageTransformer {

    private final int maxRotation;
    private final float minScale;

    public RotationPageTransformer(int maxRotation, float minScale) {
        this.maxRotation = maxRotation;
        this.minScale = minScale;
    }

    @Override
    public void transformPage(View page, float position) {
        // Pages beyond one step keep the ±1 pose. With minScale 0.8 and position 0.5, scale is 0.8
        // + 0.2 × 0.5 = 0.9.
        float offset = Math.max(-1f, Math.min(1f, position));
        float scale = minScale + (1f - minScale) * (1f - Math.abs(offset));
        // A left-hand page, with negative offset, turns about its right edge.
        page.setPivotX(offset < 0 ? page.getWidth() : 0);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(maxRotation * offset);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
