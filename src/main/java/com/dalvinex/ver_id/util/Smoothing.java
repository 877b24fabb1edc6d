/*
 * Keeps the most recent samples in a bounded buffer and, after each sample, recomputes a smoothed
 * value that a subclass supplies.
 */
package com.dalvinex.ver_id.util;

import java.util.Vector;

public abstract class Smoothing<T> {

    protected final Vector<T> buffer;
    private T smoothedValue;

    public Smoothing(int bufferCapacity) {
        buffer = new Vector<>(bufferCapacity);
    }
    private Smoothing() {
        buffer = new Vector<>(1);
    }

    public void addSample(T value) {
        // Drops the oldest samples until one more fits within the capacity. For example, with
        // capacity 3 and samples a, b, c, adding d removes a.
        while (buffer.size() + 1 > buffer.capacity()) {
            buffer.removeElementAt(0);
        }
        buffer.addElement(value);
        onSampleAdded(value);
        smoothedValue = calculateSmoothedValue();
    }

    public void reset() {
        buffer.clear();
        smoothedValue = null;
    }

    public final T getSmoothedValue() {
        return smoothedValue;
    }

    public final T getSmoothedValue(T defaultValue) {
        if (smoothedValue == null) {
            return defaultValue;
        }
        return smoothedValue;
    }

    protected void onSampleAdded(T newValue) {}

    protected abstract T calculateSmoothedValue();
}
