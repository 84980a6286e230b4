/*
 * Shows a picture through a matrix built from two parts: baseMatrix fits the drawable, centred,
 * into the padded view, and suppMatrix holds the user's scale and translation applied after it.
 * Touches go to a ScaleDragGestureDetector, which calls back onDrag, onFling and onScale, and to a
 * GestureDetector for the long press and double taps. Every change to suppMatrix ends in
 * checkAndDisplayMatrix, which shifts the picture back into bounds, records which horizontal edge
 * it touches and sets the image matrix. A new picture or a new size resets both matrices and stops
 * any fling.
 */
package com.gn.nazapad.view.pictureviewer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

/**
 * ImageView whose picture is fitted to the view and can then be dragged, flung, pinch-scaled and
 * zoomed by double tap. Scale 1 is the fitted picture; the user's scale and offset sit in a
 * second matrix on top of the fit, and the picture is kept filling or centred in the view. A drag
 * that meets an edge of the picture is handed back to the parent, so a pager around it can turn
 * the page. A long press performs the view's long click.
 */
public class PhotoView extends ImageView implements OnGestureListener {

    /**
     * A tap on the picture; x and y are fractions, 0 to 1, of the displayed picture.
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    /**
     * A tap that is not reported as a photo tap; x and y are view pixels.
     */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /**
     * Scales are relative to the fitted picture, so 1 is the fit; pinches stay between the minimum
     * and the maximum, and ZOOM_DURATION is in milliseconds.
     */
    private static final float MINIMUM_SCALE = 1.0f;
    private static final float MEDIUM_SCALE = 1.75f;
    private static final float MAXIMUM_SCALE = 3.0f;
    private static final int ZOOM_DURATION = 200;

    /**
     * Which horizontal edge of the picture lies on the view's edge; checkMatrixBounds sets it and
     * onDrag reads it.
     */
    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;

