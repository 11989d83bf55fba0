/*
 * Receives the new track when it changes.
 */
package com.welvozo.api.map.handlers;

import com.welvozo.api.map.interfaces.ITrack;

public interface ITrackChangeHandler {
  void onTrackChange(ITrack track);
}
