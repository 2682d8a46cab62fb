/*
 * Shows the photo thumbnails in a grid through IndexGridAdapter and sends taps to
 * IndexItemClickListener. A long press passes the photo at that grid position to
 * Gallery12478.setWallpaper. Its own wallpaperPending flag and receiver guard the change in the
 * same way as in the viewer.
 */
package com.mivorio.dev214032.app202681;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * The gallery's grid of thumbnails. A tap opens the photo in the viewer; a long press sets it as
 * the wallpaper.
 */
public class Gallery12478_Index extends SherlockActivity {
    int thumbnailSize;
    boolean wallpaperPending;
    private IndexWallpaperSetReceiver wallpaperReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery12478_index);
        thumbnailSize = getResources().getDimensionPixelSize(R.dimen.thumbnail_size);

        GridView grid = (GridView) findViewById(R.id.grid);
        grid.setAdapter(new IndexGridAdapter(this, this));
        grid.setOnItemClickListener(new IndexItemClickListener(this));
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions must line up with the photo-file array; returning true consumes
                // the long press, so no tap follows it.
                setWallpaper(getResources().getStringArray(R.array.Gallery12478_photo_files)[position]);
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBarHelper.inflateCommonMenu(getSupportMenuInflater(), menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    final void setWallpaper(String photoFile) {
        // A long press while a change is running does nothing.
        if (wallpaperPending) {
            return;
        }
        wallpaperPending = true;
        wallpaperReceiver = new IndexWallpaperSetReceiver(this);
        // Registered before the thread starts, so the broadcast can't come first.
        registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        // The path uses the viewer's folder, so both screens read the same assets.
        Gallery12478.setWallpaper(this, Gallery12478.PHOTO_FOLDER + photoFile, new Runnable() {
            @Override
            public void run() {
                showToast(Gallery12478_Index.this, getString(R.string.wallpaper_failed));
                endWallpaperChange(Gallery12478_Index.this);
            }
        });
    }

    static void showToast(Gallery12478_Index index, String message) {
        Toast.makeText(index, message, Toast.LENGTH_SHORT).show();
    }

    static void endWallpaperChange(Gallery12478_Index index) {
        index.wallpaperPending = false;
        // Called once per change, by the receiver or by the failure callback, and has to follow
        // the registerReceiver above.
        index.unregisterReceiver(index.wallpaperReceiver);
        index.wallpaperReceiver = null;
    }
}
