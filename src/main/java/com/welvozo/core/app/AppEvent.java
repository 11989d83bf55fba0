package com.welvozo.core.app;

/**
 * Kinds of ride events tracked through the application's logEvent.
 */
public class AppEvent {
    public enum Type {
        DriverStatus,
        PassengerPickedUp,
        PassengerStatus,
        RequestConfirmedByDriver,
        RequestConfirmedByPassenger,
        RequestFinished,
        RequestStarted,
        RequestStatus
    }
}
