/*
 * Clips the image view's drawing to a rounded rectangle the size of the view, and rebuilds the
 * path whenever the size changes.
 */
package com.gn.nazapad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view that clips its image to rounded corners, as the user's avatar is shown.
 */
public class RoundAngleImageView extends AppCompatImageView {

    /** The corner radius in dp; a view smaller than twice this is rounded to a pill or circle. */
    private static final float CORNER_RADIUS_DP = 10f;

    private final float cornerRadius;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cornerRadius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius is capped at half the shorter side. At density 2 the corners are 20 pixels,
        // and a view 30 by 100 gets 15, which makes a full half-circle at each end.
        float radius = Math.min(cornerRadius, Math.min(w, h) / 2f);
        bounds.set(0, 0, w, h);
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and restoring around the draw keeps the clip from reaching anything drawn on this
        // canvas afterwards.
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
