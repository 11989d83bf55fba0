package com.welvozo.api.cloud.contracts.data;

/**
 * Reply of confirm_by_driver and check_passenger_details: the passenger the driver picks up.
 */
public class PassengerDetail {
    private String FirstName;
    private String LastName;

    @Override
    public String toString() {
        return FirstName + " " + LastName;
    }
}
