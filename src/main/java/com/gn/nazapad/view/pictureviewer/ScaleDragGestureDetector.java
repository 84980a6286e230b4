/*
 * Adds pinch zoom on top of the multi-pointer drag detector. Every event goes first to an Android
 * ScaleGestureDetector, whose listener forwards each valid scale factor and focus point to the
 * shared OnGestureListener, and then to the drag and fling handling of the superclass. isScaling
 * reports whether that pinch is in progress.
 */
package com.gn.nazapad.view.pictureviewer;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

@TargetApi(8)
public class ScaleDragGestureDetector extends MultiPointerGestureDetector {

    protected final ScaleGestureDetector scaleDetector;

    public ScaleDragGestureDetector(Context context) {
        super(context);

        // Create Scale Detector
        ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();

                // Returning false here leaves the step unhandled, so the ScaleGestureDetector
                // keeps the previous span and a NaN or infinite factor never reaches the listener.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
                    return false;

                listener.onScale(scaleFactor,
                        detector.getFocusX(), detector.getFocusY());

                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Accepting every begin lets each pinch proceed to onScale calls.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector arg0) {

            }
        };
        scaleDetector = new ScaleGestureDetector(context,
                scaleListener);
    }

    @Override
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The scale detector sees the event before the drag logic, so both can react to the same
        // two-finger move.
        scaleDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }
}
