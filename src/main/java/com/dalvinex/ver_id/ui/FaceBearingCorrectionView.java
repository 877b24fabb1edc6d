/*
 * Draws head-pose correction hints: a straight arrow at the left, right, top or bottom edge for
 * yaw and pitch, and a curved arrow for roll, all stroked in white as one Path. Sizes are given in
 * dp and scaled once in init. setDeviation stores the angle and schedules a redraw, and onDraw
 * rebuilds the path from the latest deviation and the current view size, reusing the rectangles
 * and path made in the constructors.
 */
package com.dalvinex.ver_id.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.dalvinex.ver_id.VerID;

public class FaceBearingCorrectionView extends View {

    Path path;
    Paint strokePaint;
    RectF outerRect;
    RectF innerRect;
    RectF rollRect;

    /**
     * These are in dp and init multiplies them by the density, so init must run exactly once per
     * instance or the sizes would compound.
     */
    float outerInset = 20;
    float innerInset = 40;
    float arrowSize = 15;

    /**
     * Drawing reads only the signs of yaw, pitch and roll, not their size. It must not be null,
     * because onDraw calls isStraight on it.
     */
    VerID.EulerAngle deviation = new VerID.EulerAngle();

    public FaceBearingCorrectionView(Context context) {
        super(context);
        path = new Path();
        outerRect = new RectF();
        innerRect = new RectF();
        rollRect = new RectF();
        init(context);
    }

    public FaceBearingCorrectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        path = new Path();
        outerRect = new RectF();
        innerRect = new RectF();
        rollRect = new RectF();
        init(context);
    }

    private void init(Context context) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.density;
        outerInset *= density;
        innerInset *= density;
        arrowSize *= density;
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(density * 4f);
    }

    public void setDeviation(VerID.EulerAngle deviation) {
        this.deviation = deviation;
        // postInvalidate rather than invalidate, so the deviation can be set from a thread other
        // than the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (deviation.isStraight()) {
            return;
        }

        // The rectangles are recomputed on every draw because they depend on the current size.
        // Example at density 1 on a 400 by 600 view: outerRect is (20, 20, 380, 580), innerRect is
        // (60, 60, 340, 540), and rollRect spans y -70 to 110. The roll arc's ends then sit at y
        // 110 and its peak, halfway to the control point at -70, lies on the outer top edge at y
        // 20.
        outerRect.top = outerRect.left = outerInset;
        outerRect.bottom = getHeight() - outerInset;
        outerRect.right = getWidth() - outerInset;
        innerRect = new RectF(outerRect);
        innerRect.inset(innerInset, innerInset);
        rollRect.left = (outerRect.centerX() - (outerRect.width() / 2f));
        rollRect.top = (outerRect.top - (outerRect.width() / 4f));
        rollRect.right = (rollRect.left + outerRect.width());
        rollRect.bottom = (rollRect.top + (outerRect.width() / 2f));

        path.reset();

        // Negative yaw draws a shaft from the outer to the inner left edge, with the chevron tip
        // at the outer edge so the arrow points left. Positive yaw mirrors it on the right, and
        // zero yaw adds nothing.
        if (deviation.yaw < 0) {
            path.moveTo(outerRect.left, outerRect.centerY());
            path.lineTo(innerRect.left, innerRect.centerY());
            path.moveTo(outerRect.left + arrowSize, outerRect.centerY() - arrowSize);
            path.lineTo(outerRect.left, outerRect.centerY());
            path.lineTo(outerRect.left + arrowSize, outerRect.centerY() + arrowSize);
        } else if (deviation.yaw > 0) {
            path.moveTo(outerRect.right, outerRect.centerY());
            path.lineTo(innerRect.right, innerRect.centerY());
            path.moveTo(outerRect.right - arrowSize, outerRect.centerY() - arrowSize);
            path.lineTo(outerRect.right, outerRect.centerY());
            path.lineTo(outerRect.right - arrowSize, outerRect.centerY() + arrowSize);
        }

        if (deviation.pitch < 0) {
            path.moveTo(outerRect.centerX(), outerRect.bottom);
            path.lineTo(innerRect.centerX(), innerRect.bottom);
            path.moveTo(outerRect.centerX() - arrowSize, outerRect.bottom - arrowSize);
            path.lineTo(outerRect.centerX(), outerRect.bottom);
            path.lineTo(outerRect.centerX() + arrowSize, outerRect.bottom - arrowSize);
        } else if (deviation.pitch > 0) {
            path.moveTo(outerRect.centerX(), outerRect.top);
            path.lineTo(innerRect.centerX(), innerRect.top);
            path.moveTo(outerRect.centerX() - arrowSize, outerRect.top + arrowSize);
            path.lineTo(outerRect.centerX(), outerRect.top);
            path.lineTo(outerRect.centerX() + arrowSize, outerRect.top + arrowSize);
        }

        if (deviation.roll != 0) {
            // An up arrow already occupies the top, so the roll arc moves to the bottom and sags
            // downward instead of arching upward.
            if (deviation.pitch > 0) {
                rollRect.top = (outerRect.bottom - (outerRect.width() / 2f));
                rollRect.bottom = (outerRect.bottom + (outerRect.width() / 4f));
                path.moveTo(rollRect.left, rollRect.top);
                path.quadTo(rollRect.centerX(), rollRect.bottom, rollRect.right, rollRect.top);
                // On this lower arc, positive roll puts the arrowhead at the right end; on the
                // upper arc it goes at the left end, so each sign keeps the same turning sense on
                // either arc.
                if (deviation.roll > 0) {
                    path.moveTo(rollRect.right, rollRect.top + arrowSize);
                    path.lineTo(rollRect.right, rollRect.top);
                    path.lineTo(rollRect.right - arrowSize, rollRect.top);
                } else {
                    path.moveTo(rollRect.left, rollRect.top + arrowSize);
                    path.lineTo(rollRect.left, rollRect.top);
                    path.lineTo(rollRect.left + arrowSize, rollRect.top);
                }
            } else {
                path.moveTo(rollRect.left, rollRect.bottom);
                path.quadTo(rollRect.centerX(), rollRect.top, rollRect.right, rollRect.bottom);
                if (deviation.roll > 0) {
                    path.moveTo(rollRect.left, rollRect.bottom - arrowSize);
                    path.lineTo(rollRect.left, rollRect.bottom);
                    path.lineTo(rollRect.left + arrowSize, rollRect.bottom);
                } else {
                    path.moveTo(rollRect.right, rollRect.bottom - arrowSize);
                    path.lineTo(rollRect.right, rollRect.bottom);
                    path.lineTo(rollRect.right - arrowSize, rollRect.bottom);
                }
            }
        }

        canvas.drawPath(path, strokePaint);
    }
}
