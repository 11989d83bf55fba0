/*
 * Commands the UI issues for the user: map location and routes, ordering and running a ride,
 * favourites and sharing, profile and deposit screens, and exiting. drawRoute reports through
 * IBasicResult and passes route taps to IRouteClickHandler.
 */
package com.welvozo.core.interfaces;

import com.welvozo.api.map.handlers.IBasicResult;
import com.welvozo.api.map.handlers.IRouteClickHandler;
import com.welvozo.api.map.interfaces.ILocation;

/**
 * The user's commands.
 */
public interface Presenter {
    void showMyLocation();

    void showSavedRoute();

    void drawRoute(ILocation origin, ILocation destination, IRouteClickHandler clickHandler, IBasicResult result);

    void orderCab();

    void confirmPickup();

    void finishService();

    void switchRoute();

    void saveFavorite();

    void clearData();

    void shareLocation();

    void showProfile();

    void editProfile();

    void changePhoneNumber();

    void showDeposit();

    void showDetails();

    void showMap();

    void partialExit();
}
