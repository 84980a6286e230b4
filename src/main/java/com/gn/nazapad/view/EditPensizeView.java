/*
 * Draws one width choice as a dot in a fixed grey whose radius comes from the layout, or 2 dp when
 * it is absent, ringed in the app's primary colour while selected. The constructor resolves both
 * sizes to pixels once. setSelect sets the view's selected state, which onDraw reads.
 */
package com.gn.nazapad.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.gn.nazapad.R;

/**
 * One width of the pen or eraser size picker: a dot whose radius (android:radius in the layout)
 * shows the width, ringed while it is the chosen width. Taps go to the layout's android:onClick.
 */
public class EditPensizeView extends View {

    private static final int[] ATTRS = {android.R.attr.radius};
    private static final int COLOR_DOT = 0xFF424242;
    private static final float RING_WIDTH_DP = 2f;
    private static final float DEFAULT_RADIUS_DP = 2f;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private final float ringWidth;

    public EditPensizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        // getDimension converts the layout's unit to pixels, so a radius of 4dp becomes 8 px at
        // density 2.
        dotRadius = a.getDimension(0, DEFAULT_RADIUS_DP * density);
        a.recycle();
        ringWidth = RING_WIDTH_DP * density;
        dotPaint.setColor(COLOR_DOT);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    /**
     * Shows this width as chosen or not.
     */
    public void setSelect(boolean select) {
        setSelected(select);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (isSelected()) {
            // The ring follows the view's size, not the dot's. A 40 px view with a 2 px ring gets
            // a ring centred at radius 19, whatever the dot's radius is.
            canvas.drawCircle(cx, cy, Math.min(cx, cy) - ringWidth / 2, ringPaint);
        }
        // The dot is drawn after the ring, so it lies on top wherever they meet.
        canvas.drawCircle(cx, cy, dotRadius, dotPaint);
    }
}
