/*
 * A ViewPager that turns IllegalArgumentException and ArrayIndexOutOfBoundsException thrown while
 * ViewPager intercepts a touch into a logged message and a false result.
 */
package com.gn.nazapad.view.pictureviewer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

    private static final String TAG = "HackyViewPager";

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Starts false so that, when super throws, the pager does not intercept and the event goes
        // on to the child view.
        boolean superOK = false;
        try {
            superOK = super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "hacky viewpager error1");

        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e(TAG, "hacky viewpager error2");
        }
        return superOK;
    }

}
