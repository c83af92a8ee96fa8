/*
 * Builds two custom views from attribute sets and inspects what they produce.
 * RoundedHorizontalProgressBar should colour its background layer from backgroundColor and its
 * progress layer from progressColor. That progress layer is a ScaleDrawable when isRounded is
 * true, and a ClipDrawable with a MULTIPLY filter when it is false. AutoFitRecyclerView should set
 * its grid span count from its measured width and columnWidth.
 */
package com.ixdetix.screenmirroring.rs.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.ixdetix.screenmirroring.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReusableViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The track is red and the progress green, and the rounded flag is passed as text, "true" or
     * "false".
     */
    private LayerDrawable bar(String rounded) {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.backgroundColor, "#ff0000")
                .addAttribute(R.attr.isRounded, rounded)
                .addAttribute(R.attr.progressColor, "#00ff00")
                .build();
        return (LayerDrawable) new RoundedHorizontalProgressBar(context, attrs).getProgressDrawable();
    }

    /**
     * Reads the background layer's GradientDrawable colour in its default state.
     */
    private static int track(LayerDrawable drawable) {
        return ((GradientDrawable) drawable.findDrawableByLayerId(android.R.id.background)).getColor().getDefaultColor();
    }

    @Test
    public void roundedProgressBarColoursItsTrackAndItsScaledFill() {
        LayerDrawable drawable = bar("true");
        assertEquals(Color.RED, track(drawable));
        ScaleDrawable fill = (ScaleDrawable) drawable.findDrawableByLayerId(android.R.id.progress);
        assertEquals(Color.GREEN, ((GradientDrawable) fill.getDrawable()).getColor().getDefaultColor());
    }

    @Test
    public void plainProgressBarColoursItsTrackAndTintsItsClippedFill() {
        LayerDrawable drawable = bar("false");
        assertEquals(Color.RED, track(drawable));
        ClipDrawable fill = (ClipDrawable) drawable.findDrawableByLayerId(android.R.id.progress);
        // The check relies on PorterDuffColorFilter equality, which compares colour and mode.
        assertEquals(new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY), fill.getColorFilter());
    }

    /**
     * Measures the grid with an exact width and a fixed 800 px height, then reads the span count
     * the layout manager ends up with.
     */
    private static int spans(AutoFitRecyclerView grid, int width) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        return ((GridLayoutManager) grid.getLayoutManager()).getSpanCount();
    }

    @Test
    public void autoFitGridFitsColumnsToItsWidthOrStaysAtOne() {
        AttributeSet columns = Robolectric.buildAttributeSet().addAttribute(android.R.attr.columnWidth, "300px").build();
        AutoFitRecyclerView grid = new AutoFitRecyclerView(context, columns);
        // 1080 / 300 gives 3 columns after integer division drops the 180 px remainder. 200 / 300
        // gives 0, yet the grid is expected to keep at least one column.
        assertEquals(3, spans(grid, 1080));
        assertEquals(1, spans(grid, 200));

        // Without a columnWidth attribute the grid stays at one column even at 1080 px.
        AutoFitRecyclerView plain = new AutoFitRecyclerView(context, Robolectric.buildAttributeSet().build());
        assertEquals(1, spans(plain, 1080));
    }
}
