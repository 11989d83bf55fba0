/*
 * Describes one past order as getter and setter pairs. It covers source and destination addresses
 * and coordinates, and driver and passenger names, ratings, comments and messages. Prices are
 * split into base, distance, time and total parts as ints. It also holds total distance, total
 * duration, average speed, a creation time as a double, and a status string.
 */
package com.welvozo.api.map.interfaces;

public interface IOrderedHistory {
  double getAverageSpeed();
  int getBasePrice();
  double getCreated();
  String getDestinationAddress();
  double getDestinationLatitude();
  double getDestinationLongitude();
  int getDistancePrice();
  String getDriverComment();
  String getDriverFullName();
  /**
   * Messages are typed as Object, so a reader must know the concrete type.
   */
  Object getDriverMessages();
  float getDriverRate();
  long getId();
  /**
   * A boxed Boolean, so it can hold null besides true and false.
   */
  Boolean getIsFinalized();
  String getPassengerComment();
  String getPassengerFullName();
  Object getPassengerMessages();
  float getPassengerRate();
  String getSourceAddress();
  double getSourceLatitude();
  double getSourceLongitude();
  String getStatus();
  int getTimePrice();
  double getTotalDistance();
  int getTotalDuration();
  int getTotalPrice();

  void setAverageSpeed(double averageSpeed);
  void setBasePrice(int basePrice);
  void setCreated(double created);
  void setDestinationAddress(String destinationAddress);
  void setDestinationLatitude(double destinationLatitude);
  void setDestinationLongitude(double destinationLongitude);
  void setDistancePrice(int distancePrice);
  void setDriverComment(String driverComment);
  void setDriverFullName(String driverFullName);
  void setDriverMessages(Object driverMessages);
  void setDriverRate(float rate);
  void setId(long id);
  void setIsFinalized(Boolean isFinalized);
  void setPassengerComment(String passengerComment);
  void setPassengerFullName(String passengerFullName);
  void setPassengerMessages(Object passengerMessages);
  void setPassengerRate(float rate);
  void setSourceAddress(String sourceAddress);
  void setSourceLatitude(double sourceLatitude);
  void setSourceLongitude(double sourceLongitude);
  void setStatus(String status);
  void setTimePrice(int timePrice);
  void setTotalDistance(double totalDistance);
  void setTotalDuration(int totalDuration);
  void setTotalPrice(int totalPrice);
}
