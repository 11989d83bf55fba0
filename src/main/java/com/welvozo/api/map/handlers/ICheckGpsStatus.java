/*
 * Reports that GPS was found, or that none is available, with a message.
 */
package com.welvozo.api.map.handlers;

public interface ICheckGpsStatus {
  void gpsDetected();
  void noGpsAvailable(String message);
}
