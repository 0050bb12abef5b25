/*
 * Drawing surface that keeps an offscreen bitmap, drawing, filled white with any loaded image
 * stretched over it. Touch events build currentPath, which onDraw paints live on top of that
 * bitmap; lifting the finger commits the path into the bitmap. The bitmap is created lazily by
 * ensureDrawing, rebuilt and rescaled in onSizeChanged, and repainted by resetDrawing. changed is
 * set by strokes and by clear, and read through hasChanges.
 */
package org.skydiveapplibrary.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * A white canvas drawn on with touch strokes. A loaded image fills the view; strokes are painted
 * over it. getImageData returns the picture as JPEG bytes.
 */
public class DrawingView extends View {

    private final Paint strokePaint;
    private final Path currentPath = new Path();
    /**
     * Null until the first size change, finished stroke or getImageData, each of which allocates
     * it through ensureDrawing.
     */
    private Bitmap drawing;
    private Canvas drawingCanvas;
    private Bitmap loadedImage;
    private boolean changed = false;

    public DrawingView(Context context) {
        this(context, null);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // The width is 4dp in pixels; on a screen with density 2.0 that is 8 px.
        strokePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    /**
     * Shows the image under the strokes. Loading is not a change.
     */
    public void loadImage(Bitmap bitmap) {
        loadedImage = bitmap;
        // Before the bitmap exists the image is only stored, and ensureDrawing paints it later
        // through resetDrawing. Once the bitmap exists, resetDrawing repaints it, which wipes any
        // strokes already committed.
        if (drawing != null) {
            resetDrawing();
            invalidate();
        }
    }

    /**
     * Leaves a blank canvas; this counts as a change.
     */
    public void clear() {
        loadedImage = null;
        // An unfinished stroke is dropped as well, so nothing from before the clear survives.
        currentPath.reset();
        if (drawing != null) {
            resetDrawing();
        }
        changed = true;
        invalidate();
    }

    public boolean hasChanges() {
        return changed;
    }

    /**
     * The picture as JPEG bytes, at the size of the view.
     */
    public byte[] getImageData() {
        // If the view was never sized, the width and height are 0 and ensureDrawing makes a 1×1
        // bitmap.
        ensureDrawing(getWidth(), getHeight());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        drawing.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        Bitmap previous = drawing;
        // Setting the field to null makes ensureDrawing allocate a bitmap at the new size. The old
        // bitmap already holds the image and the strokes, so it is drawn scaled over the fresh
        // one.
        drawing = null;
        ensureDrawing(width, height);
        if (previous != null) {
            // keep what was drawn so far, scaled to the new size
            drawingCanvas.drawBitmap(previous, null, new Rect(0, 0, drawing.getWidth(), drawing.getHeight()), null);
        }
    }

    private void ensureDrawing(int width, int height) {
        if (drawing == null) {
            // createBitmap rejects zero dimensions, so each side is at least 1 pixel.
            drawing = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
            drawingCanvas = new Canvas(drawing);
            resetDrawing();
        }
    }

    private void resetDrawing() {
        drawingCanvas.drawColor(Color.WHITE);
        if (loadedImage != null) {
            // The whole image is stretched to the bitmap bounds without keeping its aspect ratio;
            // a 400×300 image fills an 800×800 view.
            drawingCanvas.drawBitmap(loadedImage, null, new Rect(0, 0, drawing.getWidth(), drawing.getHeight()), null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawing != null) {
            canvas.drawBitmap(drawing, 0, 0, null);
        }
        // The stroke in progress is drawn only on screen; it reaches the bitmap on ACTION_UP.
        canvas.drawPath(currentPath, strokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentPath.reset();
                currentPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // One MOVE event can batch several samples. Adding the historical points keeps
                // fast strokes from being cut into straight chords.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    currentPath.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                currentPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                currentPath.lineTo(x, y);
                // The bitmap is ensured here because a stroke can end before any size change has
                // allocated it.
                ensureDrawing(getWidth(), getHeight());
                drawingCanvas.drawPath(currentPath, strokePaint);
                currentPath.reset();
                changed = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                currentPath.reset();
                break;
            default:
                // Other actions are not consumed, and they do not trigger a redraw.
                return false;
        }
        invalidate();
        // Returning true for ACTION_DOWN is what makes the view receive the later MOVE and UP
        // events.
        return true;
    }
}
