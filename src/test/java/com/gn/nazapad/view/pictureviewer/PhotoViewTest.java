/*
 * Feeds a PhotoView in a Robolectric activity with hand-built finger events: first a two-finger
 * spread that must raise the scale, then a quick one-finger drag whose motion must go on after the
 * finger lifts. Idling the main looper runs the posted layout and fling frames before the view is
 * read.
 */
package com.gn.nazapad.view.pictureviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The picture viewer's gestures, through its detectors: a pinch zooms, a fast drag flings on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewTest {

    /** A finger event; xy holds each pointer's x and y. */
    private static MotionEvent touch(long time, int action, float... xy) {
        // Two floats per pointer; an odd trailing value is dropped by the integer division, e.g.
        // six values give three pointers.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids equal the pointer index, so a finger keeps the same id across events as long as
            // its index stays the same.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Down time is 0 for every event, precision is 1, and meta state, button state, device id,
        // edge flags and flags are all 0.
        return MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void aPinchZoomsInAndAFastDragFlingsOnAfterTheFingerLeaves() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoView view = new PhotoView(activity);
        view.setImageBitmap(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        activity.setContentView(view, new ViewGroup.LayoutParams(400, 400));
        // Lets the layout pass run; a 400-pixel square bitmap in a 400-pixel view starts at scale
        // 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1f, view.getScale(), 0.001f);

        // Pointer index 1 goes into the action's index bits, marking the second finger as the one
        // going down.
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        view.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 100, 200));
        view.dispatchTouchEvent(touch(10, second, 100, 200, 300, 200));
        for (int step = 1; step <= 4; step++) {
            // Each step moves both fingers 20 px outward, so the span runs 240, 280, 320, 360 at
            // 30, 50, 70 and 90 ms.
            view.dispatchTouchEvent(touch(10 + 20 * step, MotionEvent.ACTION_MOVE, 100 - 20 * step, 200, 300 + 20 * step, 200));
        }
        view.dispatchTouchEvent(touch(100, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 200, 380, 200));
        view.dispatchTouchEvent(touch(110, MotionEvent.ACTION_UP, 20, 200));
        // the span grew from 200 to 360; the detector starts counting once it has grown past its slop
        float zoomed = view.getScale();
        // The upper bound is the full span ratio 360 / 200 = 1.8.
        assertTrue("zoomed in by the pinch: " + zoomed, zoomed > 1.4f && zoomed <= 1.8f);

        view.dispatchTouchEvent(touch(1000, MotionEvent.ACTION_DOWN, 300, 200));
        for (int step = 1; step <= 3; step++) {
            // Moves 20 px left every 10 ms, to 280, 260 and 240 at 1010 to 1030 ms: about 2000 px
            // per second.
            view.dispatchTouchEvent(touch(1000 + 10 * step, MotionEvent.ACTION_MOVE, 300 - 20 * step, 200));
        }
        view.dispatchTouchEvent(touch(1035, MotionEvent.ACTION_UP, 240, 200));
        float released = view.getDisplayRect().left;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        float settled = view.getDisplayRect().left;
        assertTrue("the fling carried the picture on to the left: " + released + " -> " + settled, settled < released - 10);
        // A right edge at 400 means the picture's edge has come to rest on the view's edge.
        assertEquals("and stopped at its right edge", 400f, view.getDisplayRect().right, 0.5f);
    }
}
