package com.gn.nazapad.view.pictureviewer;

import android.view.MotionEvent;

/**
 * Common contract for the gesture detectors. Only the scaling detector reports true from
 * isScaling.
 */
public interface GestureDetector2 {

    /**
     * @return Whether there is a scaling gesture in progress or not.
     */
    boolean isScaling();

    boolean onTouchEvent(MotionEvent ev);

    void setGestureListener(OnGestureListener listener);

}
