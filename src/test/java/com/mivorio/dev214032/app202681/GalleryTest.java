/*
 * Robolectric tests for the photo grid (Gallery12478_Index) and the paged viewer (Gallery12478),
 * whose pages are PhotoViewerFragment views. They cover asynchronous thumbnail loading, tap and
 * pinch gestures, setting the wallpaper, and sharing through FileAssetProvider. WallpaperShadow
 * captures the wallpaper bitmap in a static field. ServiceHost.waitFor polls for work done off the
 * test thread.
 */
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

    /**
     * The "index_position" extra picks the starting page, and setup() takes the activity through
     * its full lifecycle.
     */
    private static Gallery12478 viewer(int position) {
        Intent intent = new Intent().putExtra("index_position", position);
        return Robolectric.buildActivity(Gallery12478.class, intent).setup().get();
    }

    private static View page(Gallery12478 gallery, int position) {
        // Uses the adapter to get the fragment at a position and returns its view, so pages next
        // to the shown one can be checked too.
        return ((PhotoViewerFragment) gallery.adapter.instantiateItem(gallery.pager, position)).getView();
    }

    private static String title(View page) {
        // Joins title and caption with a slash, for example "Green triangle/Placeholder photo 3".
        return ((TextView) page.findViewById(R.id.title)).getText() + "/" + ((TextView) page.findViewById(R.id.caption)).getText();
    }

    @Test
    public void gridShowsTheThumbnailsAndOpensTheViewer() throws Exception {
        Gallery12478_Index index = Robolectric.buildActivity(Gallery12478_Index.class).setup().get();
        GridView grid = (GridView) index.findViewById(R.id.grid);
        // All four photos must be both counted by the adapter and laid out as children.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(4, grid.getChildCount());
        ImageView thumbnail = (ImageView) grid.getChildAt(3).findViewById(R.id.thumbnail);
        // The thumbnail arrives asynchronously, and once it is shown the test expects the view's
        // tag to be cleared.
        host.waitFor(() -> thumbnail.getDrawable() != null);
        assertNull(thumbnail.getTag());

        // Clicking position 2 must open the viewer with index_position 2.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent started = shadowOf(index).getNextStartedActivity();
        assertEquals(Gallery12478.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("index_position", -1));
    }

    @Test
    public void thumbnailOfARecycledRowIsDropped() {
        ImageView view = new ImageView(Robolectric.buildActivity(Gallery12478_Index.class).get());
        // The view is now tagged for another file, so the bitmap loaded for thumb1.jpg must be
        // dropped, not shown.
        view.setTag("other.jpg");
        new ThumbnailCallback(view, "thumb1.jpg").onBitmapLoaded(new android.graphics.drawable.BitmapDrawable());
        assertNull(view.getDrawable());
    }

    @Test
    public void viewerPagesThroughThePhotos() {
        Gallery12478 gallery = viewer(2);
        assertEquals(2, gallery.pager.getCurrentItem());
        // Position 2 is the third photo, as its caption shows.
        assertEquals("Green triangle/Placeholder photo 3", title(page(gallery, 2)));
        gallery.pager.setCurrentItem(3);
        assertEquals("Orange ellipse/Placeholder photo 4", title(page(gallery, 3)));
    }

    @Test
    public void tapTogglesTitlesOfThePagesOnScreen() {
        Gallery12478 gallery = viewer(1);
        View shown = page(gallery, 1);
        // A tap hides the texts on the shown page and on the neighbouring page 2; a second tap
        // shows them again.
        shown.findViewById(R.id.photo).performClick();
        assertFalse(gallery.visible);
        assertEquals(View.GONE, shown.findViewById(R.id.texts).getVisibility());
        assertEquals(View.GONE, page(gallery, 2).findViewById(R.id.texts).getVisibility());
        shown.findViewById(R.id.photo).performClick();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.texts).getVisibility());
    }

    /** Sends the activity a touch of one finger at each of xs, all at height y, as a device does. */
    private static void touch(Gallery12478 gallery, int action, float y, float... xs) {
        // Pointer ids run 0 to n-1 so each finger keeps its identity across the events of a
        // gesture.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
        }
        long now = SystemClock.uptimeMillis();
        // After pointer count, properties and coordinates come meta state 0, button state 0,
        // precisions 1, then device, edge flags, source and flags all 0.
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // Idling after each event lets posted work run before the next one arrives.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pinchFollowsTheFingersAndIsNoTap() {
        Gallery12478 gallery = viewer(0);
        View photo = page(gallery, 0).findViewById(R.id.photo);
        int[] at = new int[2];
        photo.getLocationInWindow(at);
        // Places every finger at the photo's vertical centre in window coordinates.
        float y = at[1] + photo.getHeight() / 2;
        // Puts pointer index 1 into the action bits, so POINTER_DOWN and POINTER_UP name the
        // second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The first finger stays, so the pager starts no drag; the second goes from 100 px away to 200.
        touch(gallery, MotionEvent.ACTION_DOWN, y, 60);
        touch(gallery, MotionEvent.ACTION_POINTER_DOWN | second, y, 60, 160);
        // The gap grows from 160 - 60 = 100 px to 260 - 60 = 200 px, so the expected scale is 200
        // / 100 = 2.
        for (int x = 160; x <= 260; x += 10) {
            touch(gallery, MotionEvent.ACTION_MOVE, y, 60, x);
        }
        assertEquals(2f, photo.getScaleX(), 0.01f);
        touch(gallery, MotionEvent.ACTION_POINTER_UP | second, y, 60, 260);
        // A new second finger placed at a 50 px gap, with no further move, must leave the scale at
        // 2.
        touch(gallery, MotionEvent.ACTION_POINTER_DOWN | second, y, 60, 110);
        touch(gallery, MotionEvent.ACTION_MOVE, y, 60, 110);
        assertEquals(2f, photo.getScaleX(), 0.01f);
        touch(gallery, MotionEvent.ACTION_POINTER_UP | second, y, 60, 110);
        touch(gallery, MotionEvent.ACTION_UP, y, 60);
        // The whole pinch, ending in UP, must not count as a tap, so titles stay visible; the
        // plain down and up that follow do toggle them.
        assertTrue(gallery.visible);

        touch(gallery, MotionEvent.ACTION_DOWN, y, 60);
        touch(gallery, MotionEvent.ACTION_UP, y, 60);
        assertFalse(gallery.visible);
    }

    @Test
    public void setsTheWallpaperThenToldItIsDone() throws Exception {
        Gallery12478 gallery = viewer(1);
        // The static capture is cleared first so the wait below sees only this test's wallpaper.
        WallpaperShadow.wallpaper = null;
        assertTrue(shadowOf(gallery).clickMenuItem(R.id.set_wallpaper));
        // Choosing the menu item marks the wallpaper pending; the bitmap arrives asynchronously
        // and must be 320 px wide.
        assertTrue(gallery.wallpaperPending);
        host.waitFor(() -> WallpaperShadow.wallpaper != null);
        assertEquals(320, WallpaperShadow.wallpaper.getWidth());

        // The system's WALLPAPER_CHANGED broadcast must bring the success toast and clear the
        // pending flag.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set successfully.", ShadowToast.getTextOfLatestToast());
        assertFalse(gallery.wallpaperPending);

        // With nothing pending, a further WALLPAPER_CHANGED shows no second toast.
        new WallpaperSetReceiver(gallery).onReceive(gallery, new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        assertEquals(1, ShadowToast.shownToastCount());

        Gallery12478_Index index = Robolectric.buildActivity(Gallery12478_Index.class).setup().get();
        GridView grid = (GridView) index.findViewById(R.id.grid);
        // A long press on a grid item sets the wallpaper from the index screen as well.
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
        // The started intent wraps the real ACTION_SEND intent in EXTRA_INTENT, and the photo's
        // URI travels as EXTRA_STREAM.
        Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);

        // The provider must report the file name and a size equal to the asset's length, give the
        // JPEG type, and open the file.
        Cursor cursor = gallery.getContentResolver().query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("photo4.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(gallery.getAssets().openFd(Gallery12478.PHOTO_FOLDER + "photo4.jpg").getLength(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", gallery.getContentResolver().getType(uri));
        assertNotNull(gallery.getContentResolver().openAssetFileDescriptor(uri, "r"));

        // For a name with no asset, the cursor lacks a SIZE column and opening must throw
        // FileNotFoundException. assertTrue(false) fails the test if nothing is thrown.
        Uri unknown = Uri.parse("content://com.mivorio.dev214032.app202681.FileAssetProvider/none.jpg");
        assertEquals(-1, gallery.getContentResolver().query(unknown, null, null, null, null).getColumnIndex(OpenableColumns.SIZE));
        try {
            gallery.getContentResolver().openAssetFileDescriptor(unknown, "r");
            assertTrue(false);
        } catch (FileNotFoundException expected) {
        }
    }
}
