/*
 * Packs the source and destination coordinates of a ride into one body.
 */
package com.welvozo.api.cloud.contracts.data;

/**
 * Body of order_new_request: the two ends of the ride.
 */
public class ServiceRequest {
    private double SourceLatitude;
    private double SourceLongitude;
    private double DestinationLatitude;
    private double DestinationLongitude;

    /**
     * Four doubles in the order source latitude, source longitude, destination latitude,
     * destination longitude; since all share one type, a swapped pair compiles and orders a
     * different ride.
     */
    public static ServiceRequest create(double sourceLatitude, double sourceLongitude, double destinationLatitude, double destinationLongitude) {
        ServiceRequest request = new ServiceRequest();
        request.SourceLatitude = sourceLatitude;
        request.SourceLongitude = sourceLongitude;
        request.DestinationLatitude = destinationLatitude;
        request.DestinationLongitude = destinationLongitude;
        return request;
    }
}
