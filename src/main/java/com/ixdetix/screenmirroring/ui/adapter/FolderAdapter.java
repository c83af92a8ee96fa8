/*
 * Shows picture folders as cards with a center-cropped cover image and a "name (count)" label.
 * Tapping a cover plays a push animation and passes the folder's path and name to a
 * GalleryItemListener. All rows share one Animation loaded in the constructor.
 */
package com.ixdetix.screenmirroring.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdetix.screenmirroring.app.R;
import com.ixdetix.screenmirroring.rs.model.FolderItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
	private ArrayList<FolderItem> folders;
	private Context context;
	private GalleryItemListener listener;
	/**
	 * A single Animation instance, loaded once and started on whichever cover is tapped.
	 */
	Animation pushAnimation;

	public FolderAdapter(ArrayList<FolderItem> folders, Context context, GalleryItemListener listener) {
		this.folders = folders;
		this.context = context;
		this.listener = listener;
		pushAnimation = AnimationUtils.loadAnimation(context,R.anim.view_push);
	}

	@Override
	public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_folder_item, parent,false);
		return new FolderViewHolder(view);
	}

	@Override
	public void onBindViewHolder(FolderViewHolder holder, int position) {
		final FolderItem item = folders.get(position);
		// centerCrop fills the cover view and trims whatever overflows.
		Glide.with(context)
				.load(item.getCoverPath())
				.apply(new RequestOptions()
						.centerCrop())
				.into(holder.coverView);
		// Example: a folder named Camera with 34 pictures shows as "Camera (34) ", including the
		// trailing space.
		String folInfo = item.getName()+" ("+item.getNumberOfPics()+") ";
		holder.nameView.setText(folInfo);

		// Only the cover image takes clicks; the item is captured when the row is bound, and
		// rebinding replaces the listener.
		holder.coverView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(pushAnimation);
				// The listener is called right away, without waiting for the animation to finish.
				listener.onFolderSelected(item.getPath(), item.getName());
			}
		});
	}

	@Override
	public int getItemCount() {
		return folders.size();
	}

	public  class FolderViewHolder extends RecyclerView.ViewHolder {
		ImageView coverView;
		TextView nameView;
		CardView cardView;
		public FolderViewHolder(View itemView) {
			super(itemView);
			coverView = itemView.findViewById(R.id.folderPic);
			nameView = itemView.findViewById(R.id.folderName);
			cardView = itemView.findViewById(R.id.folderCard);
		}
	}


}
