/*
 * Stateless helper for multi-touch events.
 */
package com.gn.nazapad.view.pictureviewer;

import android.view.MotionEvent;

/**
 * Reads the pointer index packed into the action of a pointer down or up event.
 */
public final class PointerCompat {

    private PointerCompat() {
    }

    public static int getPointerIndex(int action) {
        // Masks the index bits and shifts them down: an action of 0x0105 (ACTION_POINTER_DOWN with
        // index 1) gives 0x0100 >> 8 = 1.
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }

}
