/*
 * Reads a list of rides, each with its two ends and addresses, prices, totals, and both sides'
 * rates, comments and messages.
 */
package com.welvozo.api.cloud.contracts.data;

/**
 * Reply of requests_history: the rides since a time.
 */
public class ServiceHistory {
    private Request[] Requests;

    public Request[] getRequests() {
        return Requests;
    }

    /**
     * One ride, also the reply of request/{id}/details.
     */
    public static class Request {
        public long Id;
        public double SourceLatitude;
        public double SourceLongitude;
        public double DestinationLatitude;
        public double DestinationLongitude;
        public String SourceAddress;
        public String DestinationAddress;
        public double AverageSpeed;
        /**
         * A plain number, not a date type, so callers convert it themselves.
         */
        public double Created;
        /**
         * A string here, while the reply of request/{id}/status carries the status as an int.
         */
        public String Status;
        public int BasePrice;
        public int TimePrice;
        public int DistancePrice;
        public int TotalPrice;
        public double TotalDistance;
        public int TotalDuration;
        public String PassengerFullName;
        public float PassengerRate;
        public String PassengerComment;
        /**
         * Typed Object, so Gson fills it with whatever the JSON holds (a map, a list, a string or
         * a number) and callers must check the shape.
         */
        public Object PassengerMessages;
        public String DriverFullName;
        public float DriverRate;
        public String DriverComment;
        public Object DriverMessages;
        /**
         * Boxed, so a ride whose reply lacks the key reads null rather than false.
         */
        public Boolean IsFinalized;
    }
}
