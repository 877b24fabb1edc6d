/*
 * Smooths a stream of rectangles by passing each edge to its own FloatSmoothing with the same
 * buffer capacity, then builds a new RectF from the four smoothed edges.
 */
package com.dalvinex.ver_id.util;

import android.graphics.RectF;

public class RectFSmoothing extends Smoothing<RectF> {

    private final FloatSmoothing leftSmoothing;
    private final FloatSmoothing topSmoothing;
    private final FloatSmoothing rightSmoothing;
    private final FloatSmoothing bottomSmoothing;

    public RectFSmoothing(int bufferCapacity) {
        super(bufferCapacity);
        leftSmoothing = new FloatSmoothing(bufferCapacity);
        topSmoothing = new FloatSmoothing(bufferCapacity);
        rightSmoothing = new FloatSmoothing(bufferCapacity);
        bottomSmoothing = new FloatSmoothing(bufferCapacity);
    }

    /**
     * Also clears the per-edge smoothers, so old edges don't carry into values computed after a
     * reset.
     */
    @Override
    public void reset() {
        super.reset();
        leftSmoothing.reset();
        topSmoothing.reset();
        rightSmoothing.reset();
        bottomSmoothing.reset();
    }

    @Override
    protected RectF calculateSmoothedValue() {
        return new RectF(leftSmoothing.getSmoothedValue(), topSmoothing.getSmoothedValue(), rightSmoothing.getSmoothedValue(), bottomSmoothing.getSmoothedValue());
    }

    /**
     * The base addSample() calls this before calculateSmoothedValue(), so each edge smoother
     * already holds the new sample when the rectangle is built.
     */
    @Override
    protected void onSampleAdded(RectF newValue) {
        leftSmoothing.addSample(newValue.left);
        topSmoothing.addSample(newValue.top);
        rightSmoothing.addSample(newValue.right);
        bottomSmoothing.addSample(newValue.bottom);
    }
}
