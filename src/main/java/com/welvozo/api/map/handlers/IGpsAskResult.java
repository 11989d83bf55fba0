/*
 * Like ICheckGpsStatus, plus a Play services Status when resolution is required.
 */
package com.welvozo.api.map.handlers;

import com.google.android.gms.common.api.Status;

public interface IGpsAskResult {
  void gpsDetected();
  void noGpsAvailable(String message);
  void resolutionRequired(Status status);
}
