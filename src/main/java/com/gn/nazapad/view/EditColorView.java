/*
 * Draws one colour choice from values resolved once in the constructor: the swatch colour from the
 * layout, the ring in the app's primary colour, and a ring width of 2 dp. setColorSelected sets
 * the view's selected state, which View.setSelected redraws and onDraw reads to decide on the
 * ring.
 */
package com.gn.nazapad.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.gn.nazapad.R;

/**
 * One colour of the pen colour picker: a round swatch in its colour (android:color in the
 * layout), ringed while it is the chosen colour. Taps go to the layout's android:onClick.
 */
public class EditColorView extends View {

    private static final int[] ATTRS = {android.R.attr.color};
    private static final float RING_WIDTH_DP = 2f;

    private final Paint swatchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float ringWidth;

    public EditColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        // A layout without android:color gives a black swatch.
        swatchPaint.setColor(a.getColor(0, Color.BLACK));
        a.recycle();
        ringWidth = RING_WIDTH_DP * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    /**
     * Shows this colour as chosen or not.
     */
    public void setColorSelected(boolean selected) {
        setSelected(selected);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Radius to the middle of the ring's stroke, so the whole stroke stays inside the view.
        float outer = Math.min(cx, cy) - ringWidth / 2;
        if (isSelected()) {
            canvas.drawCircle(cx, cy, outer, ringPaint);
        }
        // The swatch radius does not depend on the ring, so selection never moves it. In a 48 px
        // view with a 2 px ring, the ring is centred at radius 23 and the swatch has radius 19.
        canvas.drawCircle(cx, cy, outer - 2 * ringWidth, swatchPaint);
    }
}
