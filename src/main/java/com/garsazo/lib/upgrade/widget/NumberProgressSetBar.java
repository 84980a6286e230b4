/*
 * Reads colours, bar heights, text size, offset, visibility, max and starting progress from styled
 * attributes, with built-in defaults, and draws from these fields each frame. The setters clamp
 * and invalidate. onMeasure makes the height fit the taller of the text and the bars. onDraw
 * splits the width between the reached bar, the percentage text and the unreached bar.
 */
package com.garsazo.lib.upgrade.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.garsazo.lib.upgrade.UpgradeResources.AttrResources;
import com.garsazo.lib.upgrade.UpgradeResources.StyleableResources;

/**
 * A progress bar with its percentage written where the reached part ends: the reached bar on
 * the left, the text, the unreached bar on the right.
 */
public class NumberProgressSetBar extends View {

    /**
     * The attribute value that shows the text; any other value hides it and gives its space to the
     * bars.
     */
    private static final int VISIBLE = 0;

    private int max;

    private int progress;

    private final float reachedBarHeight;

    private final float unreachedBarHeight;

    private final float textOffset;

    private final boolean textVisible;

    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressSetBar(Context context) {
        this(context, null);
    }

    public NumberProgressSetBar(Context context, AttributeSet attrs) {
        this(context, attrs, AttrResources.numberProgressBarSetStyle);
    }

    public NumberProgressSetBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults come from the numberProgressBarSetStyle theme attribute unless a caller passes
        // another style attribute.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableResources.NumberProgressSetBar, defStyleAttr, 0);
        reachedPaint.setColor(a.getColor(StyleableResources.NumberProgressSetBar_set_progress_reached_color, Color.rgb(66, 145, 241)));
        unreachedPaint.setColor(a.getColor(StyleableResources.NumberProgressSetBar_set_progress_unreached_color, Color.rgb(204, 204, 204)));
        reachedBarHeight = a.getDimension(StyleableResources.NumberProgressSetBar_set_progress_reached_bar_height, dp(1.5f));
        unreachedBarHeight = a.getDimension(StyleableResources.NumberProgressSetBar_set_progress_unreached_bar_height, dp(1f));
        textOffset = a.getDimension(StyleableResources.NumberProgressSetBar_set_progress_text_offset, dp(3f));
        textVisible = a.getInt(StyleableResources.NumberProgressSetBar_set_progress_text_visibility, VISIBLE) == VISIBLE;
        // The text colour defaults to the reached colour, so it must be read after that paint's
        // colour is set.
        textPaint.setColor(a.getColor(StyleableResources.NumberProgressSetBar_set_progress_text_color, reachedPaint.getColor()));
        textPaint.setTextSize(a.getDimension(StyleableResources.NumberProgressSetBar_set_progress_text_size,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, getResources().getDisplayMetrics())));
        // The max and progress from XML are taken as given; only the setters clamp.
        max = a.getInt(StyleableResources.NumberProgressSetBar_set_loadmax, 100);
        progress = a.getInt(StyleableResources.NumberProgressSetBar_set_progress, 0);
        a.recycle();
    }

    private float dp(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /** Starts the bar over at the given progress. */
    public void initProgress(int progress) {
        setProgress(progress);
    }

    public void setMax(int max) {
        // A max of zero or below is ignored, so calls here keep max positive for onDraw's
        // divisions.
        if (max > 0) {
            this.max = max;
            // Progress above the new max drops to it; e.g. progress 80 after setMax(50) becomes
            // 50.
            progress = Math.min(progress, max);
            invalidate();
        }
    }

    /** Progress out of max; values outside 0..max are held at the nearer end. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content height is the taller of the text line (descent minus ascent) and the thicker
        // bar; padding is added next.
        float content = Math.max(textPaint.descent() - textPaint.ascent(), Math.max(reachedBarHeight, unreachedBarHeight));
        int height = (int) Math.ceil(content) + getPaddingTop() + getPaddingBottom();
        // The width follows the parent's spec; the height is the content height unless the spec
        // forces another.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centre = getHeight() / 2f;
        // An integer percentage rounded down: 1 of 3 gives "33%", 2 of 3 gives "66%".
        String text = progress * 100 / max + "%";
        // Room for the text plus its offset on both sides; zero when the text is hidden.
        float textWidth = textVisible ? textPaint.measureText(text) + 2 * textOffset : 0;
        // The reached bar covers its share of the width left after the text; e.g. 200 px wide, 40
        // px of text, progress 50 of 100: it ends at left + 80, and the unreached bar starts at
        // left + 120.
        float reachedEnd = left + (right - left - textWidth) * progress / max;
        if (progress > 0) {
            canvas.drawRect(left, centre - reachedBarHeight / 2, reachedEnd, centre + reachedBarHeight / 2, reachedPaint);
        }
        float unreachedStart = reachedEnd + textWidth;
        if (textVisible) {
            // Moves the baseline so the middle of the text lines up with the bars' centre line;
            // ascent is negative.
            float baseline = centre - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, reachedEnd + textOffset, baseline, textPaint);
        }
        // At full progress the text ends at the right edge and no unreached bar is drawn.
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, centre - unreachedBarHeight / 2, right, centre + unreachedBarHeight / 2, unreachedPaint);
        }
    }
}
