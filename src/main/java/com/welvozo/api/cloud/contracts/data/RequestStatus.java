package com.welvozo.api.cloud.contracts.data;

/**
 * Reply of request/{id}/status: 2 Standby to 7 Cancelled (core/StatusNames).
 */
public class RequestStatus {
    private int Status;

    public int getStatus() {
        return Status;
    }
}
