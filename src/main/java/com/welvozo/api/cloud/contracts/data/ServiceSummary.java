/*
 * Reads the final totals of a ride and whether the server counts it as completed.
 */
package com.welvozo.api.cloud.contracts.data;

/**
 * Reply of complete_by_driver and check_completion (rial, metres, seconds).
 */
public class ServiceSummary {
    private int RequestId;
    private int TotalPrice;
    private double TotalDistance;
    private int TotalDuration;
    /**
     * Primitive, so a reply without this key reads false.
     */
    private boolean Completed;

    public int getRequestId() {
        return RequestId;
    }

    public int getTotalPrice() {
        return TotalPrice;
    }

    public double getTotalDistance() {
        return TotalDistance;
    }

    public int getTotalDuration() {
        return TotalDuration;
    }

    public boolean isCompleted() {
        return Completed;
    }
}
