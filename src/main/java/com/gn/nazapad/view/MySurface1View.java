/*
 * Keeps one ARGB bitmap as the drawing and shows it in onDraw; apart from the current Path, no
 * stroke is kept as view state. Strokes arrive through touchStart, touchMove and endPath, for
 * example from drawStroke replaying stored points, while onTouchEvent only queues points in
 * IApplication.pendingPoints. Every drawing method locks the view, draws straight into the bitmap
 * and asks for a redraw with postInvalidate, which works off the main thread. The static pen
 * fields take effect only when initPaint, applyPenColor or applyPenWidth copies them into this
 * view's paint.
 */
package com.gn.nazapad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gn.nazapad.IApplication;
import com.gn.nazapad.entity.DrawingInfo;
import com.gn.nazapad.entity.PointEntity;
import com.gn.nazapad.utils.BitmapUtils;
import com.gn.nazapad.utils.ScreenScale;

import java.util.List;

/**
 * The drawing surface of the writing screens. Strokes are drawn with the current Path and Paint
 * into a backing bitmap that the view shows; the surface can erase, redraw a list of
 * DrawingInfo, clear, and save the drawing as a page image. The pen settings are static, so they
 * are shared by every surface. The drawing methods may be called from any thread.
 */
public class MySurface1View extends View {

    /**
     * These are the values of penMode. In eraser mode onTouchEvent also records colour 0.
     */
    private static final int PEN_MODE_PEN = 1;
    private static final int PEN_MODE_ERASER = 2;

    /** The pen colour, a colour value (not a resource id). Applied by initPaint or applyPenColor. */
    public static int penColor = Color.BLACK;
    /**
     * The pen width in pixels. penSize is the same width: whichever of the two was changed last is
     * applied by initPaint or applyPenWidth, and both then hold it.
     */
    public static int penWidth = 1;
    public static int penSize = 1;
    /** The tool the paint is set up as: 1 the pen (initPaint), 2 the eraser (useEraser). */
    public static int penMode = PEN_MODE_PEN;
    /** The width last applied, which tells which of penWidth and penSize was changed since. */
    private static int appliedWidth = 1;

    /**
     * setPaint replaces this object, so getPaint may return a paint the caller still holds.
     */
    private Paint paint = new Paint();
    private Path path = new Path();
    /** True from touchStart to endPath. */
    private boolean pathOpen;
    private float lastX;
    private float lastY;
    /** Whether a finger on the view writes: its points join IApplication.pendingPoints. */
    private boolean canHandWrite;
    private Bitmap bitmap;
    private Canvas bitmapCanvas;

