/*
 * A RecyclerView with its own GridLayoutManager whose column count follows the measured width
 * divided by the XML columnWidth attribute.
 */
package com.ixdetix.screenmirroring.rs.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutoFitRecyclerView extends RecyclerView {
    private GridLayoutManager layoutManager;
    /**
     * -1 means the attribute was absent, so onMeasure leaves the span count at 1.
     */
    private int columnWidth = -1;

    public AutoFitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            int[] attrsArray = {
                    android.R.attr.columnWidth
            };
            TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
            // getDimensionPixelSize converts a dp or sp value to whole pixels.
            columnWidth = array.getDimensionPixelSize(0, -1);
            array.recycle();
        }
        // Created even when attrs is null, so onMeasure always has a layout manager.
        layoutManager = new GridLayoutManager(getContext(), 1);
        setLayoutManager(layoutManager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // Ajusta el número de columnas al ancho medido.
        if (columnWidth > 0) {
            // For example, 1080 px / 300 px gives 3 columns. A width narrower than one column
            // gives 0, which is raised to 1.
            int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
            layoutManager.setSpanCount(spanCount);
        }
    }
}
