package com.gn.nazapad.view.pictureviewer;

/**
 * Receives what the GestureDetector2 detectors recognise.
 */
public interface OnGestureListener {

    /**
     * A drag by dx, dy pixels since the last report.
     */
    void onDrag(float dx, float dy);

    /**
     * The finger left the screen at startX, startY. The velocities are in pixels per second and
     * negated: a finger moving right gives a negative velocityX.
     */
    void onFling(float startX, float startY, float velocityX, float velocityY);

    /**
     * A pinch changed the span by scaleFactor since the last report, around focusX, focusY.
     */
    void onScale(float scaleFactor, float focusX, float focusY);

}
