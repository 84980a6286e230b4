/*
 * Wires an edit text's editor action, text watcher, focus changes and clicks to one
 * OnSearchClickListener, which may be null or be set at any time. The constructor forces
 * single-line input with a search action, installs the view as its own focus listener and adds the
 * action and text handlers. onTouchEvent and performClick together make every tap report
 * onEditClick.
 */
package com.gn.nazapad.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The search box: a one-line edit text whose keyboard shows a search key. It tells its
 * OnSearchClickListener when it is tapped, when its text changes, when it gains or loses focus
 * and when the search key is pressed. The cursor shows only while it has focus.
 */
public class SearchEditText extends AppCompatEditText implements View.OnFocusChangeListener {

    /**
     * Told what happens in the search box.
     */
    public interface OnSearchClickListener {

        /** The box was tapped. */
        void onEditClick();

        /** The keyboard's search key (or Enter) was pressed; v is the search box. */
        void onSearchClick(View v);

        /** The text changed; s is the whole new text. */
        void onTextChanged(Editable s);

        /** The box gained or lost focus. */
        void onFocusChanged(boolean hasFocus);
    }

    /**
     * Null until setOnSearchClickListener is called; every callback checks for null, so events
     * that come before then are dropped.
     */
    private OnSearchClickListener listener;

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        setOnFocusChangeListener(this);
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A soft-keyboard action arrives with a null event, so only a real key event can
                // count as Enter.
                boolean enterKey = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                // Returning false for other actions leaves them to the default handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH && !enterKey) {
                    return false;
                }
                // A hardware Enter comes as a down and an up event; only the down one counts.
                if (listener != null && (!enterKey || event.getAction() == KeyEvent.ACTION_DOWN)) {
                    listener.onSearchClick(SearchEditText.this);
                }
                // Returns true for both halves of an Enter press, so the box handles neither of
                // them further.
                return true;
            }
        });
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onTextChanged(s);
                }
            }
        });
    }

    public void setOnSearchClickListener(OnSearchClickListener listener) {
        this.listener = listener;
    }

    /**
     * Called on every focus change of the box, and by callers to show it as being edited or
     * not: shows or hides the cursor and tells the listener.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Callers can call this directly to hide or show the cursor and notify the listener
        // without the box's focus changing.
        setCursorVisible(hasFocus);
        if (listener != null) {
            listener.onFocusChanged(hasFocus);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Read before super, because super's handling of the up event is what gives the box focus.
        boolean wasFocused = isFocused();
        boolean handled = super.onTouchEvent(event);
        // A tap that gives the box focus does not click it, so that tap is reported here; later
        // taps click it and reach performClick by themselves.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !wasFocused && isFocused()) {
            performClick();
        }
        return handled;
    }

    @Override
    public boolean performClick() {
        // The view's own click handling runs first and its result is returned unchanged, so the
        // listener cannot consume the click.
        boolean handled = super.performClick();
        if (listener != null) {
            listener.onEditClick();
        }
        return handled;
    }
}
