/*
 * Builds the title bar's three children in code in the constructor. It reads android:text and
 * android:title from the layout, then adds the back arrow, the title and a StateButton to the
 * RelativeLayout, with rules that pin them left, centre and right. The click listeners on the
 * arrow and the button forward to a listener field that is set later. The setSb methods change the
 * right button after construction.
 */
package com.gn.nazapad.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gn.nazapad.R;

/**
 * The title bar at the top of a screen: a back arrow on the left, the title in the middle
 * (android:title in the layout, else the activity's title) and a StateButton on the right
 * (android:text in the layout, else "OK"). Taps on the arrow and on the enabled button go to
 * its OnViewClickListener.
 */
public class TopTitleView extends RelativeLayout {

    /**
     * Told which part of the title bar was tapped.
     */
    public interface OnViewClickListener {

        /** The back arrow on the left was tapped. */
        void onLeftClick();

        /** The button on the right was tapped. */
        void onRightClick();
    }

    private static final int COLOR_TITLE = 0xFF212121;
    /** android:text and android:title, in the ascending order obtainStyledAttributes needs. */
    private static final int[] ATTRS = {android.R.attr.text, android.R.attr.title};

    private final StateButton rightButton;
    private OnViewClickListener listener;

    public TopTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Following ATTRS, index 0 of the result is android:text and index 1 is android:title;
        // either is null when the layout does not give it.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        CharSequence buttonText = a.getText(0);
        CharSequence title = a.getText(1);
        // Recycled once both texts are read; the array must not be used after this.
        a.recycle();
        // An activity's title fills in only when the layout gives none; in any other context the
        // title stays null and the text view is empty.
        if (title == null && context instanceof Activity) {
            title = ((Activity) context).getTitle();
        }
        // Keeps a background given in the layout; otherwise the bar is white.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }

        AppCompatImageView backView = new AppCompatImageView(context);
        backView.setImageResource(R.drawable.abc_ic_ab_back_material);
        // SRC_IN recolours the arrow's opaque pixels to the title colour, whatever colour the
        // drawable has.
        backView.setColorFilter(COLOR_TITLE, PorterDuff.Mode.SRC_IN);
        // The description lets screen readers announce the arrow.
        backView.setContentDescription(context.getString(R.string.abc_action_bar_up_description));
        int padding = dp(12);
        backView.setPadding(padding, padding, padding, padding);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftClick();
                }
            }
        });
        LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backParams.addRule(ALIGN_PARENT_LEFT);
        backParams.addRule(CENTER_VERTICAL);
        addView(backView, backParams);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(COLOR_TITLE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        // Equal margins on both sides keep the centred title clear of the arrow and the button,
        // and a long title ends in an ellipsis before reaching them.
        titleParams.leftMargin = dp(96);
        titleParams.rightMargin = dp(96);
        addView(titleView, titleParams);

        // Built with no attributes, so it takes only StateButton's own background and text
        // colours.
        rightButton = new StateButton(context, null);
        // android.R.string.ok is the platform's localised OK.
        rightButton.setText(buttonText != null ? buttonText : context.getString(android.R.string.ok));
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick reaches a disabled button too; setSbClickable(false) must hold.
                if (listener != null && v.isEnabled()) {
                    listener.onRightClick();
                }
            }
        });
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(ALIGN_PARENT_RIGHT);
        buttonParams.addRule(CENTER_VERTICAL);
        buttonParams.rightMargin = dp(8);
        addView(rightButton, buttonParams);
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the right button's text.
     */
    public void setSbText(int resId) {
        rightButton.setText(resId);
    }

    /**
     * Enables the right button, or disables it (greyed out, taps ignored).
     */
    public void setSbClickable(boolean clickable) {
        rightButton.setEnabled(clickable);
    }

    /**
     * Shows or removes the right button.
     */
    public void setSbVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden button takes no room.
        rightButton.setVisibility(visible ? VISIBLE : GONE);
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 12 dp at density 2.625 is 31.5, which gives 32.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
