package com.mivorio.dev214032.app202681;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Tracks a two-pointer gesture between the held previous event and each new one. Spans are
 * computed lazily from the stored deltas.
 */
public final class ScaleDetector
{
    Context context;
    ScaleListener listener;

    float edgeSlop;
    float currentPressure;
    float previousPressure;
    long timeDelta;
    float minSpan;
    float maxSpan;

    float focusX;
    float focusY;
    private float currentSpan;
    private float previousSpan;
    private float spanX;
    private float spanY;
    float scaleFactor;
    boolean inProgress;

    private float prevSpanX;
    private float prevSpanY;
    MotionEvent previousEvent;
    private MotionEvent prevEventCopy;
    boolean quickScaleActive;


    /**
     * Sets context and listener. Uses the scaled edge slop from
     * ViewConfiguration as the edge slop.
     *
     * @param context the application's context
     * @param listener the listener for notification of events
     */
    public ScaleDetector(Context context, ScaleListener listener) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        this.context = context;
        this.listener = listener;
        edgeSlop = configuration.getScaledEdgeSlop();
    }

    /**
     * Returns the second pointer's screen coordinate. Requires ev to carry at least two pointers.
     */
    static float getSecondPointerRawX(MotionEvent ev) {
        return (ev.getRawX() - ev.getX()) + ev.getX(1);
    }

    static float getSecondPointerRawY(MotionEvent ev) {
        return (ev.getRawY() - ev.getY()) + ev.getY(1);
    }

    /**
     * Recycles both held events and leaves previousEvent null, so it must be set again before the
     * next update(), which dereferences it.
     */
    final void reset() {
        if (previousEvent != null)
        {
            previousEvent.recycle();
            previousEvent = null;
        }
        if (prevEventCopy != null)
        {
            prevEventCopy.recycle();
            prevEventCopy = null;
        }
        quickScaleActive = false;
        inProgress = false;
    }

    /**
     * Return the distance between the two pointers of the current event.
     *
     * @return Distance between pointers in pixels.
     */
    public final float getCurrentSpan() {
        // -1 marks a span not computed since the last update(). Example: spanX 3 and spanY 4 give
        // 5.
        if (currentSpan == -1) {
            final float spanX = this.spanX;
            final float spanY = this.spanY;
            currentSpan = (float) Math.sqrt(spanX * spanX + spanY * spanY);
        }
        return currentSpan;
    }

    /**
     * Return the distance between the two pointers of the previous event.
     *
     * @return Distance between pointers in pixels.
     */
    public final float getPreviousSpan() {
        if (previousSpan == -1) {
            final float prevSpanX = this.prevSpanX;
            final float prevSpanY = this.prevSpanY;
            previousSpan = (float) Math.sqrt(prevSpanX * prevSpanX + prevSpanY * prevSpanY);
        }
        return previousSpan;
    }

    /**
     * Both ev and previousEvent must have at least two pointers. The old copy is recycled before
     * being replaced, so each pooled event is returned once.
     */
    final void update(MotionEvent ev) {
        if (prevEventCopy != null) {
            prevEventCopy.recycle();
        }
        prevEventCopy = MotionEvent.obtain(ev);

        // Invalidate cached values
        currentSpan = -1;
        previousSpan = -1;
        scaleFactor = -1;

        final MotionEvent prev = previousEvent;

        final float px0 = prev.getX(0);
        final float py0 = prev.getY(0);
        final float px1 = prev.getX(1);
        final float py1 = prev.getY(1);
        final float cx0 = ev.getX(0);
        final float cy0 = ev.getY(0);
        final float cx1 = ev.getX(1);
        final float cy1 = ev.getY(1);

        final float pvx = px1 - px0;
        final float pvy = py1 - py0;
        final float cvx = cx1 - cx0;
        final float cvy = cy1 - cy0;
        prevSpanX = pvx;
        prevSpanY = pvy;
        spanX = cvx;
        spanY = cvy;

        // The focus is the midpoint of the two pointers: x0 100 and x1 300 give cvx 200 and focusX
        // 200.
        focusX = cx0 + cvx * 0.5f;
        focusY = cy0 + cvy * 0.5f;
        timeDelta = ev.getEventTime() - prev.getEventTime();
        currentPressure = ev.getPressure(0) + ev.getPressure(1);
        previousPressure = prev.getPressure(0) + prev.getPressure(1);
    }
}
