/*
 * Keeps the views given to addTransformableView in a list. drawChild draws those views with the
 * canvas concatenated with transformationMatrix, and every other child as usual.
 */
package com.dalvinex.shared.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * RelativeLayout that draws the children added by {@link #addTransformableView(View)} through its
 * transformation matrix, e.g. mirrored over the camera preview
 */
public class TransformableRelativeLayout extends RelativeLayout {

    private final List<View> transformableViews = new ArrayList<>();
    private final Matrix transformationMatrix = new Matrix();

    public TransformableRelativeLayout(Context context) {
        super(context);
    }

    public TransformableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addTransformableView(View view) {
        transformableViews.add(view);
        addView(view);
    }

    public void setTransformationMatrix(Matrix matrix) {
        // Copies the values, so later changes to the caller's matrix take no effect until it is
        // set again; invalidate redraws with the new matrix.
        transformationMatrix.set(matrix);
        invalidate();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (!transformableViews.contains(child)) {
            return super.drawChild(canvas, child, drawingTime);
        }
        // Save and restore confine the matrix to this child; without them, the following children
        // would be drawn transformed too.
        int saveCount = canvas.save();
        canvas.concat(transformationMatrix);
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(saveCount);
        return result;
    }
}
