/*
 * Gives a button, whether built from code or from a layout, a StateListDrawable background of
 * three rounded GradientDrawables and a ColorStateList text colour. These replace any background
 * or text colour the layout sets, because they are applied after super reads the attributes.
 */
package com.gn.nazapad.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.gn.nazapad.R;

/**
 * A button with a rounded background of its own for each state: the primary colour when
 * normal, the dark primary colour while pressed, light grey when disabled.
 */
public class StateButton extends AppCompatButton {

    private static final float CORNER_RADIUS_DP = 4f;
    private static final int COLOR_DISABLED = 0xFFE0E0E0;
    private static final int COLOR_TEXT_DISABLED = 0xFF757575;

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float radius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
        StateListDrawable background = new StateListDrawable();
        // A StateListDrawable uses the first entry whose states match. Disabled therefore comes
        // first and wins even while pressed, and the empty set, which matches anything, must come
        // last.
        background.addState(new int[]{-android.R.attr.state_enabled}, roundRect(COLOR_DISABLED, radius));
        background.addState(new int[]{android.R.attr.state_pressed},
                roundRect(ContextCompat.getColor(context, R.color.colorPrimaryDark), radius));
        background.addState(new int[0], roundRect(ContextCompat.getColor(context, R.color.colorPrimary), radius));
        setBackground(background);
        // Grey text when disabled, white in every other state.
        setTextColor(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[0]},
                new int[]{COLOR_TEXT_DISABLED, Color.WHITE}));
    }

    /**
     * Each state gets a drawable of its own; radius is already in pixels, so 4 dp at density 3
     * gives 12.
     */
    private static GradientDrawable roundRect(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
