/*
 * Checks `BitmapUtils` against real pixel values under Robolectric's native graphics mode. It
 * covers four things: blending a translucent bitmap over white, capturing a laid-out view, and
 * writing and reading PNG and JPEG files under `AppUtils.getImageDir()`. It also checks that
 * compressing leaves its target untouched when the source file is missing.
 */
package com.gn.nazapad.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** BitmapUtils: capture of a view, white backgrounds, saving and compressing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {

    /**
     * Builds a 3×2 bitmap with one translucent pixel, one opaque blue pixel and four fully
     * transparent ones.
     */
    private static Bitmap halfTransparent() {
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        bitmap.setPixel(2, 0, Color.argb(100, 200, 0, 255));
        bitmap.setPixel(0, 1, Color.BLUE);
        return bitmap;
    }

    @Test
    public void flatteningBlendsEachPixelOverWhiteInPlace() {
        // Each channel becomes channel × alpha / 255 + (255 − alpha); with alpha 100, 255 − 100 =
        // 155 is the white share.
        Bitmap flat = BitmapUtils.flattenOnWhite(halfTransparent());
        assertEquals(3, flat.getWidth());
        assertEquals(2, flat.getHeight());
        // 200 * 100 / 255 + 155 = 233; 0 gives 155; 255 stays 255
        assertEquals(Color.rgb(233, 155, 255), flat.getPixel(2, 0));
        assertEquals(Color.BLUE, flat.getPixel(0, 1));
        // A fully transparent pixel has alpha 0, so it becomes pure white.
        assertEquals(Color.WHITE, flat.getPixel(1, 1));
        // A null bitmap gives back null instead of throwing.
        assertNull(BitmapUtils.flattenOnWhite(null));
    }

    @Test
    public void captureDrawsTheViewOverWhiteAndNeedsASize() {
        View view = new View(RuntimeEnvironment.getApplication());
        // A view that was never laid out has zero width and height, so no bitmap is made.
        assertNull(BitmapUtils.captureView(view));

        view.layout(0, 0, 4, 3);
        Bitmap blank = BitmapUtils.captureView(view);
        assertEquals(4, blank.getWidth());
        // With no background set, the capture is white rather than transparent.
        assertEquals(Color.WHITE, blank.getPixel(3, 2));
        view.setBackgroundColor(Color.RED);
        assertEquals(Color.RED, BitmapUtils.captureView(view).getPixel(3, 2));
    }

    @Test
    public void savedImagesDecodeBackWithTransparencyTurnedWhiteInJpeg() {
        assertTrue(BitmapUtils.saveBitmapPng(halfTransparent(), "p.png"));
        Bitmap png = BitmapUtils.decodeBitmapFile(AppUtils.getImageDir() + "p.png");
        assertEquals(Color.BLUE, png.getPixel(0, 1));
        // PNG keeps the alpha channel, so a transparent pixel reads back as transparent.
        assertEquals(Color.TRANSPARENT, png.getPixel(1, 1));

        String jpeg = AppUtils.getImageDir() + "p.jpg";
        BitmapUtils.saveBitmapJpeg(halfTransparent(), jpeg);
        // JPEG has no alpha, and transparent areas come out white; the check allows some loss from
        // compression instead of expecting exactly 255.
        assertTrue(Color.red(BitmapUtils.decodeBitmapFile(jpeg).getPixel(1, 1)) > 240);

        String small = AppUtils.getImageDir() + "small.jpg";
        BitmapUtils.compressImage(jpeg, small);
        BitmapUtils.compressImage(AppUtils.getImageDir() + "none.png", small); // no image: nothing happens to small
        // The width 3 is the one written from `jpeg`, which shows the failed second call left
        // `small` as it was.
        assertEquals(3, BitmapUtils.decodeBitmapFile(small).getWidth());
        // Decoding a file that does not exist gives null.
        assertNull(BitmapUtils.decodeBitmapFile(AppUtils.getImageDir() + "none.png"));
    }
}
