/*
 * Reads the id of the newly placed request together with the server's time and the min and max
 * bounds of price, distance and duration.
 */
package com.welvozo.api.cloud.contracts.data;

/**
 * Reply of order_new_request: the request id and the estimates of the ride (rial, metres, seconds).
 */
public class ServiceResponse {
    private int RequestId;
    /**
     * Sent with the estimates, so the caller can reckon times against the server's clock rather
     * than the device's.
     */
    private double CurrentServerTime;
    /**
     * With EstimatedMaxPrice it forms a range; no check here keeps the min at or below the max.
     */
    private int EstimatedMinPrice;
    private int EstimatedMaxPrice;
    /**
     * Double while the prices and durations are int, so distances may carry fractions of a metre.
     */
    private double EstimatedMinDistance;
    private double EstimatedMaxDistance;
    private int EstimatedMinDuration;
    private int EstimatedMaxDuration;

    public int getRequestId() {
        return RequestId;
    }

    public double getCurrentServerTime() {
        return CurrentServerTime;
    }

    public int getEstimatedMinPrice() {
        return EstimatedMinPrice;
    }

    public int getEstimatedMaxPrice() {
        return EstimatedMaxPrice;
    }

    public double getEstimatedMinDistance() {
        return EstimatedMinDistance;
    }

    public double getEstimatedMaxDistance() {
        return EstimatedMaxDistance;
    }

    public int getEstimatedMinDuration() {
        return EstimatedMinDuration;
    }

    public int getEstimatedMaxDuration() {
        return EstimatedMaxDuration;
    }
}
