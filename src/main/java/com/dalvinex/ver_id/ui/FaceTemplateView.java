/*
 * Draws an oval face guide centred in the view, with width and height in a 4:5 ratio. Its outline
 * shows progress as an opaque arc for the completed part and a 60% alpha arc for the rest.
 * setProgress and setColor update the state and paints, then invalidate, and onDraw recomputes the
 * oval from the current size each time. getFaceRect and getRelativeFaceRect give the same oval in
 * pixels or as fractions of the view.
 */
package com.dalvinex.ver_id.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.dalvinex.ver_id.R;

/**
 * Draws an oval face guide whose outline shows the progress
 */

public class FaceTemplateView extends View {

    private double progress = 0;
    private int color = Color.WHITE;
    private Path ovalPath = new Path();
    Paint donePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint remainingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FaceTemplateView(Context context) {
        super(context);
        initialize(context);
    }

    public FaceTemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * Both paints use a 12 dp stroke, with alpha forced to 255 or to round(255 * 0.6) = 153.
     * setWillNotDraw(false) makes sure onDraw is called for this View.
     */
    void initialize(Context context)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;
        donePaint.setStyle(Paint.Style.STROKE);
        donePaint.setColor(Color.argb(255, Color.red(color), Color.green(color), Color.blue(color)));
        donePaint.setStrokeWidth(12f * density);
        remainingPaint.setStyle(Paint.Style.STROKE);
        remainingPaint.setColor(Color.argb((int)Math.round(255.0*0.6), Color.red(color), Color.green(color), Color.blue(color)));
        remainingPaint.setStrokeWidth(12f * density);
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * @param progress Value between 0 and 1 inclusive indicating verification progress
     */
    public void setProgress(double progress) {
        // Out-of-range input is clamped, so 1.4 becomes 1 and -0.2 becomes 0.
        this.progress = Math.max(Math.min(progress, 1), 0);
        invalidate();
    }

    /**
     * Set the face template color
     * @param color Integer color value
     */
    public void setColor(int color) {
        this.color = color;
        // Any alpha in the passed colour is discarded; only red, green and blue are kept.
        donePaint.setColor(Color.argb(255, Color.red(this.color), Color.green(this.color), Color.blue(this.color)));
        remainingPaint.setColor(Color.argb((int)Math.round(255.0*0.6), Color.red(this.color), Color.green(this.color), Color.blue(this.color)));
        invalidate();
    }

    /**
     * Get the oval face guide rectangle in view coordinates
     */
    public RectF getFaceRect() {
        TypedValue relativeFaceWidth = new TypedValue();
        TypedValue relativeFaceHeight = new TypedValue();
        getResources().getValue(R.dimen.face_template_width, relativeFaceWidth, true);
        getResources().getValue(R.dimen.face_template_height, relativeFaceHeight, true);
        float ovalWidth, ovalHeight;
        // The shorter side sets the oval size, using a fraction read from resources. For a 400 by
        // 600 view and fraction f, the oval is 400f wide and 500f tall. In landscape the height
        // fraction applies, and the width is 0.8 of the height.
        if (getWidth() < getHeight()) {
            ovalWidth = getWidth() * relativeFaceWidth.getFloat();
            ovalHeight = ovalWidth / 0.8f;
        } else {
            ovalHeight = getHeight() * relativeFaceHeight.getFloat();
            ovalWidth = ovalHeight * 0.8f;
        }
        float ovalX = getWidth() / 2 - ovalWidth / 2f;
        float ovalY = getHeight() / 2 - ovalHeight / 2f;
        return new RectF(ovalX, ovalY, ovalX + ovalWidth, ovalY + ovalHeight);
    }

    /**
     * Get the oval face guide rectangle in relative coordinates
     */
    public RectF getRelativeFaceRect() {
        RectF rectAbsolute = getFaceRect();
        Matrix conversionMatrix = new Matrix();
        // Dividing by the view size turns pixels into 0..1 fractions, so the result only has
        // meaning after layout gives the view a nonzero size.
        conversionMatrix.setScale(1f/(float)getWidth(), 1f/(float)getHeight());
        conversionMatrix.mapRect(rectAbsolute);
        return rectAbsolute;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Canvas arc angles put 270 at the top of the oval and sweep clockwise. At progress 0.25,
        // the done arc starts at 270 and sweeps 90 to the right side, and the remaining arc starts
        // at 360 and sweeps the other 270.
        float progressAngle = (float)progress * 360f;
        float startAngle = progressAngle + 270f;
        float endAngle = 360 - progressAngle;

        RectF faceRect = getFaceRect();

        // At 0 and 1 the whole oval is drawn with a single paint, rather than a zero-length arc
        // plus a full arc.
        if (progressAngle == 360f) {
            canvas.drawOval(faceRect, donePaint);
        } else if (progressAngle == 0f) {
            canvas.drawOval(faceRect, remainingPaint);
        } else {
            ovalPath.reset();
            ovalPath.addArc(faceRect, 270f, progressAngle);
            canvas.drawPath(ovalPath, donePaint);
            ovalPath.reset();
            ovalPath.addArc(faceRect, startAngle, endAngle);
            canvas.drawPath(ovalPath, remainingPaint);
        }
    }
}
