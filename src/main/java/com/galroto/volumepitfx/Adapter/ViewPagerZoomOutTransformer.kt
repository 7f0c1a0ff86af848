/*
 * Zooms and fades pages as they leave the centre.
 */
package com.galroto.volumepitfx.Adapter

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Shrinks and fades the pages beside the centre one while the pager scrolls.
 */
class ViewPagerZoomOutTransformer : ViewPager.PageTransformer {
    private val MIN_SCALE = 0.85f
    private val MIN_ALPHA = 0.5f

    override fun transformPage(view: View, position: Float) {
        // Pages more than one page width from the centre are only made transparent.
        if (position < -1 || position > 1) {
            view.alpha = 0f
        } else {
            // Scale is 1 minus the distance, held at 0.85 from distance 0.15 on; distance 0.1
            // gives 0.9.
            val scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position))
            val vertMargin = view.height * (1 - scaleFactor) / 2
            val horzMargin = view.width * (1 - scaleFactor) / 2
            view.translationX = if (position < 0) horzMargin - vertMargin / 2 else -horzMargin + vertMargin / 2
            view.scaleX = scaleFactor
            view.scaleY = scaleFactor
            // Alpha maps scale 0.85 to 1 onto 0.5 to 1: scale 0.9 gives 0.5 + (0.05 / 0.15) x 0.5,
            // about 0.67.
            view.alpha = MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA)
        }
    }
}
