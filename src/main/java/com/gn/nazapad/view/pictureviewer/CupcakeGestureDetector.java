/*
 * Turns a single-pointer touch stream into drag and fling callbacks on an OnGestureListener. A
 * drag starts only once the finger has moved at least the system touch slop from the last stored
 * point; after that each move reports the delta since the previously reported position. A
 * VelocityTracker is obtained on down, fed during the drag and recycled on up or cancel; on up, a
 * drag whose faster axis reaches the system minimum fling velocity produces onFling. getEventX and
 * getEventY are the hooks that MultiPointerGestureDetector overrides to read the active pointer.
 */
package com.gn.nazapad.view.pictureviewer;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class CupcakeGestureDetector implements GestureDetector2 {

    private static final String TAG = "CupcakeGestureDetector";

    /**
     * Position of the last reported drag point; it stays at the down point until dragging begins,
     * so the first onDrag delta includes the whole slop distance.
     */
    float lastX;
    float lastY;

    final float touchSlop;
    final float minFlingVelocity;
    private VelocityTracker velocityTracker;
    private boolean dragging;

    @Override
    public void setGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }

    /**
     * Called without a null check during drags and flings, so setGestureListener must run before
     * touches arrive.
     */
    protected OnGestureListener listener;

    public CupcakeGestureDetector(Context context) {

        final ViewConfiguration configuration = ViewConfiguration
                .get(context);
        // Both thresholds come from ViewConfiguration scaled for the screen density, so they are
        // in pixels.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    float getEventX(MotionEvent event) {
        return event.getX();
    }

    float getEventY(MotionEvent event) {
        return event.getY();
    }

    @Override
    public boolean isScaling() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A fresh tracker is obtained on each down.
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(event);
                } else {
                    Log.i(TAG, "Velocity tracker is null");
                }

                lastX = getEventX(event);
                lastY = getEventY(event);
                dragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                final float x = getEventX(event);
                final float y = getEventY(event);
                final float dx = x - lastX;
                final float dy = y - lastY;

                if (!dragging) {
                    // Use Pythagoras to see if drag length is larger than
                    // touch slop
                    dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }
                if (dragging) {
                    listener.onDrag(dx, dy);

                    lastX = x;
                    lastY = y;
                    if (null != velocityTracker) {
                        velocityTracker.addMovement(event);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (null != velocityTracker) {
                        lastX = getEventX(event);
                        lastY = getEventY(event);

                        // Compute velocity in pixels per second
                        velocityTracker.addMovement(event);
                        // The argument 1000 makes the velocities come out in pixels per second,
                        // matching the units of minFlingVelocity.
                        velocityTracker.computeCurrentVelocity(1000);

                        final float vX = velocityTracker.getXVelocity(), vY = velocityTracker
                                .getYVelocity();

                        // If the velocity is at least minVelocity, call
                        // listener
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            // Velocities are passed negated, so the listener receives the
                            // direction opposite to the finger's motion.
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
                }

                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }

        // Always consumes the event, including actions that fall through every case.
        return true;
    }

}