    // ImageView's constructor calls setImageDrawable before these are assigned, so the overrides
    // below check baseMatrix for null.
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    /**
     * Reused product of baseMatrix and suppMatrix, refilled by getDrawMatrix on every call.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];
    private final Interpolator zoomInterpolator = new AccelerateDecelerateInterpolator();

    private GestureDetector2 scaleDragDetector;
    private GestureDetector tapDetector;
    private FlingRunnable currentFling;
    /**
     * Starts as EDGE_BOTH; checkMatrixBounds updates it each time a picture is displayed.
     */
    private int scrollEdge = EDGE_BOTH;

    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        scaleDragDetector = new ScaleDragGestureDetector(context);
        scaleDragDetector.setGestureListener(this);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
        tapDetector.setOnDoubleTapListener(new PhotoGestureListener(this));
    }

    public ImageView getImageView() {
        return this;
    }

    public OnPhotoTapListener getOnPhotoTapListener() {
        return photoTapListener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public OnViewTapListener getOnViewTapListener() {
        return viewTapListener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    public float getMinimumScale() {
        return MINIMUM_SCALE;
    }

    public float getMediumScale() {
        return MEDIUM_SCALE;
    }

    public float getMaximumScale() {
        return MAXIMUM_SCALE;
    }

    /**
     * The user's scale on top of the fit: 1 for the fitted picture.
     */
    public float getScale() {
        // Takes the length of the first column, so the result is the scale even under rotation;
        // with no rotation skewY is 0 and the result is scaleX.
        suppMatrix.getValues(matrixValues);
        float scaleX = matrixValues[Matrix.MSCALE_X];
        float skewY = matrixValues[Matrix.MSKEW_Y];
        return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
    }

    /**
     * Sets the scale around focalX, focalY (view pixels), animated or at once.
     */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        if (animate) {
            // The animation starts from the current scale and runs on the UI thread, one step per
            // frame.
            post(new AnimatedZoom(getScale(), scale, focalX, focalY));
        } else {
            // setScale replaces all of suppMatrix, so the current offset is dropped before the
            // bounds check centres the picture.
            suppMatrix.setScale(scale, scale, focalX, focalY);
            checkAndDisplayMatrix();
        }
    }

    /**
     * Where the picture is drawn, in view pixels, or null without a picture. The rect is reused by
     * later calls.
     */
    public RectF getDisplayRect() {
        return getDisplayRect(getDrawMatrix());
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new picture restarts at the fitted view, with no user scale or offset.
        updateBaseMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the content size, so a resize also resets the user's scale and
        // offset.
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a picture the view behaves as a plain ImageView.
        if (getDrawable() == null) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Keep the parent from taking the gesture until a drag reaches an edge.
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            // A new touch stops a running fling, so the finger holds the picture still.
            cancelFling();
        }
        // Both detectors see every event, and the view always returns true so that it keeps
        // receiving the gesture.
        scaleDragDetector.onTouchEvent(ev);
        tapDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Drags are ignored while a pinch is under way.
        if (scaleDragDetector.isScaling()) {
            return;
        }
        // The translation is applied first, and checkMatrixBounds then takes back any part of it
        // that would open a gap.
        suppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();

        // At an edge, a drag further out of the picture goes to the parent.
        ViewParent parent = getParent();
        // EDGE_LEFT means the picture's left edge is on the view's left, so a rightward drag of at
        // least a pixel cannot move it and goes to the parent. EDGE_RIGHT is the mirror case, and
        // EDGE_BOTH hands every drag over.
        if (parent != null && (scrollEdge == EDGE_BOTH
                || (scrollEdge == EDGE_LEFT && dx >= 1f)
                || (scrollEdge == EDGE_RIGHT && dx <= -1f))) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        cancelFling();
        currentFling = new FlingRunnable(getContext());
        currentFling.fling(getContentWidth(), getContentHeight(), (int) velocityX, (int) velocityY);
        post(currentFling);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // At scale 2.8, a factor of 1.2 asks for 3.36, which is clamped to 3.0, so the matrix is
        // scaled by 3.0 / 2.8, about 1.07, around the pinch focus.
        float target = Math.max(MINIMUM_SCALE, Math.min(MAXIMUM_SCALE, scale * scaleFactor));
        // At a limit the target equals the current scale and nothing changes.
        if (target != scale) {
            float delta = target / scale;
            suppMatrix.postScale(delta, delta, focusX, focusY);
            checkAndDisplayMatrix();
        }
    }

    private void cancelFling() {
        if (currentFling != null) {
            currentFling.cancel();
            currentFling = null;
        }
    }

    private int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Fits a new picture or a new view size to the view and drops the user's scale and offset.
     */
    private void updateBaseMatrix() {
        if (baseMatrix == null) {
            return;
        }
        cancelFling();
        baseMatrix.reset();
        suppMatrix.reset();
        Drawable drawable = getDrawable();
        int width = getContentWidth();
        int height = getContentHeight();
        // The size is 0 before layout, and a drawable without an intrinsic size reports -1; either
        // case leaves baseMatrix as the identity.
        if (drawable != null && width > 0 && height > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF target = new RectF(0, 0, width, height);
            // CENTER scales uniformly to fit inside and centres the result: a 2000 by 1000 picture
            // in a 1000 by 1000 view becomes 1000 by 500, with its top at 250.
            baseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        }
        checkAndDisplayMatrix();
    }

    private Matrix getDrawMatrix() {
        // baseMatrix comes first and suppMatrix second, so the user's scale and translation work
        // in view coordinates, around view focal points.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private RectF getDisplayRect(Matrix matrix) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(displayRect);
        return displayRect;
    }

    private void checkAndDisplayMatrix() {
        checkMatrixBounds();
        setImageMatrix(getDrawMatrix());
    }

    /**
     * Moves the picture so that it is centred along an axis where it is smaller than the view and
     * leaves no gap at the sides where it is larger, and notes which horizontal edge is reached.
     */
    private void checkMatrixBounds() {
        RectF rect = getDisplayRect(getDrawMatrix());
        if (rect == null) {
            return;
        }
        float height = rect.height();
        float width = rect.width();
        float viewHeight = getContentHeight();
        float viewWidth = getContentWidth();
        float deltaX = 0;
        float deltaY = 0;

        // A picture 500 tall in a view 1000 tall, with its top at 100, moves by 250 - 100 = 150 to
        // be centred. A picture taller than the view is only pulled back so that no gap shows at
        // the top or bottom.
        if (height <= viewHeight) {
            deltaY = (viewHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }

        // The same rule applies across, with the edge noted. Wider than the view with left at or
        // past 0 means the left edge is reached; right at or inside the width means the right
        // edge; neither means no edge.
        if (width <= viewWidth) {
            deltaX = (viewWidth - width) / 2 - rect.left;
            scrollEdge = EDGE_BOTH;
        } else if (rect.left >= 0) {
            deltaX = -rect.left;
            scrollEdge = EDGE_LEFT;
        } else if (rect.right <= viewWidth) {
            deltaX = viewWidth - rect.right;
            scrollEdge = EDGE_RIGHT;
        } else {
            scrollEdge = EDGE_NONE;
        }

        suppMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Steps the scale from zoomStart to zoomEnd around a focal point over ZOOM_DURATION.
     */
    private class AnimatedZoom implements Runnable {

        private final float zoomStart;
        private final float zoomEnd;
        private final float focalX;
        private final float focalY;
        private final long startTime = SystemClock.uptimeMillis();

        AnimatedZoom(float zoomStart, float zoomEnd, float focalX, float focalY) {
            this.zoomStart = zoomStart;
            this.zoomEnd = zoomEnd;
            this.focalX = focalX;
            this.focalY = focalY;
        }

        @Override
        public void run() {
            float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) ZOOM_DURATION);
            // zoomStart and zoomEnd are absolute scales; the interpolator eases in and out and
            // gives exactly 1 at t = 1, so the last step lands on zoomEnd.
            float scale = zoomStart + zoomInterpolator.getInterpolation(t) * (zoomEnd - zoomStart);
            // postScale multiplies, so the step is the ratio to the current scale: at 1.2 heading
            // for 1.5, delta is 1.25. The bounds check may shift the picture between steps but
            // does not change its scale.
            float delta = scale / getScale();
            suppMatrix.postScale(delta, delta, focalX, focalY);
            checkAndDisplayMatrix();
            if (t < 1f) {
                // Repeats on the next animation frame until the duration has passed.
                postOnAnimation(this);
            }
        }
    }

    /**
     * Scrolls the picture on a ScrollerBase within the range where it still covers the view.
     * Scroll positions are the negated left and top of the displayed picture.
     */
    private class FlingRunnable implements Runnable {

        private final ScrollerBase scroller;
        private int currentX;
        private int currentY;

        FlingRunnable(Context context) {
            scroller = new FlingScroller(context);
        }

        void cancel() {
            scroller.forceFinished(true);
        }

        void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) {
                return;
            }
            // A picture whose left is at -300 starts at scroll x 300; scroll x 0 puts its left
            // edge on the view's left.
            int startX = Math.round(-rect.left);
            int startY = Math.round(-rect.top);
            int minX = startX;
            int maxX = startX;
            int minY = startY;
            int maxY = startY;
            // A picture 2000 wide in a view 1000 wide may scroll from 0 to 1000. Along an axis
            // where the picture fits, min and max stay at the start and the picture cannot move.
            if (viewWidth < rect.width()) {
                minX = 0;
                maxX = Math.round(rect.width() - viewWidth);
            }
            if (viewHeight < rect.height()) {
                minY = 0;
                maxY = Math.round(rect.height() - viewHeight);
            }
            currentX = startX;
            currentY = startY;
            if (minX != maxX || minY != maxY) {
                scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
            }
        }

        @Override
        public void run() {
            if (scroller.isFinished()) {
                return;
            }
            if (scroller.computeScrollOffset()) {
                int newX = scroller.getCurrX();
                int newY = scroller.getCurrY();
                // Scroll positions are negated offsets, so a scroll x that grows by 10 moves the
                // picture 10 pixels left.
                suppMatrix.postTranslate(currentX - newX, currentY - newY);
                checkAndDisplayMatrix();
                currentX = newX;
                currentY = newY;
                // Reposts itself each frame while computeScrollOffset returns true.
                postOnAnimation(this);
            }
        }
    }
}
