/*
 * Queries the media store's external audio table once, in onCreate, for title, duration and file
 * path sorted by title, and shows the resulting AudioItem list through an AudioListAdapter in a
 * vertical RecyclerView. A custom toolbar replaces the action bar, showing its own title view and
 * a back arrow. The casting menu item opens the cast dialog, and both the arrow and the system
 * back key leave through onBackPressed.
 */
package com.ixdetix.screenmirroring.app;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdetix.screenmirroring.rs.model.AudioItem;
import com.ixdetix.screenmirroring.ui.adapter.AudioListAdapter;

import java.util.ArrayList;

/**
 * Lists the device's audio files; tapping one opens it in another app (AudioListAdapter).
 */
public class AudiosListActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    ActionBar actionBar;
    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GuideStrings.transitionForward(this);
        // The layout must be set before initToolbar and the findViewById calls below, which look
        // their views up in it.
        setContentView(R.layout.activity_audios_list);
        initToolbar();
        recyclerView = findViewById(R.id.audio_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list is loaded synchronously on the main thread and handed to the adapter once;
        // nothing here reloads it while the screen stays open.
        recyclerView.setAdapter(new AudioListAdapter(this, loadAudios()));
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        titleView = findViewById(R.id.toolbar_title);
        titleView.setText("Audios List");
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The built-in title is hidden so that only titleView's text shows in the toolbar.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back_arrow);
    }

    /**
     * One AudioItem per row of the external audio table: title, duration in ms and file path.
     */
    private ArrayList<AudioItem> loadAudios() {
        ArrayList<AudioItem> audios = new ArrayList<>();
        // The order here fixes the column indexes read below: 0 is the title, 1 the duration, 2
        // the path.
        String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA};
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Audio.Media.TITLE + " ASC");
        // ContentResolver.query can return null, and in that case the screen shows an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AudioItem item = new AudioItem();
                item.title = cursor.getString(0);
                item.duration = cursor.getInt(1);
                item.path = cursor.getString(2);
                audios.add(item);
            }
            cursor.close();
        }
        return audios;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.casting_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar arrow reuses the back path, so both ways out behave alike.
                onBackPressed();
                break;
            case R.id.action_casting:
                CastSettingsHelper.showCastDialog(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        GuideStrings.transitionBack(this);
    }
}
