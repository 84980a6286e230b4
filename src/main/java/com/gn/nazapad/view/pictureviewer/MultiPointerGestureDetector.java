/*
 * Extends the single-pointer detector so that drags follow one active pointer while several
 * fingers are down. It records the id of the first finger on down, and when that finger lifts
 * while another stays it moves to the other pointer and resets lastX and lastY to it, so the next
 * delta starts from the remaining finger instead of jumping. Before each event it turns the active
 * id into an index that the overridden getEventX and getEventY use, falling back to the event's
 * default coordinates when that index lookup fails.
 */
package com.gn.nazapad.view.pictureviewer;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;

@TargetApi(5)
public class MultiPointerGestureDetector extends CupcakeGestureDetector {

    private static final int INVALID_POINTER_ID = -1;
    private int activePointerId = INVALID_POINTER_ID;
    private int activePointerIndex = 0;

    public MultiPointerGestureDetector(Context context) {
        super(context);
    }

    @Override
    float getEventX(MotionEvent event) {
        // findPointerIndex returns -1 when the id is not in the event; the resulting exception
        // falls back to getX(), the first pointer.
        try {
            return event.getX(activePointerIndex);
        } catch (Exception e) {
            return event.getX();
        }
    }

    @Override
    float getEventY(MotionEvent event) {
        try {
            return event.getY(activePointerIndex);
        } catch (Exception e) {
            return event.getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                activePointerId = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Example: with two fingers whose ids are 0 and 1, lifting the finger at index 0
                // picks index 1, so the active id becomes 1 and its position becomes the new lastX
                // and lastY.
                final int pointerIndex = PointerCompat.getPointerIndex(ev.getAction());
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    final int newPointerIndex;
                    if (pointerIndex == 0) {
                        newPointerIndex = 1;
                    } else {
                        newPointerIndex = 0;
                    }
                    activePointerId = ev.getPointerId(newPointerIndex);
                    lastX = ev.getX(newPointerIndex);
                    lastY = ev.getY(newPointerIndex);
                }
                break;
        }
        // Recomputed on every event because a pointer's index can change between events while its
        // id stays fixed; with no active id it looks up pointer id 0.
        activePointerIndex = ev.findPointerIndex(activePointerId != INVALID_POINTER_ID ? activePointerId : 0);
        return super.onTouchEvent(ev);
    }
}
