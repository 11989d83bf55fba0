/*
 * Two fixed kinds of location: a favorite one and a received one.
 */
package com.welvozo.data.poco;

public enum LocationType { FavoriteLocation, Received }
