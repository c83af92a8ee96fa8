/*
 * Holds a gallery cell's ImageView; its package-private constructor means only adapters in this
 * package create it.
 */
package com.ixdetix.screenmirroring.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdetix.screenmirroring.app.R;

public class ImageViewHolder extends RecyclerView.ViewHolder {
	public ImageView imageView;

	ImageViewHolder(View view){
		super(view);
		imageView = view.findViewById(R.id.image);
	}

}
