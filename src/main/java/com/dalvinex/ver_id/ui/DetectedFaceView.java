package com.dalvinex.ver_id.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Session overlay: dims the view outside the face oval, outlines the oval in the status colour and
 * draws an arrow the way the head should turn
 */
public class DetectedFaceView extends View {

    private RectF ovalRect;
    private RectF faceRect;
    private int strokeColor;
    private int backgroundColor;
    private Double angle;
    private Double distance;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public DetectedFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param ovalRect Oval the face should fill, or null to draw nothing
     * @param faceRect Where the face is now, or null
     * @param strokeColor Colour of the oval
     * @param backgroundColor Colour laid over the view outside the oval
     * @param angle Direction to turn, in radians on the screen, or null for no arrow
     * @param distance How far to turn, 1 being a full step
     */
    public void setFaceRect(RectF ovalRect, RectF faceRect, int strokeColor, int backgroundColor, Double angle, Double distance) {
        this.ovalRect = ovalRect;
        this.faceRect = faceRect;
        this.strokeColor = strokeColor;
        this.backgroundColor = backgroundColor;
        this.angle = angle;
        this.distance = distance;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ovalRect == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addOval(ovalRect, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6 * density);
        paint.setColor(strokeColor);
        canvas.drawOval(ovalRect, paint);
        if (faceRect != null) {
            paint.setStrokeWidth(2 * density);
            canvas.drawOval(faceRect, paint);
        }
        if (angle != null && distance != null) {
            float length = (float) Math.min(distance, 1.0) * ovalRect.width() / 2;
            float endX = ovalRect.centerX() + (float) Math.cos(angle) * length;
            float endY = ovalRect.centerY() + (float) Math.sin(angle) * length;
            float head = 12 * density;
            canvas.drawLine(ovalRect.centerX(), ovalRect.centerY(), endX, endY, paint);
            canvas.drawLine(endX, endY, endX - (float) Math.cos(angle - 0.5) * head, endY - (float) Math.sin(angle - 0.5) * head, paint);
            canvas.drawLine(endX, endY, endX - (float) Math.cos(angle + 0.5) * head, endY - (float) Math.sin(angle + 0.5) * head, paint);
        }
    }
}
