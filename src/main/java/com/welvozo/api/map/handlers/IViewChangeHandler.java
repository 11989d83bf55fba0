/*
 * Receives the old and the new view when the camera changes.
 */
package com.welvozo.api.map.handlers;

import com.welvozo.api.map.interfaces.IView;

public interface IViewChangeHandler {
  void onViewChange(IView oldView, IView newView);
}
