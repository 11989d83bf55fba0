package com.welvozo.api.cloud.contracts.data;

/**
 * Reply of passenger/status and driver/status (core/StatusNames).
 */
public class ClientStatus {
    private int Status;

    public int getStatus() {
        return Status;
    }
}
