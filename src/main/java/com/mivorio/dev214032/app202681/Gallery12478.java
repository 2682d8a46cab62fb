/*
 * Shows the gallery's photos in a ViewPager fed by PhotoPagerAdapter, starting at the index passed
 * in the intent. The menu acts on the photo-file array entry at the pager's current position,
 * found under PHOTO_FOLDER in the assets. A wallpaper change runs on a worker thread and holds
 * wallpaperPending and a registered receiver until the system's wallpaper-changed broadcast or a
 * failure ends it through endWallpaperChange. The grid screen uses setWallpaper as well.
 */
package com.mivorio.dev214032.app202681;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.InputStream;

/**
 * The photo viewer: one photo a page with its title and caption, opened at "index_position". Its
 * menu sets the photo shown as the wallpaper or shares it.
 */
public class Gallery12478 extends SherlockFragmentActivity {
    /**
     * Asset folder of the photos; shared URIs put the same path after the provider's authority.
     */
    static final String PHOTO_FOLDER = "Gallery12478/gallery_202681_214032_12478/";

    boolean visible = true;
    int displayOption;
    /**
     * Set while a wallpaper change runs, so a second request is ignored; endWallpaperChange clears
     * it.
     */
    boolean wallpaperPending;
    ViewPager pager;
    PhotoPagerAdapter adapter;
    private WallpaperSetReceiver wallpaperReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery12478);
        displayOption = getResources().getInteger(R.integer.Gallery12478_display_option);
        adapter = new PhotoPagerAdapter(this, getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // Without the extra, the first photo opens.
        pager.setCurrentItem(getIntent().getIntExtra("index_position", 0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.gallery_menu, menu);
        ActionBarHelper.inflateCommonMenu(getSupportMenuInflater(), menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Looked up for every menu item before the switch, so the array needs an entry for each
        // page.
        String photoFile = getResources().getStringArray(R.array.Gallery12478_photo_files)[pager.getCurrentItem()];
        switch (item.getItemId()) {
            case R.id.set_wallpaper:
                // The receiver is registered before the thread starts, so the broadcast for this
                // change can't arrive unheard.
                if (!wallpaperPending) {
                    wallpaperPending = true;
                    wallpaperReceiver = new WallpaperSetReceiver(this);
                    registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
                    // On failure no broadcast comes, so the callback ends the pending change
                    // itself.
                    setWallpaper(this, PHOTO_FOLDER + photoFile, new Runnable() {
                        @Override
                        public void run() {
                            showToast(Gallery12478.this, getString(R.string.wallpaper_failed));
                            endWallpaperChange(Gallery12478.this);
                        }
                    });
                }
                return true;
            case R.id.share:
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("image/jpeg");
                // The photo goes out as a content URI, and read permission is granted to the app
                // that receives it.
                send.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev214032.app202681.FileAssetProvider/" + PHOTO_FOLDER + photoFile));
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(send, getString(R.string.share)));
                return true;
            default:
                return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows or hides the titles and captions of the pages on screen; pages made later follow
     * visible.
     */
    final void toggleVisible() {
        visible = !visible;
        // Only the current page and one page on each side are touched; a fragment that is not
        // cached comes back null and is skipped.
        for (int i = pager.getCurrentItem() - 1; i <= pager.getCurrentItem() + 1; i++) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.getCachedFragment(i);
            if (fragment != null) {
                fragment.setTextVisible(visible);
            }
        }
    }

    /**
     * Sets an asset as the wallpaper off the UI thread; the system's wallpaper-changed broadcast
     * tells when it is done. onFailure runs on the UI thread when the photo can't be set.
     */
    static void setWallpaper(final Activity activity, final String assetPath, final Runnable onFailure) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream photo = activity.getAssets().open(assetPath);
                    try {
                        // setStream decodes and stores the image, work that is kept here off the
                        // UI thread.
                        WallpaperManager.getInstance(activity).setStream(photo);
                    } finally {
                        photo.close();
                    }
                } catch (IOException e) {
                    activity.runOnUiThread(onFailure);
                }
            }
        }).start();
    }

    static void showToast(Gallery12478 gallery, String message) {
        Toast.makeText(gallery, message, Toast.LENGTH_SHORT).show();
    }

    static void endWallpaperChange(Gallery12478 gallery) {
        gallery.wallpaperPending = false;
        // Has to follow a registerReceiver of this same object and is called once per change, by
        // the receiver or by the failure callback.
        gallery.unregisterReceiver(gallery.wallpaperReceiver);
        gallery.wallpaperReceiver = null;
    }
}
