/*
 * Adds the same margin, read once from the item_margin dimension in pixels, on all four sides of
 * every item, so neighbouring items end up two margins apart.
 */
package com.ixdetix.screenmirroring.rs.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdetix.screenmirroring.app.R;

public class ItemMarginDecoration extends RecyclerView.ItemDecoration {
    private int margin;

    public ItemMarginDecoration(Context context) {
        margin = context.getResources().getDimensionPixelSize(R.dimen.item_margin);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(margin, margin, margin, margin);
    }
}
