/*
 * Holds fixed lookup tables from numeric status codes to display labels for requests, drivers and
 * passengers, filled by static initializers when the class loads, plus a list of six Android
 * permission names.
 */
package com.welvozo.core;

import android.Manifest;

import java.util.HashMap;

public class StatusNames {
    /**
     * Request codes run from 2 to 7; get on any other code, such as -1, returns null.
     */
    public static final HashMap<Integer, String> requestStatusNames = new HashMap<>();
    /**
     * Driver codes cover -1 through 5, including 0 for Offline; insertion order has no effect
     * because HashMap keeps none.
     */
    public static final HashMap<Integer, String> driverStatusNames = new HashMap<>();
    /**
     * Passenger codes match the driver set, except that 0 has no entry.
     */
    public static final HashMap<Integer, String> passengerStatusNames = new HashMap<>();

    static {
        requestStatusNames.put(2, "Request: Standby");
        requestStatusNames.put(3, "Request: Waiting");
        requestStatusNames.put(4, "Request: InProgress");
        requestStatusNames.put(5, "Request: Busy");
        requestStatusNames.put(6, "Request: Completed");
        requestStatusNames.put(7, "Request: Cancelled");
    }

    static {
        driverStatusNames.put(-1, "Driver: Suspended");
        driverStatusNames.put(0, "Driver: Offline");
        driverStatusNames.put(1, "Driver: Idle");
        driverStatusNames.put(3, "Driver: Waiting");
        driverStatusNames.put(4, "Driver: InProgress");
        driverStatusNames.put(5, "Driver: Busy");
        driverStatusNames.put(2, "Driver: Standby");
    }

    static {
        passengerStatusNames.put(-1, "Passenger: Suspended");
        passengerStatusNames.put(1, "Passenger: Idle");
        passengerStatusNames.put(3, "Passenger: Waiting");
        passengerStatusNames.put(4, "Passenger: InProgress");
        passengerStatusNames.put(5, "Passenger: Busy");
        passengerStatusNames.put(2, "Passenger: Standby");
    }

    public static final String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS
    };
}
