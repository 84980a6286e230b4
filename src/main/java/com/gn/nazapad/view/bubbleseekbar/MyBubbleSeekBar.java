/*
 * Draws a horizontal seek bar entirely from one BubbleConfigBuilder held as config, whose fields
 * hold the range, progress, sizes, colours and flags. getConfigBuilder hands out a new builder
 * bound to this bar, applyConfig swaps it in, and setProgress clamps the value and redraws. A
 * touch turns its x position into a progress along the same track span that onDraw uses.
 */
package com.gn.nazapad.view.bubbleseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar set up by a BubbleConfigBuilder (getConfigBuilder() ... build()): a track from min to
 * max, the second track from min up to the progress, the thumb at the progress and, when asked
 * for, a bubble over the thumb with the progress in it. A touch or drag on the bar moves the
 * progress to the touched point.
 */
public class MyBubbleSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The starting config sets only max to 100; every other value is whatever BubbleConfigBuilder
     * starts with.
     */
    private BubbleConfigBuilder config = new BubbleConfigBuilder(this).max(100);

    public MyBubbleSeekBar(Context context) {
        this(context, null);
    }

    public MyBubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A builder of this bar's settings; its build() applies them. */
    public BubbleConfigBuilder getConfigBuilder() {
        return new BubbleConfigBuilder(this);
    }

    /**
     * The builder itself becomes config, and its progress is clamped to its own range right away.
     */
    void applyConfig(BubbleConfigBuilder builder) {
        config = builder;
        setProgress(builder.progress);
    }

    public float getMin() {
        return config.min;
    }

    public float getMax() {
        return config.max;
    }

    public float getProgress() {
        return config.progress;
    }

    /** Sets the progress, kept within min and max. */
    public void setProgress(float progress) {
        // With min 0 and max 100, 130 becomes 100 and -5 becomes 0.
        config.progress = Math.max(config.min, Math.min(config.max, progress));
        invalidate();
    }

    private float trackLeft() {
        // The ends are inset by the larger of the thumb radius and the track size, so the thumb
        // and the round line caps stay inside the padding.
        return getPaddingLeft() + Math.max(config.thumbRadius, config.trackSize);
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - Math.max(config.thumbRadius, config.trackSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar or an empty range takes no touches; returning false on a down also keeps
        // the gesture's later events from coming here.
        if (!isEnabled() || config.max <= config.min) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // With the track from 20 to 220 pixels, x 120 gives fraction 0.5 and progress 50
                // on a 0 to 100 range. Touches past either end give fractions outside 0 to 1,
                // which setProgress clamps.
                float fraction = (event.getX() - trackLeft()) / (trackRight() - trackLeft());
                setProgress(config.min + fraction * (config.max - config.min));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = trackLeft();
        float right = trackRight();
        float y = getHeight() / 2f;
        float range = config.max - config.min;
        float thumbX = range > 0 ? left + (config.progress - config.min) / range * (right - left) : left;
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(config.trackColor);
        paint.setStrokeWidth(config.trackSize);
        // The plain track runs from the thumb to the right end, and the second track runs from the
        // left end to the thumb.
        canvas.drawLine(thumbX, y, right, y, paint);
        paint.setColor(config.secondTrackColor);
        paint.setStrokeWidth(config.secondTrackSize);
        canvas.drawLine(left, y, thumbX, y, paint);
        if (config.showThumb) {
            paint.setColor(config.thumbColor);
            canvas.drawCircle(thumbX, y, config.thumbRadius, paint);
        }
        if (config.alwaysShowBubble) {
            String text = String.valueOf(Math.round(config.progress));
            paint.setTextSize(config.bubbleTextSize);
            // The bubble is the text width plus one text size wide and 1.5 text sizes tall from
            // the top of the view, with the baseline at 1.15 text sizes. The 4 pixel corner radius
            // does not scale with density.
            float halfWidth = paint.measureText(text) / 2 + config.bubbleTextSize / 2f;
            paint.setColor(config.bubbleColor);
            canvas.drawRoundRect(new RectF(thumbX - halfWidth, 0, thumbX + halfWidth, config.bubbleTextSize * 1.5f), 4, 4, paint);
            paint.setColor(config.bubbleTextColor);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, thumbX, config.bubbleTextSize * 1.15f, paint);
        }
    }
}
