/*
 * Smooths a stream of yaw, pitch and roll angles by feeding each component into its own
 * FloatSmoothing and recombining their averages. It also derives a speed from how far the smoothed
 * yaw and pitch moved between two consecutive samples. reset clears every buffer and the speed
 * together.
 */
package com.dalvinex.ver_id.util;

import android.graphics.PointF;

import com.dalvinex.ver_id.VerID;

public class EulerAngleFSmoothing extends Smoothing<VerID.EulerAngleF> {

    private FloatSmoothing yawSmoothing;
    private FloatSmoothing pitchSmoothing;
    private FloatSmoothing rollSmoothing;
    private VerID.EulerAngleF calculated;
    private Long timeAdded = null;
    private float velocity = 0f;

    public EulerAngleFSmoothing(int arraySize) {
        super(arraySize);
        yawSmoothing = new FloatSmoothing(arraySize);
        pitchSmoothing = new FloatSmoothing(arraySize);
        rollSmoothing = new FloatSmoothing(arraySize);
        // A single instance that is refilled and returned for every smoothed result.
        calculated = new VerID.EulerAngleF();
    }

    @Override
    protected VerID.EulerAngleF calculateSmoothedValue() {

        calculated.yaw = yawSmoothing.getSmoothedValue();
        calculated.pitch = pitchSmoothing.getSmoothedValue();
        calculated.roll = rollSmoothing.getSmoothedValue();

        return calculated;

    }

    @Override
    protected void onSampleAdded(VerID.EulerAngleF newSample) {
        super.onSampleAdded(newSample);
        yawSmoothing.addSample(newSample.yaw);
        pitchSmoothing.addSample(newSample.pitch);
        rollSmoothing.addSample(newSample.roll);
    }

    @Override
    public void addSample(VerID.EulerAngleF newSample) {
        VerID.EulerAngleF lastSmoothedValue = null;
        // Copied because calculateSmoothedValue overwrites the shared calculated object, which
        // would otherwise erase the previous value.
        if (this.getSmoothedValue() != null)
            lastSmoothedValue = new VerID.EulerAngleF(this.getSmoothedValue());
        super.addSample(newSample);
        long time = System.currentTimeMillis();
        VerID.EulerAngleF smoothedValue = getSmoothedValue();
        // Requires a previous time and value, and a strictly later time to avoid dividing by zero.
        // Roll is ignored. Example: yaw moves 3 and pitch moves 4 over 50 ms, so the length is 5
        // and the velocity is 5 / 50 × 100 = 10 per 100 ms.
        if (timeAdded != null && lastSmoothedValue != null && time > timeAdded) {
            velocity = (PointF.length(smoothedValue.yaw - lastSmoothedValue.yaw, smoothedValue.pitch - lastSmoothedValue.pitch)/(time - timeAdded)) * 100f;
        }
        timeAdded = time;
    }

    public void reset() {
        super.reset();
        yawSmoothing.reset();
        pitchSmoothing.reset();
        rollSmoothing.reset();
        // Clearing the time makes the next sample only record its time instead of measuring speed
        // against a stale sample.
        timeAdded = null;
        velocity = 0f;
    }

    public float getVelocity() {
        return velocity;
    }
}
