/*
 * Shows picture thumbnails, center-cropped, each with a transition name built from its position.
 * Tapping one plays a push animation and passes the holder, its position and the adapter's whole
 * list to a GalleryItemListener. The list passed on is the adapter's own, not a copy.
 */
package com.ixdetix.screenmirroring.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdetix.screenmirroring.app.R;
import com.ixdetix.screenmirroring.rs.model.ImageItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class GalleryImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {
	private ArrayList<ImageItem> images;
	private Context context;
	/**
	 * Final, set once in the constructor; every tap is reported to it.
	 */
	private final GalleryItemListener listener;
	Animation pushAnimation;

	public GalleryImageAdapter(ArrayList<ImageItem> images, Context context, GalleryItemListener listener) {
		this.images = images;
		this.context = context;
		this.listener = listener;
		pushAnimation = AnimationUtils.loadAnimation(this.context,R.anim.view_push);
	}

	@Override
	public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_images_holder_item, parent,false);
		return new ImageViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ImageViewHolder holder, final int position) {
		final ImageItem item = images.get(position);

		Glide.with(context)
				.load(item.getPicturePath())
				.apply(new RequestOptions()
						.centerCrop())
				.into(holder.imageView);
		// Example: position 7 gets the transition name "7_image", so names are unique within one
		// list.
		ViewCompat.setTransitionName(holder.imageView, String.valueOf(position)+"_image");
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				v.startAnimation(pushAnimation);
				// The position is captured when the row is bound, and a rebind sets a new listener
				// with the new position.
				listener.onImageSelected(holder, position, images);
			}
		});
	}

	@Override
	public int getItemCount() {
		return images.size();
	}


}
