/*
 * Binds a list of ImageItem thumbnails into IndicatorViewHolder rows, loads each picture with
 * Glide and dims unselected items with a translucent black overlay. Clicking a thumbnail marks its
 * item selected, rebinds the whole list so the overlays update, then reports the position through
 * OnItemSelectedListener.
 */
package com.ixdetix.screenmirroring.rs.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdetix.screenmirroring.app.R;
import com.ixdetix.screenmirroring.rs.model.ImageItem;

import java.util.ArrayList;

public class ImageIndicatorAdapter extends RecyclerView.Adapter<IndicatorViewHolder> {
    /**
     * The caller's list is kept as is, not copied, so getItemCount and binding see the caller's
     * later changes.
     */
    ArrayList<ImageItem> items;
    Context context;
    private final OnItemSelectedListener listener;

    public ImageIndicatorAdapter(ArrayList<ImageItem> modelList,
                                 Context mainContext, OnItemSelectedListener listener) {
        this.items = modelList;
        this.context = mainContext;
        this.listener = listener;
    }

    @Override
    public IndicatorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(IndicatorViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public IndicatorViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View newView;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row view itself.
        newView = inflater.inflate(R.layout.images_inner_holder, parent, false);

        return new IndicatorViewHolder(newView);
    }

    public void bindHolder(final IndicatorViewHolder holder, int position) {
        final ImageItem image = items.get(position);

        // "#00000000" is fully transparent, so the selected image shows clearly. "#8c000000" is
        // black at alpha 0x8c (140/255, about 55%), which dims the rest.
        holder.activeImage.setBackgroundColor(Color.parseColor(
                image.getSelected() ? "#00000000" : "#8c000000"
        ));

        // The constructor's context scopes the Glide request, and centerCrop fills the indicator
        // view and trims the overflow.
        com.bumptech.glide.Glide.with(context)
                .load(image.getPicturePath())
                .apply((new com.bumptech.glide.request.RequestOptions()).centerCrop())
                .into(holder.imageIndicator);

        holder.imageIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the clicked item's flag changes here. notifyDataSetChanged rebinds every
                // row so each overlay matches its item's current flag.
                image.setSelected(true);
                notifyDataSetChanged();
                listener.onItemSelected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
