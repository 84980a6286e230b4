/*
 * Bitmap helpers that capture a view, flatten transparency onto white, and write or re-encode
 * images as PNG or JPEG files. saveBitmapPng writes under AppUtils.getImageDir(), while the JPEG
 * writers take a full path from the caller. Failures are mostly swallowed: captureView returns
 * null, saveBitmapPng returns false, and the JPEG writers print the stack trace without telling
 * the caller.
 */
package com.gn.nazapad.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /**
     * Relative path that ends in a separator, so a file name can be appended directly.
     */
    public final static String SCREENSHOT_DIR = "nazapad" + File.separator
            + "Screenshots" + File.separator;

    //生成视图的截图
    public static Bitmap captureView(View v) {
        Bitmap bitmap = null;
        try {
            int w = v.getWidth();
            int h = v.getHeight();
            // A view that has not been measured or laid out has zero width or height, and
            // createBitmap rejects zero dimensions, so null is returned instead.
            if (w == 0 || h == 0)
                return null;
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The white fill goes first so transparent parts of the view come out white instead of
            // clear.
            canvas.drawColor(Color.WHITE);
            // Places the view at the origin with its current size so draw() renders it from the
            // canvas's top-left corner.
            v.layout(0, 0, w, h);
            v.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.getStackTrace();
        }
        return null;
    }

    public static boolean saveBitmapPng(Bitmap bitmap, String fileName) {
        boolean result = false;
        // The image directory is created on demand; if mkdirs fails, the second exists() check
        // skips writing and false is returned.
        File localFile = new File(AppUtils.getImageDir());
        if (!localFile.exists()) {
            localFile.mkdirs();
        }
        if (localFile.exists()) {
            File file = new File(localFile, fileName);
            try {
                file.createNewFile();
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality value 50 has no effect; result becomes true
                    // whenever no exception is thrown, whatever compress returns.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
                    fos.flush();
                }
                result = true;
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * 保存bitmap到指定的文件
     *
     * @param bitmap (Bitmap)
     * @param filePath (String)	输出文件的路径
     */
    public static void saveBitmapJpeg(Bitmap bitmap, String filePath) {
        // JPEG has no alpha channel, so the original is drawn over a white-filled mutable copy;
        // fully transparent pixels end up white and half-transparent ones blend toward white.
        Bitmap bitmapWhiteBG = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmapWhiteBG);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);

        File file = new File(filePath);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Quality 100 gives the least compression loss; exceptions are only printed, and the
            // caller gets no success signal.
            if (bitmapWhiteBG.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                fos.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 去除图片透明度，填充白色背景
     *
     * @param bitmap
     * @return
     */
    public static Bitmap flattenOnWhite(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // 获取图片的宽度和高度
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 定义和创建存储图像数据的Pixels[]数组
        int[] pixels = new int[width * height];
        // 读入Pixels数组
        int pos = 0;
        // Row-major walk: pixel (x, y) lands at index y * width + x, the layout that
        // Bitmap.createBitmap(int[], width, height, config) expects; e.g. with width 4, pixel (1,
        // 2) goes to index 9.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                int newPixel = blendPixelOnWhite(pixel);
                pixels[pos++] = newPixel;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int blendPixelOnWhite(int pixel) {
        int alpha = Color.alpha(pixel);
        int red = Color.red(pixel);
        int green = Color.green(pixel);
        int blue = Color.blue(pixel);
        red = blendChannel(red, alpha);
        green = blendChannel(green, alpha);
        blue = blendChannel(blue, alpha);
        // Color.rgb sets alpha to 255, so every output pixel is fully opaque.
        return Color.rgb(red, green, blue);
    }

    private static int blendChannel(int channel, int alpha) {
        // Blends the channel over white with weight alpha/255; e.g. channel 100 at alpha 128 gives
        // 12800 / 255 = 50 (integer division) plus 127 = 177, alpha 0 gives 255 (white), and alpha
        // 255 keeps the channel unchanged.
        int result = (channel * alpha / 255) + (255 - alpha);
        return result <= 255 ? result : 255;
    }

    public static Bitmap decodeBitmapFile(String path) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // A missing file only prints its stack trace, and decoding then runs on a null stream.
        Bitmap originBp = BitmapFactory.decodeStream(fis);
        try {
            if (fis != null) {
                fis.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return originBp;
    }

    /**
     * 将图片文件压缩后另存
     *
     * @param originalImgPath
     * @param newImgPath
     */
    public static void compressImage(String originalImgPath, String newImgPath) {
        Bitmap originBp = BitmapFactory.decodeFile(originalImgPath);
        // A missing or undecodable source leaves nothing to compress, and newImgPath untouched.
        if (originBp == null) {
            return;
        }
        try {
            // Re-encodes as JPEG at quality 80; FileOutputStream creates or truncates newImgPath
            // before encoding starts.
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(newImgPath));
            Throwable primary = null;
            try {
                if (originBp.compress(Bitmap.CompressFormat.JPEG, 80, bos)) {
                    bos.flush();
                    return;
                }
            } catch (Throwable thrown) {
                primary = thrown;
                throw thrown;
            } finally {
                // The stream is closed whether compress succeeds, returns false or throws; a
                // failure while closing after an earlier throwable is attached to that throwable
                // as suppressed instead of replacing it.
                if (bos != null) {
                    if (primary != null) {
                        try {
                            bos.close();
                        } catch (Throwable suppressed) {
                            primary.addSuppressed(suppressed);
                        }
                    } else {
                        bos.close();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
