/*
 * Holds the driver's registration state as read from the reply, with a plain getter for each of
 * the four fields.
 */
package com.welvozo.api.cloud.contracts.data;

/**
 * Reply of driver/registration_status.
 */
public class CheckRegistrationStatusResult {
    private int RegistrationStatus;
    private String OfficeAddress;
    /**
     * Boxed, so a reply without a follow-up date leaves this null rather than 0.
     */
    private Double FollowUpDate;
    private String RejectReason;

    public int getRegistrationStatus() {
        return RegistrationStatus;
    }

    public String getOfficeAddress() {
        return OfficeAddress;
    }

    public Double getFollowUpDate() {
        return FollowUpDate;
    }

    public String getRejectReason() {
        return RejectReason;
    }
}
