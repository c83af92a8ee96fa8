/*
 * A Scroller that multiplies each duration passed to the five-argument startScroll by an
 * adjustable factor.
 */
package com.ixdetix.screenmirroring.rs.utils;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScroller extends Scroller {
    private double durationFactor = 1D;

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * Set the factor by which the duration will change
     */
    public void setDurationFactor(double scrollFactor) {
        durationFactor = scrollFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // For example, 250 ms with a factor of 2.0 gives 500 ms. The int cast truncates, so 333 *
        // 0.5 gives 166.
        super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
    }
}
