/*
 * Offers the same addTransformableView calls as TransformableRelativeLayout, but only passes the
 * views to addView; no transformation is applied to them here.
 */
package com.dalvinex.shared.ui;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * ConstraintLayout of the camera2 session screen; its layers are added by addTransformableView
 */
public class TransformableConstraintLayout extends ConstraintLayout {

    public TransformableConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addTransformableView(View view) {
        addView(view);
    }

    public void addTransformableView(View view, ViewGroup.LayoutParams layoutParams) {
        addView(view, layoutParams);
    }
}
