/*
 * Binds video albums to rows that show "name (count)" and a thumbnail loaded from a video path.
 * Tapping a row starts VideoListActivity with the album's bucket id as an extra. The adapter keeps
 * the caller's list as given, so later changes to it need a notify call.
 */
package com.ixdetix.screenmirroring.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdetix.screenmirroring.app.R;
import com.ixdetix.screenmirroring.app.VideoListActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
	/**
	 * The empty list is replaced by the constructor argument; the adapter holds the caller's list
	 * itself.
	 */
	ArrayList<com.ixdetix.screenmirroring.rs.model.AlbumItem> albums = new ArrayList<>();
	private Context context;

	public AlbumAdapter(Context mContext, ArrayList<com.ixdetix.screenmirroring.rs.model.AlbumItem> albums) {
		this.context = mContext;
		this.albums = albums;
	}

	@Override
	public AlbumAdapter.AlbumViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(context).inflate(R.layout.video_album_raw, viewGroup, false);
		return new AlbumViewHolder(view);
	}

	@Override
	public void onBindViewHolder(AlbumAdapter.AlbumViewHolder viewHolder, int i) {

		String albumName = albums.get(i).albumName;
		int albumItemCount = albums.get(i).videoCount;
		String albumThumb = albums.get(i).videoPath;

		// Example: an album named Camera holding 12 videos shows as "Camera (12)".
		viewHolder.titleView.setText(albumName + " (" + albumItemCount + ")");
		Glide.with(context).load("file://" + albumThumb).into(viewHolder.thumbView);
		}

	@Override
	public int getItemCount() {
		return albums.size();
	}

	public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		TextView titleView;
		ImageView thumbView;

		public AlbumViewHolder(View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.album_row_txt_title);
			thumbView = itemView.findViewById(R.id.album_row_img_thumb);
			titleView.setSelected(true);
			titleView.setSingleLine(true);
			// The holder is its own click listener, so the row's index is looked up when it is
			// tapped rather than when it is bound.
			itemView.setOnClickListener(this);
		}


		@Override
		public void onClick(View view) {
           // Sends the bucket id, not the name shown in the row, under the "AlbumName" key, since
           // VideoListActivity queries bucket_id with it; starting without FLAG_ACTIVITY_NEW_TASK
           // needs an Activity context.
           String bucketId = albums.get(getAdapterPosition()).bucketId.trim();
			// getAdapterPosition gives the row's current index, or RecyclerView.NO_POSITION (-1)
			// while the row has none.
			Intent intent = new Intent(context, VideoListActivity.class);
			intent.putExtra("AlbumName", bucketId);
			context.startActivity(intent);
		}
	}
}
