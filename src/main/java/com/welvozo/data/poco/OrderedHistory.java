/*
 * Implements IOrderedHistory as a mutable holder for one order record. It keeps source and
 * destination coordinates and addresses, four price parts, distance, duration, average speed,
 * status, a creation time, and each side's name, rating, comment and messages. The full
 * constructor sets all twenty-five fields. The static create factory passes everything except the
 * two message fields, which it leaves null. Each getter and setter reads or writes one field, with
 * no checks and no derived values.
 */
package com.welvozo.data.poco;

import com.welvozo.api.map.interfaces.IOrderedHistory;

public class OrderedHistory implements IOrderedHistory {

    /**
     * Most fields are primitives and cannot hold null, so a missing value must be passed as 0 or
     * 0.0. Only the seven strings, the two Object message fields and IsFinalized can be null.
     */
    private double AverageSpeed;
    private int BasePrice;
    private double Created;
    private double DestinationLatitude;
    private double DestinationLongitude;
    private String DestinationAddress;
    private int DistancePrice;
    private String DriverComment;
    private String DriverFullName;
    /**
     * DriverMessages is typed Object, so readers must cast it, and instances built by create start
     * with it null.
     */
    private Object DriverMessages;
    private float DriverRate;
    /**
     * id is a primitive long, unlike the nullable Long ids of the other record classes, so it is
     * never null and defaults to nothing but what the constructor passes.
     */
    private long id;
    /**
     * IsFinalized is a Boolean, so it can be null as well as true or false, and unboxing a null
     * value throws NullPointerException.
     */
    private Boolean IsFinalized;
    private String PassengerComment;
    private String PassengerFullName;
    private Object PassengerMessages;
    private float PassengerRate;
    private String SourceAddress;
    private double SourceLatitude;
    private double SourceLongitude;
    private String Status;
    private int TimePrice;
    private double TotalDistance;
    private int TotalDuration;
    private int TotalPrice;

    /**
     * Takes the same arguments, in the same order, as the constructor minus the two message
     * arguments, passes null for PassengerMessages and DriverMessages, and returns the result
     * typed as the interface. For example, a call with passengerRate 4.5f stores 4.5f, and
     * getPassengerMessages() then returns null.
     */
    public static IOrderedHistory create(long id, double sourceLatitude, double sourceLongitude, double destinationLatitude, double destinationLongitude,
                                         String sourceAddress, String destinationAddress, double averageSpeed, double created, String status,
                                         int basePrice, int timePrice, int distancePrice, int totalPrice, double totalDistance, int totalDuration,
                                         String passengerFullName, float passengerRate, String passengerComment,
                                         String DriverFullName, float DriverRate, String DriverComment,
                                         Boolean IsFinalized) {
        return new OrderedHistory(id, sourceLatitude, sourceLongitude, destinationLatitude, destinationLongitude, sourceAddress, destinationAddress, averageSpeed,
                created, status, basePrice, timePrice, distancePrice, totalPrice, totalDistance, totalDuration,
                passengerFullName, passengerRate, passengerComment, null,
                DriverFullName, DriverRate, DriverComment, null,
                IsFinalized);
    }

    /**
     * Positional order runs: the four coordinates and two addresses, then average speed, creation
     * time and status. Next come the four prices, total distance and total duration. Then the
     * passenger's name, rate, comment and messages, the same four for the driver, and finally
     * IsFinalized. Swapping two same-typed arguments, such as the latitudes, still compiles.
     */
    public OrderedHistory(long id, double SourceLatitude, double SourceLongitude, double DestinationLatitude, double DestinationLongitude,
                          String SourceAddress, String DestinationAddress, double AverageSpeed, double Created, String Status,
                          int BasePrice, int TimePrice, int DistancePrice, int TotalPrice, double TotalDistance, int TotalDuration,
                          String PassengerFullName, float PassengerRate, String PassengerComment,
                          Object PassengerMessages, String DriverFullName, float DriverRate, String DriverComment,
                          Object DriverMessages, Boolean IsFinalized) {
        this.id = id;
        this.SourceLatitude = SourceLatitude;
        this.SourceLongitude = SourceLongitude;
        this.DestinationLatitude = DestinationLatitude;
        this.DestinationLongitude = DestinationLongitude;
        this.SourceAddress = SourceAddress;
        this.DestinationAddress = DestinationAddress;
        this.AverageSpeed = AverageSpeed;
        this.Created = Created;
        this.Status = Status;
        this.BasePrice = BasePrice;
        this.TimePrice = TimePrice;
        this.DistancePrice = DistancePrice;
        // TotalPrice is stored as given, not computed from BasePrice, TimePrice and DistancePrice,
        // so any relation between them is up to the caller.
        this.TotalPrice = TotalPrice;
        this.TotalDistance = TotalDistance;
        this.TotalDuration = TotalDuration;
        this.PassengerFullName = PassengerFullName;
        this.PassengerRate = PassengerRate;
        this.PassengerComment = PassengerComment;
        this.PassengerMessages = PassengerMessages;
        this.DriverFullName = DriverFullName;
        this.DriverRate = DriverRate;
        this.DriverComment = DriverComment;
        this.DriverMessages = DriverMessages;
        this.IsFinalized = IsFinalized;
    }

