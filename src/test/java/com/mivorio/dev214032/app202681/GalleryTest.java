package com.mivorio.dev214032.app202681;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class)
public class GalleryTest {
    private final ServiceHost host = new ServiceHost();

    private static Gallery12478 viewer(int position) {
        Intent intent = new Intent().putExtra("index_position", position);
        return Robolectric.buildActivity(Gallery12478.class, intent).setup().get();
    }

    private static View page(Gallery12478 gallery, int position) {
        return ((PhotoViewerFragment) gallery.adapter.instantiateItem(gallery.pager, position)).getView();
    }

    private static String title(View page) {
        return ((TextView) page.findViewById(R.id.title)).getText() + "/" + ((TextView) page.findViewById(R.id.caption)).getText();
    }

    @Test
    public void gridShowsTheThumbnailsAndOpensTheViewer() throws Exception {
        Gallery12478_Index index = Robolectric.buildActivity(Gallery12478_Index.class).setup().get();
        GridView grid = (GridView) index.findViewById(R.id.grid);
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(4, grid.getChildCount());
        ImageView thumbnail = (ImageView) grid.getChildAt(3).findViewById(R.id.thumbnail);
        host.waitFor(() -> thumbnail.getDrawable() != null);
        assertNull(thumbnail.getTag());

        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent started = shadowOf(index).getNextStartedActivity();
        assertEquals(Gallery12478.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("index_position", -1));
    }

    @Test
    public void thumbnailOfARecycledRowIsDropped() {
        ImageView view = new ImageView(Robolectric.buildActivity(Gallery12478_Index.class).get());
        view.setTag("other.jpg");
        new ThumbnailCallback(view, "thumb1.jpg").onBitmapLoaded(new android.graphics.drawable.BitmapDrawable());
        assertNull(view.getDrawable());
    }

    @Test
    public void viewerPagesThroughThePhotos() {
        Gallery12478 gallery = viewer(2);
        assertEquals(2, gallery.pager.getCurrentItem());
        assertEquals("Green triangle/Placeholder photo 3", title(page(gallery, 2)));
        gallery.pager.setCurrentItem(3);
        assertEquals("Orange ellipse/Placeholder photo 4", title(page(gallery, 3)));
    }

    @Test
    public void tapTogglesTitlesOfThePagesOnScreen() {
        Gallery12478 gallery = viewer(1);
        View shown = page(gallery, 1);
        shown.findViewById(R.id.photo).performClick();
        assertFalse(gallery.visible);
        assertEquals(View.GONE, shown.findViewById(R.id.texts).getVisibility());
        assertEquals(View.GONE, page(gallery, 2).findViewById(R.id.texts).getVisibility());
        shown.findViewById(R.id.photo).performClick();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.texts).getVisibility());
    }

    private static MotionEvent twoFingers(int action, float x0, float x1) {
        MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        coords[0].x = x0;
        coords[1].x = x1;
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchScalesThePhoto() {
        Gallery12478 gallery = viewer(0);
        View photo = page(gallery, 0).findViewById(R.id.photo);
        photo.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 100, 200));
        photo.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 100, 300));
        assertEquals(2f, photo.getScaleX(), 0.001f);
        photo.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP, 100, 300));
        photo.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 100, 400));
        assertEquals(2f, photo.getScaleX(), 0.001f);
    }

    @Test
    public void setsTheWallpaperThenToldItIsDone() throws Exception {
        Gallery12478 gallery = viewer(1);
        WallpaperShadow.wallpaper = null;
        assertTrue(shadowOf(gallery).clickMenuItem(R.id.set_wallpaper));
        assertTrue(gallery.wallpaperPending);
        host.waitFor(() -> WallpaperShadow.wallpaper != null);
        assertEquals(320, WallpaperShadow.wallpaper.getWidth());

        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set successfully.", ShadowToast.getTextOfLatestToast());
        assertFalse(gallery.wallpaperPending);

        new WallpaperSetReceiver(gallery, (byte) 0).onReceive(gallery, new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        assertEquals(1, ShadowToast.shownToastCount());

        Gallery12478_Index index = Robolectric.buildActivity(Gallery12478_Index.class).setup().get();
        GridView grid = (GridView) index.findViewById(R.id.grid);
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        assertTrue(index.wallpaperPending);
        index.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(index.wallpaperPending);
    }

    @Test
    public void sharedPhotoIsServedByTheProvider() throws Exception {
        Gallery12478 gallery = viewer(3);
        assertTrue(shadowOf(gallery).clickMenuItem(R.id.share));
        Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);

        Cursor cursor = gallery.getContentResolver().query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("photo4.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(gallery.getAssets().openFd(Gallery12478.PHOTO_FOLDER + "photo4.jpg").getLength(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", gallery.getContentResolver().getType(uri));
        assertNotNull(gallery.getContentResolver().openAssetFileDescriptor(uri, "r"));

        Uri unknown = Uri.parse("content://com.mivorio.dev214032.app202681.FileAssetProvider/none.jpg");
        assertEquals(-1, gallery.getContentResolver().query(unknown, null, null, null, null).getColumnIndex(OpenableColumns.SIZE));
        try {
            gallery.getContentResolver().openAssetFileDescriptor(unknown, "r");
            assertTrue(false);
        } catch (FileNotFoundException expected) {
        }
    }
}
