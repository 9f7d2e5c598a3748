package com.nortavan.sdk.common.network.bandwidth;

/**
 * Exponential moving average: the first sample is taken as is, each later one moves the value by
 * the given share of its distance, e.g. with 0.05 a value of 100 and a sample of 300 give 110. -1
 * until the first sample.
 */
public class ExponentialMovingAverage {

    private final double decay;
    private double value = -1;

    public ExponentialMovingAverage(double decay) {
        this.decay = decay;
    }

    public void update(double sample) {
        // A negative value means no sample yet. A negative sample therefore makes the next one be
        // taken as is.
        if (value < 0) {
            value = sample;
        } else {
            // With decay 1 the value is the last sample, and with 0 it stays at the first.
            value += decay * (sample - value);
        }
    }

    public double getValue() {
        return value;
    }

    public void reset() {
        value = -1;
    }
}
