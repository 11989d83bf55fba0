package com.welvozo.api.cloud.contracts.data;

/**
 * Reply of check_assigned_driver: whether a driver took the request, and who.
 */
public class AssignedDriver {
    private boolean Assigned;
    private String FirstName;
    private String LastName;
    private String Car;

    public boolean isAssigned() {
        return Assigned;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public String getCar() {
        return Car;
    }
}
