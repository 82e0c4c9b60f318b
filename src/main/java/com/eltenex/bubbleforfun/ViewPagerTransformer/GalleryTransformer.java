/*
 * Scales each ViewPager page by its distance from the centre: position 0 keeps scale 1, a distance
 * of 1 or more gives 0.85, and distances in between interpolate, so 0.5 gives 1 - 0.5 × 0.15 =
 * 0.925.
 */
package com.eltenex.bubbleforfun.ViewPagerTransformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 画廊效果：当前页原大小，两侧的页按离开中间的距离缩小
 */
public class GalleryTransformer implements ViewPager.PageTransformer {

    private static final float SIDE_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        float offset = Math.min(Math.abs(position), 1f);
        float scale = 1f - offset * (1f - SIDE_SCALE);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
