/*
 * Lists audio files with a title, an HH:MM:SS duration and a fixed icon. Tapping a row stores its
 * path and duration in the static GuideStrings fields. It then asks the system to open the file in
 * an audio app through a FileProvider content URI. Any failure while opening is caught and
 * ignored, so the tap then does nothing. The list field is static, so the newest adapter's list is
 * the one every instance reads.
 */
package com.ixdetix.screenmirroring.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdetix.screenmirroring.app.GuideStrings;
import com.ixdetix.screenmirroring.app.R;
import com.ixdetix.screenmirroring.rs.model.AudioItem;

import java.io.File;
import java.util.List;

public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.AudioViewHolder> {
    /**
     * Static: each constructor replaces the list seen by every instance of this adapter.
     */
    public static List<AudioItem> audioList;

    Context context;

    public AudioListAdapter(Context context,List<AudioItem> audiolist) {
        this.audioList = audiolist;
        this.context =context;
    }

    @Override
    public int getItemCount() {
        return audioList.size();
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_item,parent,false);
        return new AudioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AudioViewHolder holder, int position) {


        final AudioItem item = audioList.get(position);
        holder.titleView.setText(item.title);


        //Convert milliseconds to Hours,minutes and seconds.
        String time = formatDuration(item.duration/1000);
        holder.durationView.setText(time);
        // Every row gets the same audio icon rather than per-file art.
        holder.thumbView.setBackgroundResource(R.drawable.ic_audio);


        // A new listener is set on each bind, so a recycled row opens the item it currently shows.
        holder.menuCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // openAudio reads the path from this shared field, so it must be set first.
                GuideStrings.selectedAudioPath =item.path.trim();
                GuideStrings.selectedAudioDuration = item.duration;
                openAudio();

            }



        });

    }


 private  void  openAudio(){

     try {

         File file = new File(GuideStrings.selectedAudioPath);
         // The authority is the package name plus ".provider" and must match a provider declared
         // in the manifest; getUriForFile throws IllegalArgumentException for a file outside the
         // provider's configured paths, and the catch below absorbs it.
         Uri fileuri = FileProvider.getUriForFile(context, context.getPackageName()+".provider", file);
         Intent openIntent = new Intent();
         openIntent.setAction(Intent.ACTION_VIEW);
         openIntent.setDataAndType(fileuri, "audio/*");
         // Grants the receiving app read access to the content URI, which it could not open
         // otherwise.
         openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
         // ActivityNotFoundException, thrown when no app handles audio, is also swallowed by the
         // catch.
         context.startActivity(openIntent);
     }catch (Exception ignore){

     }


    }
     /**
      * Splits a count of seconds into two-digit hours, minutes and seconds; 3725 gives 1 hour with
      * 125 left over, which is 2 minutes 5 seconds, "01:02:05"; 100 hours or more widens the hours
      * field.
      */
     private  String formatDuration(int duration){

    int hours = duration/3600;
    int remainder = duration % 3600;
    int minutes = remainder/60;
    int seconds = remainder % 60;

    String timeString = String.format("%02d",hours)+":"+String.format("%02d",minutes)+":"+String.format("%02d",seconds);
    return timeString;

 }

    public class AudioViewHolder extends RecyclerView.ViewHolder {


        TextView titleView,artistView,durationView;
        ImageView thumbView;
        RelativeLayout menuCard;

        public AudioViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.audio_name);
            artistView = itemView.findViewById(R.id.artist_name);
            durationView = itemView.findViewById(R.id.audio_duration);
            thumbView = itemView.findViewById(R.id.audio_thumbneil);
            menuCard=itemView.findViewById(R.id.menu_item_card_view);
        }
    }
}
