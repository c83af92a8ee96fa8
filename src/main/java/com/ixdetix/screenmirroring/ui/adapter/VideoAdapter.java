/*
 * Lists videos with their name and a thumbnail taken from the video file. Tapping a row plays a
 * push animation and stores the file path in the static GuideStrings.selectedVideoPath. It then
 * starts VideoPlayerActivity with no extras, so the player gets the path only through that shared
 * field. The adapter keeps the caller's list as given, and one Animation is shared by every row.
 */
package com.ixdetix.screenmirroring.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdetix.screenmirroring.app.GuideStrings;
import com.ixdetix.screenmirroring.app.R;
import com.ixdetix.screenmirroring.app.VideoPlayerActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
	/**
	 * Replaced by the constructor argument; the adapter uses the caller's list itself.
	 */
	ArrayList<com.ixdetix.screenmirroring.rs.model.VideoItem> videos = new ArrayList<>();
	private Context context;
	Animation pushAnimation;
	public VideoAdapter(Context mContext, ArrayList<com.ixdetix.screenmirroring.rs.model.VideoItem> videos) {
		this.context = mContext;
		this.videos = videos;
		// A single Animation, loaded once and started on whichever row is tapped.
		pushAnimation = AnimationUtils.loadAnimation(this.context,R.anim.view_push);
	}

	@Override
	public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(context).inflate(R.layout.video_list_view, viewGroup, false);
		return new VideoViewHolder(view);
	}

	@Override
	public void onBindViewHolder(VideoViewHolder viewHolder, int i) {
		String videoname = videos.get(i).name;
		String thumb = videos.get(i).path;

		viewHolder.titleView.setText(videoname);
		// The thumbnail is loaded through Glide from a file URI that points at the video itself.
		Glide.with(context).load("file://" + thumb).into(viewHolder.thumbView);
	}

	@Override
	public int getItemCount() {
		return videos.size();
	}

	public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		TextView titleView;
		ImageView thumbView;

		public VideoViewHolder(View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.video_title);
			thumbView = itemView.findViewById(R.id.thumb);
			// The holder handles its own clicks and reads the row's index at tap time through
			// getAdapterPosition.
			itemView.setOnClickListener(this);

		}


		@Override
		public void onClick(View view) {
			view.startAnimation(pushAnimation);
             // The path reaches the player through the shared static GuideStrings.selectedVideoPath,
             // not an extra, so it is set before the start and each tap overwrites it.
             String filepath = videos.get(getAdapterPosition()).path.trim();
			Log.e("Selected Video:",filepath);
             GuideStrings.selectedVideoPath = filepath;
			// The intent carries no data, so the path stored just above must be in place before
			// the player reads it.
			Intent intent = new Intent(context, VideoPlayerActivity.class);
			context.startActivity(intent);
		}
	}
}
