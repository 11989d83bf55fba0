/*
 * Lists the car views and the profile view, each followed by its matching status view.
 */
package com.welvozo.model;

/**
 * Supported view types
 */

public enum ViewType {

    Profile,
    ProfileStatus,
    CarLeftView,
    LeftStatus,
    CarRightView,
    RightStatus,
    CarFrontView,
    FrontStatus,
    CarRearView,
    RearStatus,
    CarFrontSeat,
    FrontSeatStatus,
    CarRearSeat,
    RearSeatStatus

}
