/*
 * Stateless contract with no fields. A caller starts a fling, then calls computeScrollOffset
 * repeatedly and reads getCurrX and getCurrY after each call, until it returns false or
 * forceFinished stops the fling.
 */
package com.gn.nazapad.view.pictureviewer;

/**
 * The scroller a fling in PhotoView runs on. Positions are the scroll offsets of the picture in
 * pixels; FlingScroller is the implementation.
 */
public abstract class ScrollerBase {

    /**
     * Advances the fling to the current time.
     *
     * @return true while the fling is still running
     */
    public abstract boolean computeScrollOffset();

    public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY);

    public abstract void forceFinished(boolean finished);

    public abstract boolean isFinished();

    public abstract int getCurrX();

    public abstract int getCurrY();

}
