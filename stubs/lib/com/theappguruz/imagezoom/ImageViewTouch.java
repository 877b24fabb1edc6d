// Replacement for the ImageViewTouch zoom widget: an ImageView that fits its bitmap and zooms by pinch and pans by drag.
package com.theappguruz.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class ImageViewTouch extends ImageView {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector panDetector;
    private int rotation;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                matrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
        panDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                matrix.postTranslate(-dx, -dy);
                setImageMatrix(matrix);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                fit();
                return true;
            }
        });
    }

    /** Shows the bitmap turned by rotation degrees, fitted to the view (every new image is fitted). */
    public void setImageBitmapReset(Bitmap bitmap, int rotation, boolean reset) {
        this.rotation = rotation;
        setImageBitmap(bitmap);
    }

    /** A new image (as Glide delivers it after the placeholder) is fitted like the first. */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            fit();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        panDetector.onTouchEvent(event);
        return true;
    }

    /** Centres the image in the view at the largest scale that shows all of it. */
    private void fit() {
        if (getDrawable() == null || matrix == null) {
            return;
        }
        float w = getDrawable().getIntrinsicWidth(), h = getDrawable().getIntrinsicHeight();
        float vw = getWidth(), vh = getHeight();
        if (w <= 0 || h <= 0 || vw <= 0 || vh <= 0) {
            return;
        }
        setScaleType(ScaleType.MATRIX);
        matrix.reset();
        matrix.postRotate(rotation, w / 2, h / 2);
        boolean turned = rotation % 180 != 0;
        float scale = Math.min(vw / (turned ? h : w), vh / (turned ? w : h));
        matrix.postScale(scale, scale, w / 2, h / 2);
        matrix.postTranslate((vw - w) / 2, (vh - h) / 2);
        setImageMatrix(matrix);
    }
}
