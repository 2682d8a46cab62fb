/*
 * Shows one asset photo with its title and caption. The fragment is built only from its arguments
 * bundle, which newInstance fills and setTextVisible keeps up to date. onCreateView decodes the
 * photo, picks its scale type and puts two listeners on it. The touch listener feeds two-finger
 * moves to a ScaleDetector and records whether the gesture was a pinch. The click listener asks
 * the Gallery12478 activity to toggle the texts only when the gesture was not a pinch. onScale
 * applies the running zoom factor to the photo on both axes.
 */
package com.mivorio.dev214032.app202681;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * One photo from the assets with its title and caption. A tap toggles the texts of the pages on
 * screen; two fingers zoom the photo.
 */
public final class PhotoViewerFragment extends Fragment implements ScaleListener {
    private View texts;
    private ImageView photo;
    private ScaleDetector scaleDetector;
    /**
     * The running zoom: the product of every span ratio so far, where 1 is the photo's laid-out
     * size.
     */
    float scale = 1f;
    /** The gesture under way has had two fingers, so its end is no tap. */
    private boolean pinched;

    /**
     * displayOption 1 crops the photo to fill its view and any other value fits it whole; visible
     * is the texts' starting state.
     */
    public static PhotoViewerFragment newInstance(String photoPath, String title, String caption, boolean visible, int displayOption) {
        Bundle arguments = new Bundle();
        arguments.putString("photoPath", photoPath);
        arguments.putString("title", title);
        arguments.putString("caption", caption);
        arguments.putBoolean("visible", visible);
        arguments.putInt("displayOption", displayOption);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        texts = view.findViewById(R.id.texts);
        ((TextView) view.findViewById(R.id.title)).setText(arguments.getString("title"));
        ((TextView) view.findViewById(R.id.caption)).setText(arguments.getString("caption"));
        setTextVisible(arguments.getBoolean("visible"));

        photo = (ImageView) view.findViewById(R.id.photo);
        photo.setScaleType(arguments.getInt("displayOption") == 1 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        try {
            // An asset that cannot be opened leaves the view with no bitmap, and the texts are
            // still set.
            InputStream in = getActivity().getAssets().open(arguments.getString("photoPath"));
            photo.setImageBitmap(BitmapFactory.decodeStream(in));
            in.close();
        } catch (IOException e) {
        }
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This runs after the touch listener has seen the same gesture's ACTION_UP, so
                // pinched is already final. For example, down, second finger down, moves, lifts
                // and up keep pinched true, and the tap is ignored.
                if (!pinched) {
                    ((Gallery12478) getActivity()).toggleVisible();
                }
            }
        });
        scaleDetector = new ScaleDetector(getActivity(), this);
        photo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onPhotoTouch(event);
            }
        });
        return view;
    }

    /**
     * The flag is also stored in the arguments, so a recreated fragment's onCreateView restores
     * the current state. texts is null until onCreateView has run, and until then only the flag is
     * kept.
     */
    final void setTextVisible(boolean visible) {
        getArguments().putBoolean("visible", visible);
        if (texts != null) {
            texts.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Two-pointer moves go to the scale detector, which compares each with the one before; other
     * events are left to the photo's click.
     */
    final boolean onPhotoTouch(MotionEvent event) {
        int action = event.getActionMasked();
        // Only ACTION_DOWN, which starts a gesture, clears this. Once any event of the gesture has
        // two or more pointers, it stays true through the final ACTION_UP.
        pinched = action != MotionEvent.ACTION_DOWN && (pinched || event.getPointerCount() > 1);
        if (event.getPointerCount() == 2 && action == MotionEvent.ACTION_MOVE) {
            // The photo gets its touches in its own, zoomed frame: mapped by its matrix, they are
            // in its parent's, which the zoom does not change.
            MotionEvent unzoomed = MotionEvent.obtain(event);
            unzoomed.transform(photo.getMatrix());
            // The first two-finger move only becomes the reference. Each later move is compared
            // with the one before it and then replaces it, and the replaced copy is recycled
            // because obtain made it.
            if (scaleDetector.previousEvent != null) {
                scaleDetector.update(unzoomed);
                scaleDetector.listener.onScale(scaleDetector);
                scaleDetector.previousEvent.recycle();
            }
            scaleDetector.previousEvent = unzoomed;
            return true;
        }
        // Lifting a finger or ending the gesture resets the detector before the next two-finger
        // stretch.
        if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            scaleDetector.reset();
        }
        // Multi-pointer events are consumed here. Single-pointer events return false, so the
        // view's own handling still turns a tap into a click.
        return event.getPointerCount() > 1;
    }

    @Override
    public boolean onScale(ScaleDetector detector) {
        // A zero previous span would divide by zero, so such moves leave the zoom as it is. With
        // spans of 200 then 250 the factor is 1.25 and a scale of 1.0 becomes 1.25; a later span
        // of 200 brings it back to 1.0.
        if (detector.getPreviousSpan() > 0) {
            scale *= detector.getCurrentSpan() / detector.getPreviousSpan();
            photo.setScaleX(scale);
            photo.setScaleY(scale);
        }
        return true;
    }
}
