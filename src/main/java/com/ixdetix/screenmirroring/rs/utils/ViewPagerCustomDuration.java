/*
 * A ViewPager whose page-change animation duration can be scaled. At construction it replaces the
 * pager's private mScroller, through reflection, with a DurationScroller built on the pager's own
 * static sInterpolator. setScrollDurationFactor then forwards the factor to that scroller.
 */
package com.ixdetix.screenmirroring.rs.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class ViewPagerCustomDuration extends ViewPager {
    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        postInitViewPager();
    }


    private DurationScroller scroller = null;

    // Swaps the pager's internal scroller for one with an adjustable duration.
    private void postInitViewPager() {
        // Any reflection failure is caught and ignored, which leaves the pager with its stock
        // scroller.
        try {
            Class<?> viewPager = ViewPager.class;
            Field scroller = viewPager.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = viewPager.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            // sInterpolator is a static field, so it is read with a null instance.
            this.scroller = new DurationScroller(getContext(), (Interpolator) interpolator.get(null));
            scroller.set(this, this.scroller);
        } catch (Exception e) {
        }
    }

    /**
     * Set the factor by which the duration will change
     */
    public void setScrollDurationFactor(double scrollFactor) {
        // For example, a factor of 2.0 doubles every page-change animation, and 0.5 halves it.
        scroller.setDurationFactor(scrollFactor);
    }
}
