/*
 * Styles a text view as a tab that setCurrentFocus switches between a focused look and a normal
 * look; the constructor starts every tab in the normal look.
 */
package com.gn.nazapad.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.gn.nazapad.R;

/**
 * One tab of a tab bar: its text with its icon (android:text and android:drawableTop in the
 * layout). The focused tab shows its text in the primary colour and its icon at full strength
 * and is selected, so state_selected drawables follow; the others show grey text and a faded
 * icon.
 */
public class TabIndicator extends AppCompatTextView {

    private static final int COLOR_NORMAL = 0xFF757575;
    private static final int ICON_ALPHA_NORMAL = 128;
    private static final int ICON_ALPHA_FOCUSED = 255;

    private final int focusedColor;

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        focusedColor = ContextCompat.getColor(context, R.color.colorPrimary);
        setGravity(Gravity.CENTER);
        setCurrentFocus(false);
    }

    /**
     * Shows the tab as focused or not.
     */
    public void setCurrentFocus(boolean focused) {
        setSelected(focused);
        setTextColor(focused ? focusedColor : COLOR_NORMAL);
        // getCompoundDrawables gives the left, top, right and bottom drawables, with null for
        // sides that have none.
        for (Drawable icon : getCompoundDrawables()) {
            if (icon != null) {
                // mutate gives this view its own drawable state, so the alpha does not spread to
                // other views that use the same resource. An alpha of 128 out of 255 draws the
                // icon at about half strength.
                icon.mutate().setAlpha(focused ? ICON_ALPHA_FOCUSED : ICON_ALPHA_NORMAL);
            }
        }
    }
}
