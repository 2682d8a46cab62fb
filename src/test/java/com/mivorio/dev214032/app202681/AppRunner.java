/*
 * A single Robolectric test used as a launcher. It picks an activity class by the activity system
 * property, starts the local server and the two bindable services, builds and resumes the
 * activity, and waits. It then reports the title, a depth-first list of visible texts and web
 * pages, and a PNG of the whole window drawn with native graphics.
 */
package com.mivorio.dev214032.app202681;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app with Robolectric as its host (README: mvn -B test -Dtest=AppRunner -Dactivity=NAME).
 * Builds the named activity, lets it settle, prints what its screen shows and writes
 * target/NAME.png. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    @Test
    public void run() throws Exception {
        // The name is a simple class name in this test's package. asSubclass throws
        // ClassCastException if the named class is not an Activity.
        String name = System.getProperty("activity", "Custompage67951");
        Class<? extends Activity> type = Class.forName(getClass().getPackage().getName() + "." + name).asSubclass(Activity.class);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RawServer server = RawServer.player();
        ServiceHost host = new ServiceHost();
        host.bindable(AudioService.class);
        host.bindable(AudioCacheService.class);
        // setup runs create, start and resume and makes the window visible. The storage state,
        // server and services are set up first so they are in place when those callbacks run.
        Activity activity = Robolectric.buildActivity(type).setup().get();
        host.settle(1500);

        CharSequence title = activity instanceof SherlockActivity
                ? ((SherlockActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        System.out.println("Screen " + name + ": " + title);
        View decor = activity.getWindow().getDecorView();
        print(decor);

        // The decor has a size only after layout; a zero width or height would make createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target", name + ".png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: " + png.getAbsolutePath());
        server.close();
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        // WebView is itself a ViewGroup, so it is tested first to print its page rather than walk
        // its children. The isShown check above also skips everything under a hidden parent.
        if (view instanceof WebView) {
            System.out.println("  page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
