/*
 * Builds a MyBubbleSeekBar through its config builder, lays it out at 208 by 40 pixels and draws
 * it into a bitmap with Robolectric's native graphics. It then checks the track colours on each
 * side of the thumb and how touches set the progress.
 */
package com.gn.nazapad.view.bubbleseekbar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The bubble seek bar as BubbleConfigBuilder sets it up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyBubbleSeekBarTest {

    @Test
    public void buildGivesTheBarItsRangeProgressAndColoursAndATouchMovesTheProgress() {
        MyBubbleSeekBar bar = new MyBubbleSeekBar(Robolectric.buildActivity(Activity.class).setup().get());
        bar.getConfigBuilder().min(0).max(10).progress(4).trackColor(0xFF336699).secondTrackColor(0xFFCC3300)
                .trackSize(4).secondTrackSize(8).build();
        // Exact measure specs fix the size, so the pixel positions checked below are known.
        bar.measure(View.MeasureSpec.makeMeasureSpec(208, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 208, 40);
        Bitmap drawn = Bitmap.createBitmap(208, 40, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));
        // the track runs from x 4 to 204, so progress 4 of 10 puts the thumb at x 84
        assertEquals("second track left of the thumb", 0xFFCC3300, drawn.getPixel(60, 20));
        assertEquals("track right of the thumb", 0xFF336699, drawn.getPixel(120, 20));
        assertEquals(4f, bar.getProgress(), 0);

        // x 154 is 150 pixels along the 200-pixel track that starts at x 4. That is 150 / 200 of
        // 10, so the progress is 7.5.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 154, 20, 0));
        assertEquals("three quarters along", 7.5f, bar.getProgress(), 0.01f);
        // x 400 lies past the track's end at 204, so the progress stops at max.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 400, 20, 0));
        assertEquals("no further than max", 10f, bar.getProgress(), 0);
    }
}
