/*
 * Smooths floats by taking the arithmetic mean of the buffered samples; for example, 1, 2 and 6
 * give 3.
 */
package com.dalvinex.ver_id.util;

public class FloatSmoothing extends Smoothing<Float> {

    public FloatSmoothing(int arraySize) {
        super(arraySize);
    }

    @Override
    protected Float calculateSmoothedValue() {
        float sum = 0f;
        for (float value : this.buffer) {
            sum += value;
        }
        // An empty buffer gives 0/0, which is NaN.
        return sum/this.buffer.size();
    }
}