    public MySurface1View(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * Sets the paint strokes are drawn with; null gives a new pen paint from the static settings.
     */
    public synchronized void setPaint(Paint paint) {
        if (paint == null) {
            this.paint = new Paint();
            // initPaint also sets penMode back to the pen, so a null paint ends eraser mode.
            initPaint();
        } else {
            this.paint = paint;
        }
    }

    public Paint getPaint() {
        return paint;
    }

    /** The path of the current, or last finished, stroke. */
    public Path getPath() {
        return path;
    }

    /**
     * Makes the paint a round stroke pen in penColor and the pen width.
     */
    public synchronized void initPaint() {
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Clearing the xfermode undoes useEraser's CLEAR mode on the same paint.
        paint.setXfermode(null);
        penMode = PEN_MODE_PEN;
        applyPenColor();
        applyPenWidth();
    }

    public synchronized void applyPenColor() {
        paint.setColor(penColor);
    }

    public synchronized void applyPenWidth() {
        paint.setStrokeWidth(takePenWidth());
    }

    private static synchronized int takePenWidth() {
        // With all three at 3, setting penWidth = 5 makes it differ from appliedWidth, so 5 is
        // taken. Setting only penSize = 7 leaves penWidth equal to appliedWidth, so 7 is taken,
        // and if both change, penWidth wins. The lock is on the class, so views applying at the
        // same time agree.
        int width = penWidth != appliedWidth ? penWidth : penSize;
        penWidth = width;
        penSize = width;
        appliedWidth = width;
        return width;
    }

    /**
     * Makes the paint an eraser of the given width: what it draws over becomes transparent.
     */
    public synchronized void useEraser(int width) {
        penMode = PEN_MODE_ERASER;
        // CLEAR makes the stroked pixels of the bitmap transparent, and saveImage later fills them
        // with white.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setStrokeWidth(width);
    }

    /** Empties the current path. */
    public synchronized void initPath() {
        path.reset();
        pathOpen = false;
    }

    /** Starts a stroke at (x, y). */
    public synchronized void touchStart(float x, float y) {
        // Only positions the pen; nothing reaches the bitmap until touchMove, so a tap without a
        // move leaves no mark.
        path.reset();
        path.moveTo(x, y);
        pathOpen = true;
        lastX = x;
        lastY = y;
    }

    /** Draws the stroke on to (x, y); a point with no stroke open starts one. */
    public synchronized void touchMove(float x, float y) {
        if (!pathOpen) {
            touchStart(x, y);
            return;
        }
        // The path keeps the whole stroke for getPath, while the bitmap gets only this segment, so
        // each move draws one line however long the stroke is.
        path.lineTo(x, y);
        ensureBitmap();
        bitmapCanvas.drawLine(lastX, lastY, x, y, paint);
        lastX = x;
        lastY = y;
        postInvalidate();
    }

    /** Ends the stroke; its path stays readable through getPath until the next one starts. */
    public synchronized void endPath() {
        pathOpen = false;
        postInvalidate();
    }

    /**
     * Replays one stored stroke. Its first point picks the tool (colour 0 is the eraser at that
     * point's width, any other colour a pen of that colour value and width) and starts the path;
     * the last point only ends it, so p0, p1, p2 give touchStart(p0), touchMove(p1), endPath(). A
     * single point only starts a path. Points in the pen's coordinates (intype 1) are scaled to
     * the view.
     */
    public synchronized void drawStroke(List<PointEntity> points) {
        for (int i = 0; i < points.size(); i++) {
            PointEntity point = points.get(i);
            if (point.getIntype() == 1) {
                point = ScreenScale.toViewPoint(point);
            }
            if (i == 0) {
                if (point.getColor() == 0) {
                    useEraser(point.getPenwidth());
                } else {
                    // These writes change the pen settings shared by every surface, not only this
                    // one.
                    penColor = point.getColor();
                    penWidth = point.getPenwidth();
                    initPaint();
                }
                touchStart(point.getX(), point.getY());
            } else if (i == points.size() - 1) {
                endPath();
            } else {
                touchMove(point.getX(), point.getY());
            }
        }
    }

    public void setCanHandWrite(boolean canHandWrite) {
        this.canHandWrite = canHandWrite;
    }

    /** Shows the drawing again, as after a change of paint. */
    public void refresh() {
        postInvalidate();
    }

    /**
     * Replaces the drawing with the given strokes, in order; null or empty leaves it blank.
     */
    public synchronized void redraw(List<DrawingInfo> drawingInfos) {
        ensureBitmap();
        // Erasing first means that calling redraw again does not draw the strokes twice.
        bitmap.eraseColor(Color.TRANSPARENT);
        if (drawingInfos != null) {
            for (DrawingInfo info : drawingInfos) {
                // Each DrawingInfo brings its own path and paint; this view's paint and current
                // path are left as they were.
                bitmapCanvas.drawPath(info.getPath(), info.getPaint());
            }
        }
        postInvalidate();
    }

    /** Removes every stroke and the current path. */
    public synchronized void clearCanvas() {
        ensureBitmap();
        bitmap.eraseColor(Color.TRANSPARENT);
        initPath();
        postInvalidate();
    }

    /**
     * Saves the drawing on white as a PNG named name (no extension) in AppUtils.getImageDir().
     *
     * @return whether the file was written
     */
    public synchronized boolean saveImage(String name) {
        ensureBitmap();
        // Drawing onto a new bitmap leaves the view's transparent drawing untouched, and erased
        // pixels come out white.
        Bitmap image = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return BitmapUtils.saveBitmapPng(image, name);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without hand writing the view acts as a plain View. With hand writing every event is
        // consumed, including those not mapped below.
        if (!canHandWrite) {
            return super.onTouchEvent(event);
        }
        int state;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // States 1, 2 and 3 mark down, move and up, and a cancel counts as up.
                state = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                state = 2;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                state = 3;
                break;
            default:
                return true;
        }
        // A finger stroke goes the pen's way: the screen's drain loop draws and records it.
        PointEntity point = new PointEntity();
        point.setX((int) event.getX());
        point.setY((int) event.getY());
        point.setState(state);
        // The eraser is recorded as colour 0, the same mark drawStroke reads back as the eraser.
        point.setColor(penMode == PEN_MODE_ERASER ? 0 : paint.getColor());
        point.setPenwidth((int) paint.getStrokeWidth());
        // Intype 2 keeps the point in view coordinates, so drawStroke does not scale it.
        point.setIntype(2);
        IApplication.pendingPoints.add(point);
        return true;
    }

    @Override
    protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size keeps the current bitmap and its drawing.
        if (w > 0 && h > 0) {
            // What was drawn before the view had its size is kept.
            Bitmap old = bitmap;
            createBitmap(w, h);
            if (old != null) {
                // The old drawing is copied at the top-left corner without scaling, so a smaller
                // size crops it and a larger one leaves the new area blank.
                bitmapCanvas.drawBitmap(old, 0, 0, null);
            }
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            // onDraw takes the same lock as the drawing methods, so it never shows a segment
            // halfway through being drawn.
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    /**
     * Before the view has its size, the bitmap takes the screen's size.
     */
    private void ensureBitmap() {
        if (bitmap == null) {
            int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            int h = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
            // The floor of 1 matters because Bitmap.createBitmap throws on a zero side.
            createBitmap(Math.max(w, 1), Math.max(h, 1));
        }
    }

    private void createBitmap(int w, int h) {
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
    }
}
