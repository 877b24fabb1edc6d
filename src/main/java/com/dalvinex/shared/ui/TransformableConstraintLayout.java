package com.dalvinex.shared.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ConstraintLayout that draws the children added by addTransformableView through its
 * transformation matrix
 */
public class TransformableConstraintLayout extends ConstraintLayout {

    private final List<View> transformableViews = new ArrayList<>();
    private final Matrix transformationMatrix = new Matrix();

    public TransformableConstraintLayout(Context context) {
        super(context);
    }

    public TransformableConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addTransformableView(View view) {
        transformableViews.add(view);
        addView(view);
    }

    public void addTransformableView(View view, ViewGroup.LayoutParams layoutParams) {
        transformableViews.add(view);
        addView(view, layoutParams);
    }

    public void setTransformationMatrix(Matrix matrix) {
        transformationMatrix.set(matrix);
        invalidate();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (!transformableViews.contains(child)) {
            return super.drawChild(canvas, child, drawingTime);
        }
        int saveCount = canvas.save();
        canvas.concat(transformationMatrix);
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(saveCount);
        return result;
    }
}
