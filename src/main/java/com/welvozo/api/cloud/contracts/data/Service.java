package com.welvozo.api.cloud.contracts.data;

/**
 * Reply of check_new_request: the id of a request offered to the driver, null or 0 for none.
 */
public class Service {
    private Integer RequestId;

    public Integer getRequestId() {
        return RequestId;
    }
}
