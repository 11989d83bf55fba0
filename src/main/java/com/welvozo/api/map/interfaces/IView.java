/*
 * Declares read-only camera state: target location, bearing, tilt and zoom.
 */
package com.welvozo.api.map.interfaces;

public interface IView {
    ILocation getLocation();
    float  getBearing();
    float  getTilt();
    float  getZoom();
}
