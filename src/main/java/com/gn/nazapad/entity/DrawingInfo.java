/*
 * Immutable pairing of a Path with the Paint it was drawn with. The references are kept as given,
 * so changing that Path or Paint later also changes the stored stroke.
 */
package com.gn.nazapad.entity;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One drawn stroke: its path and the paint it was drawn with.
 */
public class DrawingInfo {
    private final Path path;
    private final Paint paint;

    public DrawingInfo(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }

    public Path getPath() {
        return path;
    }

    public Paint getPaint() {
        return paint;
    }
}
