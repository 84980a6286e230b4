/*
 * Handles single and double taps for a PhotoView. A confirmed single tap inside the displayed
 * image is reported to the photo tap listener as fractions of the image's width and height; any
 * other single tap goes to the view tap listener in view coordinates. A double tap steps the zoom
 * from below medium to medium, from medium up to below maximum to maximum, and otherwise back to
 * minimum, centred on the tap point.
 */
package com.gn.nazapad.view.pictureviewer;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoGestureListener implements GestureDetector.OnDoubleTapListener {

    private PhotoView photoView;

    public PhotoGestureListener(PhotoView photoView) {
        setPhotoView(photoView);
    }

    public void setPhotoView(PhotoView photoView) {
        this.photoView = photoView;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (photoView == null) {
            return false;
        }
        ImageView imageView = photoView.getImageView();

        if (photoView.getOnPhotoTapListener() != null) {
            final RectF displayRect = photoView.getDisplayRect();

            if (null != displayRect) {
                final float x = e.getX(), y = e.getY();

                // Check to see if the user tapped on the photo
                if (displayRect.contains(x, y)) {

                    // Example: with a display rect whose left is 100 and width 400, a tap at x 300
                    // gives (300 - 100) / 400 = 0.5.
                    float xResult = (x - displayRect.left)
                            / displayRect.width();
                    float yResult = (y - displayRect.top)
                            / displayRect.height();

                    photoView.getOnPhotoTapListener().onPhotoTap(imageView,
                            xResult, yResult);
                    // A tap consumed by the photo tap listener does not also reach the view tap
                    // listener.
                    return true;
                }
            }
        }
        if (photoView.getOnViewTapListener() != null) {
            photoView.getOnViewTapListener().onViewTap(imageView, e.getX(),
                    e.getY());
        }

        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        if (photoView == null) return false;
        try {
            float scale = photoView.getScale();
            float x = ev.getX();
            float y = ev.getY();

            // Example with minimum 1, medium 2 and maximum 3: scale 1 goes to 2, scale 2.5 goes to
            // 3, and scale 3 or more returns to 1.
            if (scale < photoView.getMediumScale()) {
                photoView.setScale(photoView.getMediumScale(), x, y, true);
            } else if (scale >= photoView.getMediumScale() && scale < photoView.getMaximumScale()) {
                photoView.setScale(photoView.getMaximumScale(), x, y, true);
            } else {
                photoView.setScale(photoView.getMinimumScale(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // ignored
        }

        // Returns true even when setScale throws the ignored exception, so the double tap still
        // counts as handled.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {

        // Wait for the confirmed onDoubleTap() instead
        return false;
    }

}
