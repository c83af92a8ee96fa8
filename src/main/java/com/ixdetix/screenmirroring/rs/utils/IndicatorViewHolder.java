/*
 * Looks up the thumbnail, overlay and card views once per row so binding doesn't repeat
 * findViewById.
 */
package com.ixdetix.screenmirroring.rs.utils;

import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdetix.screenmirroring.app.R;

public class IndicatorViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageIndicator;
    /**
     * Package-private overlay whose background color the adapter sets to show whether the item is
     * selected.
     */
    View activeImage;
    private CardView indicatorCard;

    IndicatorViewHolder(View view) {
        super(view);
        imageIndicator = view.findViewById(R.id.imageIndicator);
        indicatorCard = view.findViewById(R.id.indicatorCard);
        activeImage = view.findViewById(R.id.activeImage);
    }
}
