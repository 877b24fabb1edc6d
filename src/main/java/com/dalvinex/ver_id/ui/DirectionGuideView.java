package com.dalvinex.ver_id.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.dalvinex.ver_id.R;

/**
 * Draws an arrow that points in a desired direction.
 */

public class DirectionGuideView extends View {
    /**
     * Current screen density
     */
    private float mScreenDensity;
    /**
     * Colour of the arrow
     */
    private int mColour = Color.WHITE;
    /**
     * Direction that the arrow should point to
     */
    private Point mDirection;
    /**
     * Whether to show a vertical line at the tip of the arrow to signal that the user should stop
     */
    private boolean mShowStop = false;

    private Matrix matrix;
    private Paint strokePaint;
    private Path path;

    public DirectionGuideView(Context context) {
        super(context);
        mScreenDensity = context.getResources().getDisplayMetrics().density;
    }

    public DirectionGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScreenDensity = context.getResources().getDisplayMetrics().density;
        // Missing attributes give direction (0, 0), which draws nothing.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DirectionGuideView, 0, 0);
        try {
            int x = typedArray.getInteger(R.styleable.DirectionGuideView_direction_x, 0);
            int y = typedArray.getInteger(R.styleable.DirectionGuideView_direction_y, 0);
            mDirection = new Point(x, y);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Set the view parameters
     * @param direction Pair of values indicating the direction in which the arrow must point
     * @param colour Colour of the arrow
     * @param showStop Show a vertical line at the tip of the arrow to signal that the user should stop
     */
    public void setParams(Point direction, int colour, boolean showStop) {
        mDirection = direction;
        mColour = colour;
        mShowStop = showStop;
        invalidate();
    }

    public Point getDirection() {
        return mDirection;
    }

    /**
     * Draws an arrow of given colour for the given direction, mirrored horizontally. Example:
     * passing direction {1, 0} makes the arrow point left and the arrow is drawn on the left
     * side of the view.
     */

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // mDirection stays null with the single-argument constructor until setParams is called. A
        // zero vector has no direction, so nothing is drawn.
        if (mDirection == null) {
            return;
        }
        if (mDirection.x == 0 && mDirection.y == 0) {
            return;
        }

        path = new Path();

        float lineWidth = 8.0f * mScreenDensity;
        float width = getWidth();
        float height = getHeight();
        float centreX = getWidth() / 2f;
        float centreY = getHeight() / 2f;
        float arrowLength = Math.min(width, height) / 4f;

        // The arrowhead arms are 3/8 of the arrow length. For example, a 400 × 800 view gives an
        // arrow length of 100 and arms of 37.5.
        float arrowLineLength = arrowLength / 8f * 3f;

        // Java's % keeps the sign, so 360 is added before the second %. For example, (0, -1) gives
        // -90, which becomes 270, so angles stay in [0, 360).
        float angle = (float)(((Math.atan2(mDirection.y, mDirection.x) * 180 / Math.PI % 360) + 360) % 360);

        // The arrow is first drawn pointing right, with its tip arrowLength/3 from the right edge.
        // It is then rotated and mirrored.
        path.moveTo(width - arrowLength / 3f - arrowLength, centreY);
        path.lineTo(width - arrowLength / 3f, centreY);
        path.moveTo(width - arrowLength / 3f - arrowLineLength, centreY - arrowLineLength);
        path.lineTo(width - arrowLength / 3f, centreY);
        path.lineTo(width - arrowLength / 3f - arrowLineLength, centreY + arrowLineLength);
        if (mShowStop) {
            // The stop line sits half a stroke past the tip so that it doesn't overlap the
            // arrowhead.
            path.moveTo(width - arrowLength / 3 + lineWidth / 2f, centreY - arrowLineLength * 1.5f);
            path.lineTo(width - arrowLength / 3 + lineWidth / 2f, centreY + arrowLineLength * 1.5f);
        }

        matrix = new Matrix();

        // Order matters: rotate about the centre, then mirror about x = 0, then shift right by the
        // width to bring it back into view. Direction (1, 0) therefore ends up on the left,
        // pointing left.
        matrix.postRotate(angle, centreX, centreY);
        matrix.postScale(-1, 1);
        matrix.postTranslate(width, 0);

        path.transform(matrix);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(mColour);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(lineWidth);
        canvas.drawPath(path, strokePaint);
    }
}
