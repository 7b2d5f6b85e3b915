/*
 * Keeps running figures for latency, execution time and input size as weighted averages. Each add
 * method stores the first value as it is, then blends 30% of the stored value with 70% of each new
 * one.
 */
package com.gallarix.worker;

public class WorkerStats {
    private static final float NEW_VALUE_FACTOR = 0.7f;
    private static final float EXISTING_VALUE_FACTOR = 0.3f;

    /**
     * Null until the first sample is added; toString prints null in that case.
     */
    public Long latency;
    public Long executionTime;
    public Integer inputDataSize;

    public void addExecutionTime(long newValue) {
        if (executionTime == null) {
            executionTime = newValue;
        } else {
            executionTime = blend(executionTime, newValue);
        }
    }

    public void addLatency(long newValue) {
        if (latency == null) {
            latency = newValue;
        } else {
            latency = blend(latency, newValue);
        }
    }

    @Override
    public String toString() {
        return "\t\tlatency: " + latency + " ms\n" +
                "\t\texecutionTime: " + executionTime + " ms\n" +
                "\t\tinputDataSize: " + inputDataSize + " bytes";
    }

    public void addInputDataSize(int newValue) {
        if (inputDataSize == null) {
            inputDataSize = newValue;
        } else {
            inputDataSize = blend(inputDataSize, newValue);
        }
    }

    private int blend(int previousValue, int newValue) {
        // Example: previous 100 and new 200 gives 30 + 140 = 170. The cast truncates, so previous
        // 5 and new 6 gives 5.7 and stores 5.
        return (int)(EXISTING_VALUE_FACTOR * previousValue + NEW_VALUE_FACTOR * newValue);
    }

    private long blend(long previousValue, long newValue) {
        return (long)(EXISTING_VALUE_FACTOR * previousValue + NEW_VALUE_FACTOR * newValue);
    }
}