    @Override
    public double getAverageSpeed() {
        return AverageSpeed;
    }

    @Override
    public int getBasePrice() {
        return BasePrice;
    }

    @Override
    public double getCreated() {
        return Created;
    }

    @Override
    public String getDestinationAddress() {
        return DestinationAddress;
    }

    @Override
    public double getDestinationLatitude() {
        return DestinationLatitude;
    }

    @Override
    public double getDestinationLongitude() {
        return DestinationLongitude;
    }

    @Override
    public int getDistancePrice() {
        return DistancePrice;
    }

    @Override
    public String getDriverComment() {
        return DriverComment;
    }

    @Override
    public String getDriverFullName() {
        return DriverFullName;
    }

    @Override
    public Object getDriverMessages() {
        // Returns the stored object as is. For an instance built by create this is null unless
        // setDriverMessages has been called since.
        return DriverMessages;
    }

    @Override
    public float getDriverRate() {
        return DriverRate;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public Boolean getIsFinalized() {
        return IsFinalized;
    }

    @Override
    public String getPassengerComment() {
        return PassengerComment;
    }

    @Override
    public String getPassengerFullName() {
        return PassengerFullName;
    }

    @Override
    public Object getPassengerMessages() {
        return PassengerMessages;
    }

    @Override
    public float getPassengerRate() {
        return PassengerRate;
    }

    @Override
    public String getSourceAddress() {
        return SourceAddress;
    }

    @Override
    public double getSourceLatitude() {
        return SourceLatitude;
    }

    @Override
    public double getSourceLongitude() {
        return SourceLongitude;
    }

    @Override
    public String getStatus() {
        return Status;
    }

    @Override
    public int getTimePrice() {
        return TimePrice;
    }

    @Override
    public double getTotalDistance() {
        return TotalDistance;
    }

    @Override
    public int getTotalDuration() {
        return TotalDuration;
    }

    @Override
    public int getTotalPrice() {
        return TotalPrice;
    }

    @Override
    public void setAverageSpeed(double averageSpeed) {
        // The setters take lower-case parameter names and assign to the capitalized fields
        // directly, so they need no this. prefix. Only setId uses this.id, because its parameter
        // shares the field's name.
        AverageSpeed = averageSpeed;
    }

    @Override
    public void setBasePrice(int basePrice) {
        BasePrice = basePrice;
    }

    @Override
    public void setCreated(double created) {
        Created = created;
    }

    @Override
    public void setDestinationAddress(String destinationAddress) {
        DestinationAddress = destinationAddress;
    }

    @Override
    public void setDestinationLatitude(double destinationLatitude) {
        DestinationLatitude = destinationLatitude;
    }

    @Override
    public void setDestinationLongitude(double destinationLongitude) {
        DestinationLongitude = destinationLongitude;
    }

    @Override
    public void setDistancePrice(int distancePrice) {
        DistancePrice = distancePrice;
    }

    @Override
    public void setDriverComment(String driverComment) {
        DriverComment = driverComment;
    }

    @Override
    public void setDriverFullName(String driverFullName) {
        DriverFullName = driverFullName;
    }

    @Override
    public void setDriverMessages(Object driverMessages) {
        DriverMessages = driverMessages;
    }

    @Override
    public void setDriverRate(float driverRate) {
        DriverRate = driverRate;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public void setIsFinalized(Boolean isFinalized) {
        IsFinalized = isFinalized;
    }

    @Override
    public void setPassengerComment(String passengerComment) {
        PassengerComment = passengerComment;
    }

    @Override
    public void setPassengerFullName(String passengerFullName) {
        PassengerFullName = passengerFullName;
    }

    @Override
    public void setPassengerMessages(Object passengerMessages) {
        // Only the reference is stored, so later changes to the passed object show through
        // getPassengerMessages.
        PassengerMessages = passengerMessages;
    }

    @Override
    public void setPassengerRate(float passengerRate) {
        PassengerRate = passengerRate;
    }

    @Override
    public void setSourceAddress(String sourceAddress) {
        SourceAddress = sourceAddress;
    }

    @Override
    public void setSourceLatitude(double sourceLatitude) {
        SourceLatitude = sourceLatitude;
    }

    @Override
    public void setSourceLongitude(double sourceLongitude) {
        SourceLongitude = sourceLongitude;
    }

    @Override
    public void setStatus(String status) {
        Status = status;
    }

    @Override
    public void setTimePrice(int timePrice) {
        TimePrice = timePrice;
    }

    @Override
    public void setTotalDistance(double totalDistance) {
        TotalDistance = totalDistance;
    }

    @Override
    public void setTotalDuration(int totalDuration) {
        TotalDuration = totalDuration;
    }

    @Override
    public void setTotalPrice(int totalPrice) {
        TotalPrice = totalPrice;
    }

}
