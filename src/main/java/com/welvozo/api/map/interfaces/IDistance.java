/*
 * A distance, given as a length plus a bearing.
 */
package com.welvozo.api.map.interfaces;

public interface IDistance {
  float getBearing();
  float getLength();
}
