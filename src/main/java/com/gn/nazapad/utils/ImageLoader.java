/*
 * Decoding runs on a pool of three daemon threads, while the view bookkeeping stays on the main
 * thread. display records the url in LATEST_URLS and hands decode to EXECUTOR. The result is
 * posted back through MAIN_HANDLER, where the map decides whether it still applies. decode either
 * fetches http(s) bytes through one shared OkHttpClient or reads a file. Both paths take two
 * passes: bounds first, then pixels at the factor sampleSize picks.
 */
package com.gn.nazapad.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads a picture from an http(s) URL or a local file path into an ImageView. Reading and decoding
 * run on a worker thread, and the bitmap is set on the main thread, only if no later request was
 * made for the same view. Pictures are decoded at a power-of-two reduction that keeps the longer
 * side at least as long as the screen's. A failed load leaves the view as it was.
 */
public final class ImageLoader {

    private static final String TAG = "ImageLoader";

    /**
     * The threads are daemons, so pending loads never keep the process alive. At most three loads
     * run at once and the rest wait in the queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();
    /**
     * The latest url asked for each view; read and written on the main thread only.
     */
    private static final Map<ImageView, String> LATEST_URLS = new WeakHashMap<>();

    private ImageLoader() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Call on the main thread. A null url only cancels an earlier request for the view.
     */
    public static void display(Context context, final String url, final ImageView imageView) {
        if (url == null) {
            // Removing the entry makes a result still in flight fail the equality check on the
            // main thread.
            LATEST_URLS.remove(imageView);
            return;
        }
        LATEST_URLS.put(imageView, url);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The longer screen side is the decode target. The floor of 1 keeps sampleSize's doubling
        // loop from running without end on a zero metric.
        final int minSide = Math.max(1, Math.max(metrics.widthPixels, metrics.heightPixels));
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = decode(url, minSide);
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "cannot load " + url, e);
                }
                final Bitmap result = bitmap;
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the result for the view's latest url is applied: a view asked for A
                        // and then B drops A's result. If the same url is asked twice, whichever
                        // load finishes first sets the bitmap and clears the entry, so the other
                        // one finds nothing and is dropped.
                        if (url.equals(LATEST_URLS.get(imageView))) {
                            LATEST_URLS.remove(imageView);
                            if (result != null) {
                                imageView.setImageBitmap(result);
                            }
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(String url, int minSide) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (url.startsWith("http://") || url.startsWith("https://")) {
            byte[] bytes;
            try (Response response = HTTP_CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code());
                }
                bytes = body.bytes();
            }
            // The first pass only fills outWidth and outHeight, so the full pixels are decoded
            // once, already reduced.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize(options, minSide);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        }
        if (!new File(url).isFile()) {
            // A page deleted meanwhile fails here: Robolectric's native decoder creates a missing
            // file, empty, which would then stay in the image directory.
            throw new FileNotFoundException(url);
        }
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize(options, minSide);
        return BitmapFactory.decodeFile(url, options);
    }

    /**
     * The largest power of two that keeps the picture's longer side at least minSide pixels.
     */
    private static int sampleSize(BitmapFactory.Options bounds, int minSide) {
        // For a 4000 by 3000 picture on a 1920-pixel screen, 4000/2 = 2000 still reaches 1920 but
        // 4000/4 = 1000 does not, so the factor is 2.
        int longerSide = Math.max(bounds.outWidth, bounds.outHeight);
        int sampleSize = 1;
        while (longerSide / (sampleSize * 2) >= minSide) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
