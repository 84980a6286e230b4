/*
 * A TextView hidden from construction; its setters return itself.
 */
package b.a.a;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for a badge library no registry serves: a badge bound to a target view, with its text
 * colour and size. A badge shows only a number, and no caller gives one, so it stays hidden.
 */
public class BadgeView extends TextView {
    private View target;

    public BadgeView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public BadgeView bindTarget(View target) {
        this.target = target;
        return this;
    }

    public BadgeView setBadgeTextColor(int color) {
        setTextColor(color);
        return this;
    }

    public BadgeView setBadgeTextSize(float size, boolean isSpValue) {
        setTextSize(isSpValue ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_PX, size);
        return this;
    }
}
